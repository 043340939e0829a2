/*
 * A CheckBoxPreference that can also serve as a View.OnLongClickListener, forwarding each long
 * click to the ActionListener given to setLongClickListener by calling its applyChoice.
 */
package kr.co.brilarex.android.button.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

public class LongClickableCheckBoxPreference extends CheckBoxPreference implements View.OnLongClickListener {

	private ActionListener longClickListener = null;
	
	public LongClickableCheckBoxPreference(Context context) {
		super(context);
	}

	public LongClickableCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongClickableCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLongClickListener(ActionListener listener) {
		longClickListener = listener;
	}
	
	/**
	 * Always returns true, so the long click is consumed even when no listener is set and nothing
	 * runs.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (longClickListener != null) {
			longClickListener.applyChoice();
		}
		return true;
	}

}
