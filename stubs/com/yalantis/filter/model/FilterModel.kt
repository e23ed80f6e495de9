// Stand-in for yalantis filter (not served here): only the members this app calls; own code.
package com.yalantis.filter.model

interface FilterModel {
    val text: String
}
