package com.ralvotia.habitminder.helper

import android.app.Activity
import android.app.TimePickerDialog
import android.text.format.DateFormat
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import java.util.Calendar

/**
 * Time picker beside DateSelectDialog. show() opens on the given "HH:mm" value (now when it does
 * not parse); a pick reports the time as display text (12- or 24-hour, as the device shows time)
 * and as an "HH:mm" value.
 */
class TimeSelectDialog(private val callback: (Any, Any) -> Unit, private val activity: Activity) {

    fun show(currentValue: String) {
        val now = Calendar.getInstance()
        val parts = currentValue.trim().split(":")
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: now.get(Calendar.HOUR_OF_DAY)
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: now.get(Calendar.MINUTE)
        val is24Hour = DateFormat.is24HourFormat(activity)
        TimePickerDialog(
            activity,
            { _, hourOfDay, minuteOfHour ->
                val value = String.format(DateConvertHelper.getDefaultLocale(), "%02d:%02d", hourOfDay, minuteOfHour)
                callback(if (is24Hour) value else DateConvertHelper.formatTo12Hour(value), value)
            },
            hour,
            minute,
            is24Hour
        ).show()
    }
}
