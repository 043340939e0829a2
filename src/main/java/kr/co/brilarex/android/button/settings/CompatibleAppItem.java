/*
 * Holds one row of the compatible-app list: title, description, icon and two flags. Only the
 * selected flag can change after construction, because no setter exists for the other fields.
 */
package kr.co.brilarex.android.button.settings;

import android.graphics.Bitmap;

import kr.co.brilarex.android.button.AppUtils;

class CompatibleAppItem
{
  private String title;
  private String description;
  private Bitmap icon;
  /**
   * Set by CompatibleAppItemClickListener and read by the adapter to pick the row's colours and
   * typeface.
   */
  private boolean selected;
  /**
   * The adapter gives disabled items the selector background and never shows them as selected.
   */
  private boolean enabled;
  
  /**
   * Items start unselected. Only when enabled and keepColour are both false is the icon replaced by a
   * grayscale copy.
   */
  public CompatibleAppItem(String title, String description, Bitmap icon, boolean enabled, boolean keepColour)
  {
    this.title = title;
    this.description = description;
    this.icon = icon;
    this.selected = false;
    this.enabled = enabled;
    if ((!enabled) && (!keepColour))
        this.icon = AppUtils.toGrayscale(icon);
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public void setSelected(boolean bSelected)
  {
    this.selected = bSelected;
  }

  public String getDescription()
  {
    return this.description;
  }

  public Bitmap getIcon()
  {
    return this.icon;
  }

  public boolean isSelected()
  {
    return this.selected;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }
}
