// Stand-in for yalantis filter (not served here): only the members this app calls; own code.
package com.yalantis.filter.listener

import java.util.ArrayList

interface FilterListener<T> {
    fun onFiltersSelected(filters: ArrayList<T>)
    fun onNothingSelected()
    fun onFilterSelected(item: T)
    fun onFilterDeselected(item: T)
}
