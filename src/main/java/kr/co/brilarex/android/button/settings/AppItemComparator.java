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

  /**
   * A positive result orders the first item later. A placeholder whose title equals the loading
   * string therefore sorts after the others, while an empty description sorts first. All other
   * items are ordered by title ignoring case, so "Alpha" comes before "beta".
   */
  public int compareItems(CompatibleAppItem paramCompatibleAppItem1, CompatibleAppItem paramCompatibleAppItem2)
  {
    String str1 = paramCompatibleAppItem1.getTitle();
    String str2 = paramCompatibleAppItem2.getTitle();
    String str3 = paramCompatibleAppItem1.getDescription();
    String str4 = paramCompatibleAppItem2.getDescription();
    String str5 = this.adapter.context.getResources().getString(R.string.loading);
    int i;
    // Loading placeholders are ordered after named items and items with an empty description
    // before them; two of the same kind compare equal
    if ((str3 != null) && (str1.equals(str5)))
      i = ((str4 != null) && (str2.equals(str5))) ? 0 : 1;
    else if ((str4 != null) && (str2.equals(str5)))
      i = -1;
    else if ((str3 != null) && (str3.equals("")))
      i = ((str4 != null) && (str4.equals(""))) ? 0 : -1;
    else if ((str4 != null) && (str4.equals("")))
      i = 1;
    else
      i = str1.compareToIgnoreCase(str2);
    return i;
  }

  @Override
  public int compare(Object o1, Object o2)
  {
      return compareItems((CompatibleAppItem)(o1), (CompatibleAppItem)(o2));
  }
}
