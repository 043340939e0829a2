/*
 * Backs the compatible-app list view with an ArrayList of CompatibleAppItem rows. Callers add and
 * remove rows through insertItem and removeItem, then call notifyDataSetChanged themselves, since
 * neither method does. getView binds each row's text, icon, selection styling and an optional help
 * button that goes to HelpDialog through HelpClickListener. Colours are resolved once in the
 * constructor and reused for every row.
 */
package kr.co.brilarex.android.button.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.co.brilarex.android.button.R;

class CompatibleAppAdapter extends BaseAdapter
{
  /**
   * Package-visible so that AppItemComparator and HelpClickListener can reach resources through
   * it.
   */
  Context context;
  /**
   * Holds the caller's list by reference, so changes the caller makes to that list show up here. A
   * null list gives a count of zero.
   */
  private ArrayList<CompatibleAppItem> items;
  private LayoutInflater inflater;
  private int textColor;
  private int selectedTextColor;
  private int backgroundColor;
  private int pressedBackgroundColor;
  private Comparator<CompatibleAppItem> comparator;
  
  public CompatibleAppAdapter(Context context, ArrayList<CompatibleAppItem> items)
  {
    this.context = context;
    this.items = items;
    this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    this.textColor = this.context.getResources().getColor(R.color.text_item);
    this.selectedTextColor = this.context.getResources().getColor(R.color.text_item_selected);
    this.backgroundColor = this.context.getResources().getColor(R.color.bg_item);
    this.pressedBackgroundColor = this.context.getResources().getColor(R.color.bg_item_pressed);
    // The comparator receives this adapter so it can read the loading string from context.
    this.comparator = new AppItemComparator(this);
  }

  /**
   * Returns null only when the list is null. An index outside 0 to size-1 throws
   * IndexOutOfBoundsException from ArrayList.get.
   */
  public CompatibleAppItem getItemAt(int paramInt)
  {
    if (this.items != null)
      return this.items.get(paramInt);
    return null;
  }

  /**
   * A null item is ignored. An index of -1 appends, and any other value inserts at that index. The
   * list is sorted with the comparator only when sort is true.
   */
  public void insertItem(int idx, CompatibleAppItem item, boolean sort)
  {
    if (item != null)
    {
      // ArrayList.add(idx, item) accepts 0 through size. Any other value besides -1 throws
      // IndexOutOfBoundsException.
      if (idx != -1)
        this.items.add(idx, item);
      else
        this.items.add(item);
      if (sort)
        Collections.sort(this.items, this.comparator);
    }
  }

  /**
   * ArrayList.remove(Object) drops the first element equal to appItem. CompatibleAppItem defines
   * no equals, so only that same instance is removed, and an item not in the list is ignored.
   */
  public void removeItem(CompatibleAppItem appItem)
  {
    if (appItem != null)
      items.remove(appItem);
  }

  @Override
  public int getCount()
  {
    if (items != null)
      return items.size();
    return 0;
  }

  @Override
  public Object getItem(int position)
  {
    return getItemAt(position);
  }

  /**
   * The id is the position itself, so an item's id changes when rows are inserted or removed ahead
   * of it.
   */
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // A recycled row is reused as it is, so the branches below must reset colour, typeface,
    // background and help visibility it may still carry from another item.
    if (paramView == null)
      paramView = this.inflater.inflate(R.layout.compatible_app_list_item, null);
    if (this.items != null)
    {
      CompatibleAppItem localCompatibleAppItem = items.get(paramInt);
      String title = localCompatibleAppItem.getTitle();
      String description = localCompatibleAppItem.getDescription();
      Bitmap localBitmap = localCompatibleAppItem.getIcon();
      ImageView iconView = (ImageView)paramView.findViewById(R.id.imageview_icon);
      TextView localTextView = (TextView)paramView.findViewById(R.id.textview_name);
      ImageView helpView = (ImageView)paramView.findViewById(R.id.imageview_help);
      // An item with a null or empty title shows its description text instead.
      if ((title != null) && (title.length() > 0))
        localTextView.setText(title);
      else
        localTextView.setText(description);
      iconView.setImageBitmap(localBitmap);
      // Enabled rows get a solid background, with selected rows in bold and the pressed colour.
      // Disabled rows use the selector drawable and normal text.
      if (localCompatibleAppItem.isEnabled())
      {
        if (localCompatibleAppItem.isSelected())
        {
          localTextView.setTextColor(this.selectedTextColor);
          localTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
          paramView.setBackgroundColor(this.pressedBackgroundColor);
        }
        else
        {
          localTextView.setTextColor(this.textColor);
          localTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
          paramView.setBackgroundColor(this.backgroundColor);
        }
      }
      else
      {
        localTextView.setTextColor(this.textColor);
        localTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        paramView.setBackground(this.context.getResources().getDrawable(R.drawable.selector_btn_item));
      }
      // The help icon shows only for a non-empty description.
      if ((description != null) && (description.length() > 0))
      {
        helpView.setVisibility(View.VISIBLE);
        // A new listener is made on each bind, so it carries this row's current title and
        // description.
        helpView.setOnClickListener(new HelpClickListener(this, title, description));
      }
      else
        helpView.setVisibility(View.GONE);
    }
    return paramView;
  }
}
