/*
 * Handles taps in the compatible-app list for one device. A tap either makes the entry the single
 * selected app and saves it, or opens the market for that entry's package.
 */
package kr.co.brilarex.android.button.settings;

import android.view.View;
import android.widget.AdapterView;

import kr.co.brilarex.android.button.AppUtils;

class CompatibleAppItemClickListener
	implements AdapterView.OnItemClickListener
{
	final CompatibleAppActivity activity;
	
	CompatibleAppItemClickListener(CompatibleAppActivity paramCompatibleAppActivity)
	{
	  this.activity = paramCompatibleAppActivity;
	}

	public void onItemClick(AdapterView adapterview, View view, int index, long l)
	{
	  // Installed apps come first; selecting one stores it, other entries open the market
	  if(index < this.activity.installedCount)
	  {
	    // Every installed entry is visited so that exactly one ends up selected. With
	    // installedCount 3 and index 1, entries 0 and 2 are cleared and entry 1 is set.
	    int i = 0;
	    while (i < this.activity.installedCount)
	    {
	      CompatibleAppItem appItem = (CompatibleAppItem) this.activity.appList.get(i);
	      if (i == index)
	      {
	        appItem.setSelected(true);
	        // The description is used as the package name and stored under the device address plus
	        // "_COMPATIBLE_APP", so each device keeps its own choice.
	        SettingsStore.putString(this.activity.context, this.activity.address + "_COMPATIBLE_APP", appItem.getDescription());
	      }
	      else{
	        appItem.setSelected(false);
	      }
	      i++;
	    }
	    this.activity.adapter.notifyDataSetChanged();
	  }
	  else{
	    // For entries at or past installedCount, the description is treated as the package to
	    // open.
	    String packageName = ((CompatibleAppItem) this.activity.appList.get(index)).getDescription();
	    AppUtils.openMarket(this.activity.context, packageName);
	  }
	}
}
