/*
 * A single static check with no state. Null or empty input never matches, so an empty recognizer
 * result cannot match every name.
 */
package kr.co.brilarex.android.button.function.buttoncall;

/**
 * The looser name match of the second search pass. Besides a name containing the keyword, it
 * accepts a keyword that contains the whole name, as when the recognizer returns the name with
 * other words around it: "callmom" matches "mom". Both sides come in normalized.
 */
class StringMatcher {

	static boolean matches(String keyword, String name) {
		// This guard is needed because contains with an empty string is always true.
		if (keyword == null || name == null || keyword.length() == 0 || name.length() == 0) {
			return false;
		}
		return name.contains(keyword) || keyword.contains(name);
	}
}
