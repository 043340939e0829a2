/*
 * EditText that calls an optional ReadyCallback when Back is released before the input method
 * handles the key, then lets normal handling continue.
 */
package kr.co.brilarex.android.button.settings.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
	private ReadyCallback listener = null;
	public CustomEditText(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context) {
		super(context);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode,KeyEvent event){
			   // Only the release (ACTION_UP) fires, so one Back press calls onReady once; with no
			   // callback set, nothing fires.
			   if ( event.getAction()==KeyEvent.ACTION_UP &&keyCode == KeyEvent.KEYCODE_BACK&&listener!=null) {
				   listener.onReady();
			   }
			    return super.onKeyPreIme(keyCode,event);
		}

	public void setCustomEditTextListener(ReadyCallback callback){
		listener = callback;
	}
}
