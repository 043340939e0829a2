package kr.co.brilarex.android.button.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which this host
 * lacks. It keeps the phone numbers a run inserts at Phone.CONTENT_URI (display name, number and
 * phone type) in an in-memory SQLite table and answers queries on them with the caller's
 * projection, selection and order, as the contacts provider's phone view does.
 */
public class StubContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (" + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT, " + Phone.TYPE + " INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_ITEM_TYPE;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
