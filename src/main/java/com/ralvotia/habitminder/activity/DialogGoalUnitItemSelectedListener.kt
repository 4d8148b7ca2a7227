/*
 * Reacts to a unit picked on the wheel picker by copying it into the unit field and, where needed,
 * converting the typed value into that unit. The habit id of the CustomHabitActivity chooses the
 * branch. Hydrate values are converted from lastUnit through US ounces. The run habit only changes
 * the unit. Any other habit converts between kg and lbs. lastUnit is a shared Ref.ObjectRef that
 * holds the unit the current value is expressed in. The hydrate branch casts it to String, so it
 * must hold a unit before the first selection.
 */
package com.ralvotia.habitminder.activity

import android.widget.EditText

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.wheelview.Picker
import com.ralvotia.habitminder.customui.wheelview.WheelPicker
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility

import kotlin.jvm.internal.Ref

class DialogGoalUnitItemSelectedListener(
    private val activity: CustomHabitActivity,
    private val editText: EditText,
    private val picker: Picker,
    private val editUnit: EditText,
    private val lastUnit: Ref.ObjectRef<String>
) : WheelPicker.OnItemSelectedListener {
    override fun onItemSelected(wheelPicker: WheelPicker, data: Any?, position: Int) {

        if (editText.text.isEmpty()) {
            Utility.ToastError(activity, activity.resources.getString(R.string.toast_value_empty))
            return
        }
        // equals with ignoreCase false is an exact, case-sensitive match against the localized
        // habit id string.
        if (activity.habitModel!!.habitId.equals(
                activity.resources.getString
                    (R.string.str_habit_id_hydrate),
                false
            )
        ) {
            val unit = picker.currentItem.toString()
            editUnit.setText(unit)
            if (unit.contains("oz") || unit.contains("ml")) {
                // oz and ml values are shown as whole numbers
                editText.setText(
                    WaterUtility.roundUp(
                        WaterUtility.usOZToWaterUnit(
                            WaterUtility.currentValueToUSOZDouble(
                                editText.text.toString().toDouble(),
                                lastUnit.element as String
                            ), picker.currentItem
                        ), 2
                    ).toInt()
                        .toString()
                )
            } else {
                // Other water units use the same lastUnit-to-ounces-to-picked-unit path, but the
                // fractional part of the result is kept.
                editText.setText(
                    WaterUtility.roundUp(
                        WaterUtility.usOZToWaterUnit(
                            WaterUtility.currentValueToUSOZDouble(
                                editText.text.toString().toDouble(),
                                lastUnit.element as String
                            ), picker.currentItem
                        ), 2
                    )
                        .toString()
                )
            }
            // Recording the picked unit makes the next selection convert from it; without this,
            // the next conversion would start from a stale unit.
            lastUnit.element = unit
        } else if (activity.habitModel!!.habitId.equals(
                activity.resources.getString
                    (R.string.str_habit_id_run),
                false
            )
        ) {
            // Run goals are only relabelled: the value and lastUnit stay as they are.
            val unit = picker.currentItem.toString()
            editUnit.setText(unit)
        } else {
            val unit = picker.currentItem.toString()
            editUnit.setText(unit)
            // Reselecting the current unit is skipped; otherwise picking lbs twice would apply the
            // kg-to-lbs conversion twice.
            if (lastUnit.element != unit) {
                // Any unit other than lbs (in any language) is treated as kg; lbs results are
                // shown as whole numbers.
                if (WaterUtility.unitOtherLanguageToDefultLanguage(unit) == "lbs") {
                    editText.setText(WaterUtility.roundUp(WaterUtility.convertKGtoLBS(editText.text.toString().toFloat()), 2).toInt().toString())
                } else {
                    editText.setText(WaterUtility.roundUp(WaterUtility.convertLBSToKG(editText.text.toString().toFloat()), 2).toString())
                }

                lastUnit.element = unit
            }
        }
    }

    /**
     * Scrolling alone does nothing; conversion happens only when an item is selected.
     */
    override fun onCurrentItemOfScroll(wheelPicker: WheelPicker, position: Int) {

    }
}
