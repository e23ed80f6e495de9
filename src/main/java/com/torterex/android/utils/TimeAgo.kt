/*
 * Turns a timestamp into a localized relative-time phrase, such as a count of minutes or days,
 * built from string resources held by the context. The distance from now is taken as an absolute
 * value, so future times are described the same way as past ones. The phrase is then wrapped with
 * optional prefix and suffix strings.
 */
package com.torterex.android.utils

import android.content.Context
import com.torterex.android.R
import java.util.Date

open class TimeAgo(protected var context: Context) {

    fun timeAgo(date: Date): String {
        return timeAgo(date.time)
    }

    private fun timeAgo(ms: Long): String {
        var restMs = (Date().time - ms)

        val r = context.resources
        val prefix = r.getString(R.string.time_ago_prefix)
        val suffix = r.getString(R.string.time_ago_suffix)
        // Takes the absolute value, then uses integer division to get whole seconds: 150000 ms on
        // either side of now gives 150 s.
        restMs = Math.abs(restMs) / 1000
        val secondsD = restMs.toDouble()
        val minutesD = secondsD / 60.0
        val hoursD = minutesD / 60
        val daysD = hoursD / 24
        val yearsD = daysD / 365

        val value: String
        // Thresholds are checked in order, and each branch moves to the next larger unit once the
        // smaller one passes its cutoff. For example, 150 s is 2.5 minutes, which is under 45, so
        // the minutes string gets Math.round(2.5) = 3.
        if (secondsD < 45) {
            value = r.getString(R.string.time_ago_seconds)
        } else if (secondsD < 90) {
            value = r.getString(R.string.time_ago_minute)
        } else if (minutesD < 45) {
            value = r.getString(R.string.time_ago_minutes, Math.round(minutesD))
        } else if (minutesD < 90) {
            value = r.getString(R.string.time_ago_hour)
        } else if (hoursD < 24) {
            value = r.getString(R.string.time_ago_hours, Math.round(hoursD))
        } else if (hoursD < 42) {
            value = r.getString(R.string.time_ago_day)
        } else if (daysD < 30) {
            value = r.getString(R.string.time_ago_days, Math.round(daysD))
        } else if (daysD < 45) {
            value = r.getString(R.string.time_ago_month)
        } else if (daysD < 365) {
            // Months are approximated as 30 days: 200 days gives round(6.67) = 7.
            value = r.getString(R.string.time_ago_months, Math.round(daysD / 30))
        } else if (yearsD < 1.5) {
            value = r.getString(R.string.time_ago_year)
        } else {
            value = r.getString(R.string.time_ago_years, Math.round(yearsD))
        }

        // Prefix and suffix are joined with single spaces only when they are non-empty. The final
        // trim drops leading and trailing whitespace and control characters.
        return StringBuilder().apply {
            if (prefix != null && prefix.isNotEmpty()) {
                append(prefix).append(" ")
            }
            append(value)
            if (suffix != null && suffix.isNotEmpty()) {
                append(" ").append(suffix)
            }
        }.toString().trim { it <= ' ' }

    }
}
