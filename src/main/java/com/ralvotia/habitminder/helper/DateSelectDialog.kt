package com.ralvotia.habitminder.helper

import android.app.Activity
import android.app.DatePickerDialog
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import java.util.Calendar
import java.util.Date

/**
 * Date picker for a habit's start date. show() opens on the given "yyyy-MM-dd HH:mm:ss" value
 * (today when it does not parse); a pick reports the day as display text ("MMM dd, yyyy") and as
 * a "yyyy-MM-dd HH:mm:ss" value at the start of that day.
 */
class DateSelectDialog(private val callback: (Any, Any) -> Unit, private val activity: Activity) {

    fun show(currentValue: String) {
        val calendar = Calendar.getInstance()
        calendar.time = DateConvertHelper.getDateFromString(currentValue) ?: Date()
        DatePickerDialog(
            activity,
            { _, year, month, dayOfMonth ->
                val picked = Calendar.getInstance()
                picked.clear()
                picked.set(year, month, dayOfMonth)
                val value = DateConvertHelper.convertHistoryAdded(picked.time)
                callback(DateConvertHelper.getHistoryDatePicker(value).toString(), value)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}
