/*
 * Saves the goal-unit dialog: it checks that both the goal and the unit are filled, writes them
 * into the CustomHabitActivity's fields and text views, then closes the dialog. For the hydrate
 * habit the entered goal and unit are copied as they are. For other habits, a change of unit first
 * converts the separate weigh-goal view between kg and lbs, and then the new unit labels are set.
 * habitModel and the looked-up views are dereferenced with !!, so they must exist when Save is
 * clicked.
 */
package com.ralvotia.habitminder.activity

import android.widget.EditText
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility

internal class DialogGoalUnitSaveListener (
    private val activity: CustomHabitActivity,
    private val editText: EditText,
    private val editUnit: EditText,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Each failed check shows a toast and returns early, leaving the dialog open and the
        // activity unchanged.
        if (editText.text.isEmpty()) {
            Utility.ToastError(activity,
                activity.resources.getString(R
                    .string.toast_goal_empty)
                )
            return
        }
        // The unit is checked after the goal, so only one toast appears when both fields are
        // empty.
        if (editUnit.text.isEmpty()) {
            Utility.ToastError(activity,
                activity.resources.getString(R
                    .string.toast_unit_empty)
                )
            return
        }
        if (activity.habitModel!!.habitId.equals(
                activity.resources.getString
                    (R.string.str_habit_id_hydrate),
                false
            )
        ) {
            activity.defaultUnit = editUnit.text.toString()
            // The title wraps the unit in parentheses, so "ml" is shown as "(ml)".
            activity.tvGoalUnitTitle!!.setText(
                "(" + activity.defaultUnit + ")"
            )
            activity.tvGoalUnit!!.setText(activity.defaultUnit)
            activity.defaultGoal = editText.text.toString()
            activity.tvGoal!!.setText(activity.defaultGoal)
        } else {
            activity.tvGoal!!.setText(editText.text)
            val unit = editUnit.text.toString()
            val defaultLanguageUnit = WaterUtility.unitOtherLanguageToDefultLanguage(unit)
            // Units are compared in their default-language form, so the same unit written in
            // another language does not trigger a conversion; the comparison reads tvGoalUnit
            // before it is overwritten below.
            if (defaultLanguageUnit != WaterUtility.unitOtherLanguageToDefultLanguage(activity.tvGoalUnit!!.text.toString())
            ) {

                // Switching to lbs converts the weigh-goal value from kg; any other unit converts
                // it from lbs to kg.
                if (defaultLanguageUnit == "lbs") {
                    // The weigh-goal text is parsed with toFloat, so non-numeric text in that view
                    // throws NumberFormatException.
                    activity.findViewById<HabitTextView>(R.id.tv_weigh_goal)!!.setText(
                         WaterUtility.roundUp(
                            WaterUtility.convertKGtoLBS(
                                activity.findViewById<HabitTextView>(
                                        R.id.tv_weigh_goal
                                    )!!.text
                                        .toString().toFloat()
                            ), 2
                        ).toString()
                    )

                } else {

                    activity.findViewById<HabitTextView>(R.id.tv_weigh_goal)!!.setText(WaterUtility.roundUp(
                            WaterUtility.convertLBSToKG(
                                activity.findViewById<HabitTextView>(
                                        R
                                            .id.tv_weigh_goal
                                    )!!.text
                                        .toString().toFloat()
                            ), 2
                        ).toString()
                    )
                }
            }
            // tvGoal and tvGoalUnit take the entered values unchanged; only the weigh-goal view is
            // converted.
            activity.tvGoal!!.setText(editText.text)
            activity.tvGoalUnit!!.setText(unit)

            activity.defaultUnit = unit
            activity.defaultGoal = editText.text.toString()

            activity.tvGoalUnitTitle!!.setText(
                "(" + unit + ")"
            )
            // The weigh-goal title and unit views get the same unit, for example "(lbs)" and
            // "lbs".
            activity.findViewById<HabitTextView>(R.id.tv_weigh_goal_unit_title)!!.setText("($unit)")
            activity.findViewById<HabitTextView>(R.id.tv_weigh_goal_unit)!!.setText(unit)
        }
        // unitTypeGlobal is set for every habit, in the default-language form of the entered unit.
        activity.unitTypeGlobal = WaterUtility.unitOtherLanguageToDefultLanguage(editUnit.text.toString())
        dialog.dismiss()
    }
}
