/*
 * Stateless calendar-day helpers for java.util.Date, built on Calendar and Joda-Time and using the
 * default time zone.
 */
package com.torterex.android.utils

import org.joda.time.DateTime
import org.joda.time.DateTimeComparator
import org.joda.time.Days
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object DateHelper {

    /**
     * The weekday uses Calendar numbering, from 1 (SUNDAY) to 7 (SATURDAY); values outside 1..7
     * return false instead of being looked up.
     */
    fun isWeekday(date: Date, weekday: Int):Boolean =
            if (weekday < 1 || weekday > 7) false else Calendar.getInstance().apply { time = date }
                    .get(Calendar.DAY_OF_WEEK) == weekday

    fun removeTime(date: Date): Date =
        Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time

    fun isSameDay(first: Date?, second: Date?): Boolean {
        // Returns false if either date is null, and the comparison ignores the time of day.
        return if (first == null || second == null) false else DateTimeComparator.getDateOnlyInstance().compare(first, second) == 0
    }

    fun isToday(date: Date) = isSameDay(date, Date())

    /**
     * Both ends are cut to midnight first, so 23:00 Monday to 01:00 Tuesday gives 1. The result is
     * negative when end comes before start.
     */
    fun daysBetween(start: Date, end: Date): Int {
        val startDate = DateTime(start).withTimeAtStartOfDay()
        val endDate = DateTime(end).withTimeAtStartOfDay()
        return Days.daysBetween(startDate, endDate).getDays()
    }

    /**
     * Includes the start and excludes the end, stepping one day from the start's own time. For
     * example, a start of Jan 1 10:00 and an end of Jan 3 00:00 yield Jan 1 and Jan 2 at 10:00,
     * and if start is not before end the list is empty.
     */
    fun getDaysBetweenDates(startdate: Date, enddate: Date):List<Date> {
        val dates = ArrayList<Date>()
        val calendar = GregorianCalendar()
        calendar.setTime(startdate)

        while (calendar.getTime().before(enddate)) {
            dates.add(calendar.getTime())
            calendar.add(Calendar.DATE, 1)
        }
        return dates
    }
}
