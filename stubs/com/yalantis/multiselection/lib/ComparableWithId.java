// Stand-in for yalantis multi-selection (not served here): only the members this app calls; own code.
package com.yalantis.multiselection.lib;

public interface ComparableWithId<T> extends Comparable<T> {
    long getItemId();
}
