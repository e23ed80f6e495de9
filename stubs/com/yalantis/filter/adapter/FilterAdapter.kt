// Stand-in for yalantis filter (not served here): only the members this app calls; own code.
package com.yalantis.filter.adapter

import com.yalantis.filter.model.FilterModel
import com.yalantis.filter.widget.FilterItem

abstract class FilterAdapter<T : FilterModel>(val items: List<T>) {
    abstract fun createView(position: Int, item: T): FilterItem
}
