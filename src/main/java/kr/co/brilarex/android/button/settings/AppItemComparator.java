/*
 * Orders compatible-app list items when the adapter sorts. Loading placeholders and items with an
 * empty description go to opposite ends, and all other items fall back to a case-insensitive title
 * order. The adapter is held only to reach its context for the localized loading text.
 */
package kr.co.brilarex.android.button.settings;

import java.util.Comparator;

import kr.co.brilarex.android.button.R;

class AppItemComparator
  implements Comparator
{
  final CompatibleAppAdapter adapter;
  AppItemComparator(CompatibleAppAdapter paramCompatibleAppAdapter)
  {
    this.adapter = paramCompatibleAppAdapter;
  }

  public int compareItems(CompatibleAppItem first, CompatibleAppItem second)
  {
    String firstTitle = first.getTitle();
    String secondTitle = second.getTitle();
    String firstDescription = first.getDescription();
    String secondDescription = second.getDescription();
    // The loading text is read on every comparison, so a placeholder is recognised by its title
    // matching the current loading string.
    String loadingTitle = this.adapter.context.getResources().getString(R.string.loading);
    // The checks run in order, so an item that has both the loading title and an empty description
    // is caught by the placeholder test first. Two ordinary items compare by compareToIgnoreCase:
    // "camera" against "Browser" is positive, so "Browser" sorts first.
    int i;
    // Loading placeholders are ordered after named items and items with an empty description
    // before them; two of the same kind compare equal
    if ((firstDescription != null) && (firstTitle.equals(loadingTitle)))
      i = ((secondDescription != null) && (secondTitle.equals(loadingTitle))) ? 0 : 1;
    else if ((secondDescription != null) && (secondTitle.equals(loadingTitle)))
      i = -1;
    else if ((firstDescription != null) && (firstDescription.equals("")))
      i = ((secondDescription != null) && (secondDescription.equals(""))) ? 0 : -1;
    else if ((secondDescription != null) && (secondDescription.equals("")))
      i = 1;
    else
      i = firstTitle.compareToIgnoreCase(secondTitle);
    return i;
  }

  /**
   * This is the raw Comparator entry point, and both arguments are cast, so anything other than a
   * CompatibleAppItem throws ClassCastException.
   */
  @Override
  public int compare(Object o1, Object o2)
  {
      return compareItems((CompatibleAppItem)(o1), (CompatibleAppItem)(o2));
  }
}
