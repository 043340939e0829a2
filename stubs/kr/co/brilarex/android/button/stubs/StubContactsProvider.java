package kr.co.brilarex.android.button.stubs;

import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which this host
 * lacks: the phone numbers a run inserts at Phone.CONTENT_URI (display name, number and phone
 * type), queried as the contacts provider's phone view is.
 */
public class StubContactsProvider extends StubTableProvider {
	public StubContactsProvider() {
		super("phones", Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT, " + Phone.TYPE + " INTEGER",
				Phone.CONTENT_ITEM_TYPE);
	}
}
