/*
 * Mutable name and number pair for one contact or call-log row.
 */
package kr.co.brilarex.android.button.function.buttoncall;

public class ContactEntry {
    public String name;
    public String number;

    public ContactEntry(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
