/*
 * Converts the app's date strings, mostly "yyyy-MM-dd HH:mm:ss" read with a US locale, into
 * display text, day strings, Date values and day, week, month and year boundaries. Nearly every
 * method parses its input with a fresh SimpleDateFormat, moves or clamps fields on a Calendar in
 * the device's default zone, and formats the result back to the same pattern, so one helper's
 * output can be fed into another. Most parse failures print a stack trace and fall back to null,
 * the input string, 0 or false. Week helpers take the first weekday from PrefrenceHelper, and the
 * last few work on Date values and java.time.
 */
package com.ralvotia.habitminder.helper.utils

import android.content.Context
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.util.HMApplication
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.DAY_OF_YEAR
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.SECOND
import java.util.Calendar.WEEK_OF_MONTH
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Holds only a companion object, so every helper is called on the class name without creating an
 * instance.
 */
class DateConvertHelper {
    
    /**
     * The companion keeps no fields, so each call builds its own SimpleDateFormat and Calendar;
     * this matters because a SimpleDateFormat instance is not thread-safe and must not be shared
     * across threads.
     */
    companion object {
        
        /**
         * Locale.US keeps month names, weekday names and digits in stored strings the same
         * whatever the device language; formatters built below without a locale argument use the
         * device default instead.
         */
        fun getDefaultLocale(): Locale {
            return Locale.US
        }
        
        /**
         * Returns the device's current default zone, which is also the zone Calendar.getInstance
         * starts with, so the calendars that set it keep the same field values.
         */
        public fun getTimeZoenLocale(): TimeZone {
            return TimeZone.getDefault()
        }
        
        /**
         * Current moment as "yyyy-MM-dd HH:mm:ss" in the default zone; this is the pattern most
         * helpers below parse, and getDayofWeek reads it back.
         */
        fun getCurrentDate(): String {
            val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale()).format(Date())
            return timeStamp
        }
        
        /**
         * Today's calendar day only, the part of getCurrentDate's text before the space.
         */
        fun getCurrentDateSqlFormat(): String {
            val timeStamp = SimpleDateFormat("yyyy-MM-dd", getDefaultLocale()).format(Date())
            return timeStamp
        }
        
        /**
         * Produces the same text as getCurrentDate.
         */
        fun getCurrentDateFormat(): String {
            val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale()).format(Date())
            return timeStamp
        }
        
        /**
         * Formats a given Date into the stored pattern, the reverse of getDBDateTime to the whole
         * second; milliseconds are dropped.
         */
        fun convertHistoryAdded(date: Date): String {
            val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale()).format(date)
            return timeStamp
        }
        
        /**
         * Turns a stored timestamp into "MMM dd, yyyy". Neither formatter gets a locale argument,
         * so the month abbreviation follows the device language. When parsing fails the stack
         * trace is printed and null is returned.
         */
        fun getHistoryDate(context: Context, dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val newDate = sdf.parse(dateStr)

                val sdf1 = SimpleDateFormat("MMM dd, yyyy")
                val timestamp = sdf1.format(newDate)

                return timestamp
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        /**
         * Gives the same result as the Context overload. SimpleDateFormat.parse reads from the
         * start of the text, so characters after the seconds are ignored, while a string missing
         * the time part fails and yields null.
         */
        fun getHistoryDate(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val newDate = sdf.parse(dateStr)

                val sdf1 = SimpleDateFormat("MMM dd, yyyy")
                val timestamp = sdf1.format(newDate)

                return timestamp
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null

        }
        
        /**
         * Time of day on the 12-hour clock, so a stored 14:05:00 gives "02:05 PM" in an English
         * locale; the output formatter uses the device locale, so the AM/PM marker may be
         * localized.
         */
        fun getHistoryTime(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)

                val sdf1 = SimpleDateFormat("hh:mm aa")
                val timestamp = sdf1.format(newDate)

                return timestamp
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null

        }
        
        /**
         * Same "MMM dd, yyyy" output as getHistoryDate, but the input is parsed with the US
         * locale.
         */
        fun getHistoryDatePicker(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)

                val sdf1 = SimpleDateFormat("MMM dd, yyyy")
                return sdf1.format(newDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        fun getCurrentDatePicker(): String {
            val timeStamp = SimpleDateFormat("dd MMM HH:mm aa", getDefaultLocale()).format(Date())
            return timeStamp
        }
        
        /**
         * Unlike most helpers here nothing is caught: malformed text throws ParseException to the
         * caller, and Kotlin does not force the caller to handle it.
         */
        fun getCurrentDateFromString(string: String): Date {
            val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale()).parse(string)
            return timeStamp
        }
        
        /**
         * Counts the week rows the month of dateStr spans by moving to day 1 and asking
         * getActualMaximum(WEEK_OF_MONTH). A 31-day month that starts on a Saturday, with
         * Sunday-first weeks and one minimal day in week 1, covers rows 1 to 6, so 6. The first
         * weekday comes from the default locale, not PrefrenceHelper. On failure this returns 0
         * rather than null.
         */
        fun getNoofWeekInMonth(dateStr: String): Int? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val newDate = sdf.parse(dateStr)
                val calendar = Calendar.getInstance()
                calendar.time = newDate
                calendar.timeZone = getTimeZoenLocale()

                calendar.set(DAY_OF_MONTH, 1)

                return calendar.getActualMaximum(WEEK_OF_MONTH)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return 0
        }
        
        /**
         * Moves to the first day of the same year, keeping the time of day, and formats it with
         * the input pattern.
         */
        fun getFirstDayofYear(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val newDate = sdf.parse(dateStr)
                val calendar = Calendar.getInstance()
                calendar.time = newDate
                calendar.timeZone = getTimeZoenLocale()

                calendar.set(DAY_OF_YEAR, 1)

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        fun getLastDayofYear(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val newDate = sdf.parse(dateStr)
                val calendar = Calendar.getInstance()
                calendar.time = newDate
                calendar.timeZone = getTimeZoenLocale()

                calendar.add(DAY_OF_YEAR, calendar.getActualMaximum(DAY_OF_YEAR)-1)

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        /**
         * Drops the time part, so a stored timestamp becomes its "yyyy-MM-dd" day, the form
         * getAllDatesBetweenTwoDates parses.
         */
        fun gettDateSqlFormat(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("yyyy-MM-dd", getDefaultLocale())
                return sdf1.format(newDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        /**
         * Month abbreviation and zero-padded day, so the fifth of March gives "Mar 05".
         */
        fun getDateMMMDDFormat(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("MMM dd", getDefaultLocale())
                return sdf1.format(newDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Abbreviated English weekday name such as "Mon"; getDay gives the same name in capitals.
         */
        fun getDateSqlFormatDay(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("E", getDefaultLocale())
                return sdf1.format(newDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Same weekday name, but for "MM/dd/yyyy" input, the form getAllDatesBetweenTwoDates
         * produces.
         */
        fun getDateSqlFormatDay1(dateStr: String): String? {
            val sdf = SimpleDateFormat("MM/dd/yyyy", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("E", getDefaultLocale())
                return sdf1.format(newDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        /**
         * Null-returning counterpart of getCurrentDateFromString for the same pattern.
         */
        fun getDBDateTime(dateStr: String): Date? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)


                return newDate
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Reformats a stored timestamp as "MM/dd/yyyy", the slash form that isToday and
         * getDateSqlFormatDay1 accept.
         */
        fun getDateMMDDYYYYFormat(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("MM/dd/yyyy", getDefaultLocale())
                return sdf1.format(newDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        /**
         * 12-hour time such as "02:05 PM"; with the US locale on both formatters the marker is AM
         * or PM in English.
         */
        fun getHHMMAMPMFormat(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("hh:mm aa", getDefaultLocale())
                return sdf1.format(newDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        /**
         * Four-digit year of a stored timestamp.
         */
        fun getDateYYYYFormat(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("yyyy", getDefaultLocale())
                return sdf1.format(newDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        /**
         * Full English month name, such as "March".
         */
        fun getDateMMMMFormat(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("MMMM", getDefaultLocale())
                return sdf1.format(newDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        /**
         * The days argument is applied to Calendar.MONTH, so 1 moves one month and a negative
         * value moves back. Calendar clamps the day, so the 31st plus one month lands on the 30th
         * of a 30-day month. Unparsable input is returned unchanged.
         */
        fun addMonth(dateStr: String, days: Int): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = newDate
                calendar.timeZone = getTimeZoenLocale()

                calendar.add(Calendar.MONTH, days)

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }
        
        /**
         * Formats a duration as minutes and seconds: 125,000 ms gives 2 minutes and 125 - 120 = 5
         * seconds, so "02:05". Minutes are not capped at 59, so one hour gives "60:00"; %02d only
         * sets a minimum width.
         */
        fun getTimerValueFromMin(millis: Long): String {
            val hh = String.format(
                    "%02d:%02d",  TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))

            return hh
        }
        
        /**
         * Midnight of the day before dateStr. The time is zeroed first, then one day is
         * subtracted, and Calendar carries across month and year ends, so the 1st at 10:00 becomes
         * the last day of the previous month at 00:00:00.
         */
        fun getPreviousDate(dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = newDate
                calendar.timeZone = getTimeZoenLocale()

                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.add(Calendar.DAY_OF_MONTH, -1)


                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }
        
        /**
         * End of the day after dateStr. One day is added, then the time is set to 23:59:59.999,
         * and the text shows 23:59:59 because the pattern has no milliseconds.
         */
        fun getNextDate(dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = newDate
                calendar.timeZone = getTimeZoenLocale()

                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                calendar.set(Calendar.SECOND, 59)
                calendar.set(Calendar.MILLISECOND, 999)

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }

        /**
         * Compares calendar days only: the parsed date and the current moment are both formatted
         * to "yyyy-MM-dd" in the default zone, so any time on today's date returns true. A parse
         * failure returns false.
         */
        fun isToday(dateStr: String): Boolean {
            // Accepts both "MM/dd/yyyy" and database "yyyy-MM-dd HH:mm:ss" dates
            val sdf = if (dateStr.contains("/"))
                SimpleDateFormat("MM/dd/yyyy", getDefaultLocale())
            else
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("yyyy-MM-dd")
                val formattedDate = sdf1.format(newDate)

                val calendar = Calendar.getInstance()
                calendar.time = Date()
                calendar.timeZone = getTimeZoenLocale()

                return formattedDate == sdf1.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return false
        }

        /**
         * Same day-string comparison as isToday, against now plus one day; Calendar.add carries
         * month and year, so on the last day of a month the 1st of the next month counts as
         * tomorrow.
         */
        fun isTommorow(dateStr: String): Boolean {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("yyyy-MM-dd")
                val formattedDate = sdf1.format(newDate)

                val calendar = Calendar.getInstance()
                calendar.time = Date()
                calendar.timeZone = getTimeZoenLocale()
                calendar.add(Calendar.DATE, 1)

                return formattedDate == sdf1.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return false
        }

        /**
         * Mirror of isTommorow with one day subtracted; unlike isToday, it accepts only the stored
         * timestamp pattern.
         */
        fun isYesterday(dateStr: String): Boolean {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)
                val sdf1 = SimpleDateFormat("yyyy-MM-dd")
                val formattedDate = sdf1.format(newDate)

                val calendar = Calendar.getInstance()
                calendar.time = Date()
                calendar.timeZone = getTimeZoenLocale()
                calendar.add(Calendar.DATE, -1)

                return formattedDate == sdf1.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return false
        }
        
        /**
         * Start of a chosen day in the same month: the time is zeroed, then DATE is set to day.
         * Calendar is lenient by default, so day 0 resolves to the last day of the previous month
         * and a day past the month's end rolls into the next month.
         */
        fun getSepcificDateStart(dateStr: String, day: Int): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = newDate
                calendar.timeZone = getTimeZoenLocale()

                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(Calendar.DATE, day);

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }
        
        /**
         * End-of-day counterpart of getSepcificDateStart, 23:59:59.999 on the given day of the
         * month, with the same lenient roll-over for out-of-range days.
         */
        fun getSepcificDateEnd(dateStr: String, day: Int): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = newDate
                calendar.timeZone = getTimeZoenLocale()

                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                calendar.set(Calendar.SECOND, 59)
                calendar.set(Calendar.MILLISECOND, 999)
                calendar.set(Calendar.DATE, day);

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }

        /**
         * Shifts by whole calendar days and keeps the time of day; negative counts move back.
         * Calendar adds days to the local fields, so a shift across a daylight-saving change still
         * keeps the same wall-clock time.
         */
        fun addDay(dateStr: String, days: Int): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)

                val c = Calendar.getInstance()
                c.time = newDate
                c.timeZone = getTimeZoenLocale()

                c.add(Calendar.DATE, days)

                return sdf.format(c.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }

        /**
         * Adds 60 seconds, one minute, so 08:15:30 becomes 08:16:30 and 23:59:30 rolls to 00:00:30
         * on the next day.
         */
        fun addSeconds(dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val newDate = sdf.parse(dateStr)

                val c = Calendar.getInstance()
                c.time = newDate
                c.timeZone = getTimeZoenLocale()

                c.add(Calendar.SECOND, 60)

                return sdf.format(c.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }
        
        /**
         * Builds a label that runs from the preferred first weekday to six days later, where Y is
         * the four-digit year. Within one month it reads "03 - 09 Mar Y", across two months "28
         * Feb - 06 Mar Y", and across a new year "29 Dec Y - 04 Jan Y+1". The input string is
         * returned unchanged when it does not parse.
         */
        fun dailyTrendWeekStartEndDateString(application: HMApplication, dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())

            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()
                // The loop below stops only when DAY_OF_WEEK equals this value, so the preference
                // must be one of Calendar's day constants from 1 to 7.
                calendar.firstDayOfWeek = PrefrenceHelper.getFirstDayofWeek(application)

                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and the walk goes back to the
                // preferred first day, so a Sunday with Monday = 2 as first day goes back six days.
                while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.firstDayOfWeek) {
                    calendar.add(Calendar.DATE, -1)
                }
                calendar.add(Calendar.DAY_OF_MONTH, 0)

                val sdfy = SimpleDateFormat("yyyy", getDefaultLocale())
                val sdfm = SimpleDateFormat("MMM", getDefaultLocale())
                val sdfd = SimpleDateFormat("dd", getDefaultLocale())

                // Year, month and day of the week's first day are captured before the calendar is
                // moved on to the last day.
                val firstDayofWeestStart = sdfy.format(calendar.time)
                val firstDayMonthStart = sdfm.format(calendar.time)
                val firstDateStart = sdfd.format(calendar.time)

                // Six days after the first day is the last day of the seven-day week.
                calendar.add(Calendar.DAY_OF_MONTH, 6)

                val firstDayofWeestEnd = sdfy.format(calendar.time)
                val firstDayMonthEnd = sdfm.format(calendar.time)
                val firstDateEnd = sdfd.format(calendar.time)

                // The year is compared first, so a week that spans the new year gets full dates on
                // both sides, even though its month names differ as well.
                if (firstDayofWeestEnd == firstDayofWeestStart) {
                    if (firstDayMonthEnd == firstDayMonthStart)
                        return firstDateStart + " - " + firstDateEnd + " " + firstDayMonthStart + " " + firstDayofWeestStart
                    else
                        return firstDateStart + " " + firstDayMonthStart + " - " + firstDateEnd + " " + firstDayMonthEnd + " " + firstDayofWeestStart
                } else {
                    return firstDateStart + " " + firstDayMonthStart + " " + firstDayofWeestStart + " - " + firstDateEnd + " " + firstDayMonthEnd + " " + firstDayofWeestEnd

                }

            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }
        
        /**
         * Returns the first-weekday value plus the number of days from the week's first day to
         * dateStr. The walk back keeps the time of day, so stepping forward reaches the input
         * instant exactly and stops there. With Monday = 2 first and a Wednesday input, two steps
         * give 4, and results run from the first-day value up to six more. A parse failure returns
         * 0.
         */
        fun getDayOfWeek(application: HMApplication, dateStr: String, index: Int): Int {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()

                val incomeDate = calendar.time

                calendar.firstDayOfWeek = PrefrenceHelper.getFirstDayofWeek(application)

                while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.firstDayOfWeek) {
                    calendar.add(Calendar.DATE, -1)
                }
                var dayofWeek: Int = PrefrenceHelper.getFirstDayofWeek(application)

                while (calendar.time.before(incomeDate)) {
                    dayofWeek++
                    calendar.add(Calendar.DATE, 1)
                }

                return dayofWeek
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return 0
        }
        
        /**
         * Date of the index-th day of the week that contains dateStr, counted from the preferred
         * first day and keeping the input's time of day: index 0 is the first day and 6 the last.
         * Adding to DAY_OF_WEEK moves the date by that many days and carries into the next month
         * as needed.
         */
        fun dailyTrendWeekStartDate(application: HMApplication, dateStr: String, index: Int): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()
                calendar.firstDayOfWeek = PrefrenceHelper.getFirstDayofWeek(application)

                // Walks back at most six days, the same walk dailyTrendWeekStartEndDateString
                // uses.
                while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.firstDayOfWeek) {
                    calendar.add(Calendar.DATE, -1)
                }

                calendar.add(Calendar.DAY_OF_WEEK, index)

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }
        
        fun dailyTrendCalendar(application: HMApplication, dateStr: String, index: Int): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()

                if (index == 0)
                    calendar.add(Calendar.DATE, -(calendar.get(Calendar.DAY_OF_MONTH) + 1))
                else
                    calendar.add(Calendar.DATE, (calendar.getActualMaximum(Calendar.DATE) + 1) - calendar.get(Calendar.DAY_OF_MONTH))

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }
        
        /**
         * Midnight on the 1st of the same month, the same result startOfMonth gives.
         */
        fun getFirstDayofMonth(app: HMApplication, dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()

                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.set(DAY_OF_MONTH, 1)

                val timestamp = sdf.format(calendar.time)

                return timestamp
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }

        /**
         * Zero-padded day of the month, so the fifth gives "05".
         */
        fun getDates(dateString1: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            val sdf1 = SimpleDateFormat("dd", getDefaultLocale())
            try {
                return sdf1.format(sdf.parse(dateString1))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Three-letter weekday in capitals such as "MON"; Kotlin's uppercase() uses the root
         * locale, so the English name stays plain ASCII.
         */
        fun getDay(dateString1: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            val sdf1 = SimpleDateFormat("EEE", getDefaultLocale())
            try {
                return sdf1.format(sdf.parse(dateString1)).toString().uppercase()
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        
        /**
         * Full month name and four-digit year joined by one space, such as "March" followed by the
         * year, or the input string when parsing fails.
         */
        fun dailyTrendCalDateString(application: HMApplication, dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            val sdf1 = SimpleDateFormat("MMMM", getDefaultLocale())
            val sdf2 = SimpleDateFormat("yyyy", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()

                return sdf1.format(calendar.time) + " " + sdf2.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }
        
        /**
         * Four-digit year alone, or the input string when parsing fails.
         */
        fun dailyTrendYearDateString(application: HMApplication, dateStr: String): String {

            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            val sdf2 = SimpleDateFormat("yyyy", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()

                return sdf2.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }
        
        /**
         * Keeps the date and replaces the time of day with the given fields. Calendar is lenient
         * by default, so hour 24 or minute 60 rolls into the next day or hour instead of failing,
         * and milliseconds do not appear in the output pattern.
         */
        fun getOneHour(dateStr: String, hour: Int, min: Int, sec: Int, mills: Int): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val str = dateStr
                val date = sdf.parse(str)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, min)
                calendar.set(Calendar.SECOND, sec)
                calendar.set(Calendar.MILLISECOND, mills)

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }
        
        /**
         * Same date at 00:00:00.000; together with endOfDay it bounds one calendar day.
         */
        fun startOfDay(dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr
        }

        /**
         * Same date at 23:59:59.999; the text ends in 23:59:59 because the pattern has no
         * milliseconds, so every stored time of that day is at or before it.
         */
        fun endOfDay(dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()
                calendar.set(HOUR_OF_DAY, 23)
                calendar.set(MINUTE, 59)
                calendar.set(SECOND, 59)
                calendar.set(MILLISECOND, 999)

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr

        }
        
        /**
         * Midnight on the preferred first weekday of the week containing dateStr. Setting
         * DAY_OF_WEEK resolves inside the week bounded by firstDayOfWeek, so with Monday first a
         * Sunday input goes back six days to the previous Monday, while with Sunday first it stays
         * on the same day.
         */
        fun startOfWeekDate(application: HMApplication, dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()
                // firstDayOfWeek must be in place before calendar.time resolves the DAY_OF_WEEK
                // set below, because the week that the set falls into is computed from it.
                calendar.firstDayOfWeek = PrefrenceHelper.getFirstDayofWeek(application)
                calendar.set(HOUR_OF_DAY, 0)
                calendar.set(MINUTE, 0)
                calendar.set(SECOND, 0)
                calendar.set(MILLISECOND, 0)

                calendar.set(DAY_OF_WEEK, calendar.firstDayOfWeek)

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr

        }

        /**
         * Last moment of the week containing dateStr under the preferred first weekday,
         * 23:59:59.999, shown as 23:59:59.
         */
        fun endOfWeekDate(application: HMApplication, dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.firstDayOfWeek = PrefrenceHelper.getFirstDayofWeek(application)
                calendar.timeZone = getTimeZoenLocale()
                calendar.set(HOUR_OF_DAY, 23)
                calendar.set(MINUTE, 59)
                calendar.set(SECOND, 59)
                calendar.set(MILLISECOND, 999)
                // The last day is the one before firstDayOfWeek. The day is resolved within the week
                // that contains the date, as bounded by the firstDayOfWeek set above.
                calendar.set(DAY_OF_WEEK, (calendar.firstDayOfWeek + 5) % 7 + 1)
                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr

        }

        /**
         * Same week end as endOfWeekDate, then 60 seconds later, which lands on the first day of
         * the following week at 00:00:59; a Monday-first week ending Sunday at 23:59:59.999
         * becomes Monday at 00:00:59.
         */
        fun endOfWeekDateAddInterval(application: HMApplication, dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.firstDayOfWeek = PrefrenceHelper.getFirstDayofWeek(application)
                calendar.timeZone = getTimeZoenLocale()
                calendar.set(HOUR_OF_DAY, 23)
                calendar.set(MINUTE, 59)
                calendar.set(SECOND, 59)
                calendar.set(MILLISECOND, 999)
                // With Monday = 2 first this gives 7 % 7 + 1 = 1, Sunday; with Sunday = 1 first it
                // gives 6 % 7 + 1 = 7, Saturday.
                calendar.set(DAY_OF_WEEK, (calendar.firstDayOfWeek + 5) % 7 + 1)

                calendar.add(SECOND, 60)
                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr

        }

        /**
         * Midnight on the 1st of the month; the time fields are zeroed before the day is set, so
         * the result is the month's first instant.
         */
        fun startOfMonth(dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()
                calendar.set(HOUR_OF_DAY, 0)
                calendar.set(MINUTE, 0)
                calendar.set(SECOND, 0)
                calendar.set(MILLISECOND, 0)
                calendar.set(DAY_OF_MONTH, 1)

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr

        }

        /**
         * Last instant of the month, 23:59:59.999 on its final day. getActualMaximum reads the
         * length of the month the calendar is in, 28 to 31, so a leap February gives the 29th.
         */
        fun endOfMonth(dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()
                calendar.set(HOUR_OF_DAY, 23)
                calendar.set(MINUTE, 59)
                calendar.set(SECOND, 59)
                calendar.set(MILLISECOND, 999)
                // Moving to the 1st first keeps the calendar inside the input's month before the
                // month length is read.
                calendar.set(DAY_OF_MONTH, 1)
                calendar.set(DAY_OF_MONTH, calendar.getActualMaximum(DAY_OF_MONTH))

                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr

        }

        /**
         * Month end plus 60 seconds, so 00:00:59 on the 1st of the next month; a December input
         * carries into January of the next year.
         */
        fun endOfMonthAddInterval(dateStr: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()
                calendar.set(HOUR_OF_DAY, 23)
                calendar.set(MINUTE, 59)
                calendar.set(SECOND, 59)
                calendar.set(MILLISECOND, 999)
                calendar.set(DAY_OF_MONTH, 1)
                calendar.set(DAY_OF_MONTH, calendar.getActualMaximum(DAY_OF_MONTH))

                calendar.add(SECOND, 60)
                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateStr

        }
        
        /**
         * Abbreviated name of the weekday constant dayOfWeek, found by moving today's date to that
         * weekday inside its own week, so 2 gives "Mon". It falls back to "SUN" only when the
         * current date string cannot be parsed.
         */
        fun getDayofWeek(dayOfWeek: Int): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(getCurrentDate())
                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()

                calendar.firstDayOfWeek = dayOfWeek

                calendar.set(HOUR_OF_DAY, 0)
                calendar.set(MINUTE, 0)
                calendar.set(SECOND, 0)
                calendar.set(MILLISECOND, 0)

                calendar.set(DAY_OF_WEEK, calendar.firstDayOfWeek)
                val sdfm = SimpleDateFormat("E", getDefaultLocale())
                return sdfm.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return "SUN"

        }
        
        /**
         * Throws ParseException for either bad string instead of catching it. Year and month must
         * both match, so the same month in different years compares false, and day and time are
         * ignored.
         */
        @Throws(ParseException::class)
        fun compareMonth(dates1: String, dates2: String): Boolean {
            val cal1 = Calendar.getInstance()
            val cal2 = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            cal1.time = sdf.parse(dates1)
            cal2.time = sdf.parse(dates2)

            return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.MONTH] == cal2[Calendar.MONTH]
        }
        
        /**
         * 24-hour "HH:mm" text of a Date, such as "14:30".
         */
        fun convertDateToHHMM(date: Date): String {
            val timeFormat = SimpleDateFormat("HH:mm", getDefaultLocale())
            return timeFormat.format(date)
        }
        
        /**
         * Weekday abbreviation like getDateSqlFormatDay, but every exception is swallowed without
         * a stack trace and null is returned.
         */
        fun getStringForDay(dateStr: String): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()

                val format1 = SimpleDateFormat("E", getDefaultLocale())
                val formatted = format1.format(calendar.time)
                return formatted
            } catch (e: Exception) {

            }

            return null
        }

        /**
         * Combines the day of dateStr with the hour and minute from times, so " 07:45 " is trimmed
         * and gives 07:45 on that day. The parsed "HH:mm" value has no seconds, so seconds become
         * 0, and milliseconds stay those of the parsed date, which are 0 as well. Any exception
         * yields null.
         */
        fun getReminderTime(dateStr: String, times: String): Date? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())
            val formatter = SimpleDateFormat("HH:mm", getDefaultLocale())
            try {
                val date = sdf.parse(dateStr)

                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.timeZone = getTimeZoenLocale()

                val date1 = formatter.parse(times.trim().toString())
                // Date.hours and Date.minutes are read in the default zone, the same zone the
                // formatter parsed in, so the clock values carry over unchanged.
                calendar.set(Calendar.HOUR_OF_DAY, date1.hours)
                calendar.set(Calendar.MINUTE, date1.minutes)
                calendar.set(Calendar.SECOND, date1.seconds)

                return calendar.time
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun convertDateToHistoryPicker(date: Date): String {
            val timeFormat = SimpleDateFormat("dd MMM HH:mm aa", getDefaultLocale())
            return timeFormat.format(date)
        }
        
        fun getTimeMillisFromDate(dateStr: Date): Long {

            try {
                return dateStr.time
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return 0

        }
        
        /**
         * Whole calendar days from startDate's day to endDate's day, ignoring the times: 23:00 on
         * one day to 01:00 on the next gives 1, and an end before the start gives a negative
         * count. Any exception returns 0.
         */
        fun daysBetweenDates(startDate: String, endDate: String): Long {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())

            try {

                val sDate = sdf.parse(startDate)
                val eDate = sdf.parse(endDate)
                val sdf1 = SimpleDateFormat("yyyy-MM-dd")
                // Both day strings are formatted before the zone is switched, so they hold the
                // local calendar days.
                val formated_start_date = sdf1.format(sDate)
                val formated_end_date = sdf1.format(eDate)

                // Re-parsing the day strings in UTC puts both at UTC midnight, so the difference
                // is an exact multiple of 86,400,000 ms even across a daylight-saving change, and
                // DAYS.convert does not truncate a 23-hour local day to 0.
                sdf1.timeZone = TimeZone.getTimeZone("UTC")
                val date1 = sdf1.parse(formated_start_date)//starting date here
                val date2 = sdf1.parse(formated_end_date)//ending date here
                val diff = date2.time - date1.time
                val days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) //this is days difference
                return days

            } catch (e: Exception) {
            }

            return 0

        }
        
        fun getDateFromString(startDate: String): Date? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocale())

            try {

                return sdf.parse(startDate);

            } catch (e: Exception) {
            }

            return null

        }
        
        /**
         * Lists every day from the first date to the second, both ends included, as "MM/dd/yyyy"
         * strings. Inputs are read as "yyyy-MM-dd", and because parsing stops after the day, a
         * full stored timestamp is accepted too. A start after the end gives an empty list, and a
         * month end carries on to the next month's 1st.
         */
        fun getAllDatesBetweenTwoDates(dateString1: String, dateString2: String): ArrayList<String> {
            val dates = ArrayList<String>()
            val sdf1 = SimpleDateFormat("yyyy-MM-dd")
            val sdf = SimpleDateFormat("MM/dd/yyyy")
            var date1: Date? = null
            var date2: Date? = null
            try {
                date1 = sdf1.parse(dateString1)
                date2 = sdf1.parse(dateString2)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            val cal1 = Calendar.getInstance()
            cal1.time = date1

            val cal2 = Calendar.getInstance()
            cal2.time = date2
            // after compares full instants; both calendars start at local midnight, so the end day
            // itself is still added.
            while (!cal1.after(cal2)) {
                dates.add(sdf.format(cal1.time))
                cal1.add(Calendar.DATE, 1)
            }
            return dates
        }

        /**
         * Time range of the Health Connect record written for a log: from the log's date string,
         * read in the device's zone, to one second later.
         */
        fun getSyncRange(habitLog: HabitLog): Pair<ZonedDateTime, ZonedDateTime> {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            // LocalDateTime.parse needs the whole text to match, unlike SimpleDateFormat, and
            // throws DateTimeParseException otherwise; a null datesString fails at the !!. In a
            // spring-forward gap, ZonedDateTime.of moves the local time later by the length of the
            // gap.
            val start = ZonedDateTime.of(LocalDateTime.parse(habitLog.datesString!!, formatter), ZoneId.systemDefault())
            return Pair(start, start.plusSeconds(1))
        }

        /**
         * The calendar day of date with the current time of day, e.g. a day picked for a habit's
         * start keeps the time it was saved at.
         */
        fun withCurrentTime(date: Date): Date {
            // now is read once, so hour, minute and second come from the same instant;
            // milliseconds are then set to 0, so two results made within one second are equal.
            val now = Calendar.getInstance()
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.set(HOUR_OF_DAY, now.get(HOUR_OF_DAY))
            calendar.set(MINUTE, now.get(MINUTE))
            calendar.set(SECOND, now.get(SECOND))
            calendar.set(MILLISECOND, 0)
            return calendar.time
        }

        /**
         * A 24-hour "HH:mm" time on the 12-hour clock: "14:30" gives "02:30 PM". A time that does
         * not parse is returned as given.
         */
        fun formatTo12Hour(time: String): String {
            return try {
                // The parser is lenient, so "7:5" gives "07:05 AM" and "25:00" wraps to "01:00
                // AM"; only text that fails to parse reaches the catch.
                SimpleDateFormat("hh:mm aa", getDefaultLocale()).format(SimpleDateFormat("HH:mm", getDefaultLocale()).parse(time)!!)
            } catch (e: ParseException) {
                time
            }
        }

        /** date moved by the given number of calendar days, same time of day. */
        fun addDays(date: Date, days: Int): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.DATE, days)
            return calendar.time
        }

        /** The day after date, same time of day. */
        fun nextDay(date: Date): Date {
            return addDays(date, 1)
        }

        /** The same day of the next month (clamped to that month's last day). */
        fun nextMonth(date: Date): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.MONTH, 1)
            return calendar.time
        }

        /** Zero-based index of the last day of date's month: 30 for a 31-day month. */
        fun getLastDayIndex(date: Date): Int {
            val calendar = Calendar.getInstance()
            calendar.time = date
            // A February gives 27 or 28, depending on whether the year is a leap year.
            return calendar.getActualMaximum(DAY_OF_MONTH) - 1
        }
    }
}
