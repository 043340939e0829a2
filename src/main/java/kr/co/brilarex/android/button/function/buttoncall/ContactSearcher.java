/*
 * Finds contacts whose display names match the given terms and returns at most three entries, or
 * five when the setting is on. The search runs in two phases over the phone-number table. First it
 * takes one substring match per term, trying phone types in turn; then it adds every StringMatcher
 * match per term and type until the limit is filled. Both phases feed one result list that drops
 * entries whose name is already present, and each phase returns as soon as the limit is reached.
 * Every lookup queries the contacts provider afresh and closes its cursor.
 */
package kr.co.brilarex.android.button.function.buttoncall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ContactSearcher {
    private static int maxSearchResults(Context context) {
        // With the setting checked the limit is 5, otherwise 3.
        return SettingsPrefs.getBoolean(context, "key_button_call_checkbox_max_search_results") ? 5 : 3;
    }

    /**
     * Trims, removes all spaces and lowercases in the default locale, so "  Ab Cd " becomes
     * "abcd". A null input throws inside the try and is returned unchanged as null.
     */
    public static String normalize(String query) {
        try {
            query = query.trim().replace(" ", "").toLowerCase(Locale.getDefault());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return query;
    }

    /**
     * terms holds Strings and results holds ContactEntry objects; a failure partway returns
     * whatever was collected so far.
     */
    public static ArrayList searchContacts(Context context, ContentResolver resolver, ArrayList terms) {
        int maxResults = maxSearchResults(context);
        ArrayList results = new ArrayList();

        try {
            Iterator<String> iterator = terms.iterator();

            // Phone types are tried in order: mobile (2), home (1), work (3), then any (-1)
            while (iterator.hasNext()) {
                String term = iterator.next();

                ContactEntry entry = findContactByMode(context, resolver, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, term);
                if (entry == null) {
                    entry = findContactByMode(context, resolver, ContactsContract.CommonDataKinds.Phone.TYPE_HOME, term);
                }
                if (entry == null) {
                    entry = findContactByMode(context, resolver, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, term);
                }
                if (entry == null) {
                    entry = findContactByMode(context, resolver, -1, term);
                }

                if (entry != null) {
                    addUniqueContact(results, entry);
                    if (results.size() >= maxResults) {
                        return results;
                    }
                }
            }

            // In the second phase, earlier terms and types fill the remaining slots before later
            // ones, so the order of terms sets priority.
            iterator = terms.iterator();

            while (iterator.hasNext()) {
                String term = iterator.next();

                if (addUntilLimit(results, findContactsByMode(context, resolver, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, term), maxResults)) {
                    return results;
                }
                if (addUntilLimit(results, findContactsByMode(context, resolver, ContactsContract.CommonDataKinds.Phone.TYPE_HOME, term), maxResults)) {
                    return results;
                }
                if (addUntilLimit(results, findContactsByMode(context, resolver, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, term), maxResults)) {
                    return results;
                }
                if (addUntilLimit(results, findContactsByMode(context, resolver, -1, term), maxResults)) {
                    return results;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return results;
    }

    /**
     * Returns the first row, in the provider's unsorted order, whose normalized name contains the
     * normalized term. Rows are filtered to the given phone type, or to any type for -1. An empty
     * term is contained in every name and so matches the first row. No match or any exception
     * gives null.
     */
    private static ContactEntry findContactByMode(Context context, ContentResolver resolver, int mode, String term) {
        Cursor cursor = null;

        try {
            if (mode == -1) {
                cursor = resolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        },
                        null,
                        null,
                        null
                );
            } else {
                cursor = resolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        },
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " + mode,
                        null,
                        null
                );
            }

            if (cursor.getColumnCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(
                            cursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                            )
                    );

                    if (containsKeyword(term, name)) {
                        String number = cursor.getString(
                                cursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER
                                )
                        );

                        return new ContactEntry(name, number);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Duplicates are judged by exact display name before normalization, so a person with several
     * numbers appears once, with the first number found. An exception while comparing leaves the
     * entry out.
     */
    private static void addUniqueContact(ArrayList results, ContactEntry entry) {
        try {
            Iterator iterator = results.iterator();

            while (iterator.hasNext()) {
                ContactEntry existing = (ContactEntry) iterator.next();
                if (existing.name.equals(entry.name)) {
                    return;
                }
            }

            results.add(entry);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static boolean containsKeyword(String keyword, String contactName) {
        keyword = normalize(keyword);
        contactName = normalize(contactName);
        return contactName.contains(keyword);
    }

    /**
     * Returns true once results holds maxResults entries, including when it already did on entry.
     * A null list from a failed query adds nothing and returns false, so the caller goes on to the
     * next type. Example: with limit 3, two results and a new list of two distinct names, the
     * first is added and true is returned.
     */
    private static boolean addUntilLimit(ArrayList results, ArrayList newEntries, int maxResults) {
        if (newEntries != null) {
            if (results.size() >= maxResults) {
                return true;
            }

            Iterator iterator = newEntries.iterator();

            while (iterator.hasNext()) {
                ContactEntry entry = (ContactEntry) iterator.next();
                addUniqueContact(results, entry);

                if (results.size() >= maxResults) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Unlike findContactByMode, this collects every matching row. It returns null if the query
     * failed before the list was made, an empty list when nothing matched, and the rows gathered
     * so far if the scan throws midway.
     */
    private static ArrayList findContactsByMode(Context context, ContentResolver resolver, int mode, String term) {
        Cursor cursor = null;
        ArrayList entries = null;

        try {
            if (mode == -1) {
                cursor = resolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        },
                        null,
                        null,
                        null
                );
            } else {
                cursor = resolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        },
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " + mode,
                        null,
                        null
                );
            }

            if (cursor.getColumnCount() > 0) {
                entries = new ArrayList();

                while (cursor.moveToNext()) {
                    String name = cursor.getString(
                            cursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                            )
                    );

                    if (matchesName(term, name)) {
                        String number = cursor.getString(
                                cursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER
                                )
                        );

                        entries.add(new ContactEntry(name, number));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entries;
    }

    /**
     * Both sides are normalized the same way as in containsKeyword before StringMatcher compares
     * them.
     */
    private static boolean matchesName(String keyword, String contactName) {
        keyword = normalize(keyword);
        contactName = normalize(contactName);
        return StringMatcher.matches(keyword, contactName);
    }
}
