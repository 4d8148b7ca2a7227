package com.ralvotia.habitminder.fragment.homefragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.helper.AppStateManager
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.WaterUtility
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.view.HabitBackgroundView

/**
 * The Home tab: the habits of the day as rows in llHabitContainer (not completed, then the
 * completed and skipped sections), rebuilt by HomeListTask and HomeListRefresher. A row tap opens
 * the habit's detail screen.
 */
class HomeFragment : Fragment() {

    var app: HMApplication? = null
    lateinit var llHabitContainer: LinearLayout

    companion object {
        /**
         * The day's goal: the logged goal, or the habit's goal when there is none, in the habit's
         * unit as its values are logged (minutes for min habits, lbs for weight).
         */
        fun habitTarget(habit: HabitModel, habitLog: HabitLog?): Float {
            if (habitLog?.avg != null && habitLog.avg != 0f) return habitLog.avg!!
            return habit.habitGoal ?: 0f
        }

        /** The value as the detail screens show it: water rounded, min and hours as "2m30s", lbs as kg. */
        fun valueText(habit: HabitModel, value: Float): String {
            val unitType = habit.unitType ?: ""
            return when (unitType) {
                "US oz", "UK oz", "ml", "L" -> WaterUtility.usOZToWaterUnit(value.toDouble(), unitType).let {
                    if (unitType == "L") WaterUtility.roundUp(it, 2).toString() else Math.round(it).toString()
                }
                "min", "hours" -> Utility.convertSecondsToHMmSs(Math.round(value * if (unitType == "min") 60 else 3600).toLong())
                "kg" -> WaterUtility.roundUp(WaterUtility.convertLBSToKG(value).toDouble(), 2).toString()
                else -> value.toInt().toString()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        app = activity!!.applicationContext as HMApplication
        llHabitContainer = view.findViewById(R.id.ll_habit_container)
        return view
    }

    override fun onResume() {
        super.onResume()
        refresh(false)
    }

    fun refresh(resultFromHabit: Boolean) {
        if (app == null || view == null) return
        HomeListTask(this, app!!, Utility.getSelectedDate(), resultFromHabit).execute()
    }

    fun winConfetti() {
        app!!.syncManager?.notifyChange(app!!, AppStateManager.EVENT_GOAL_REACHED, activity!!)
        Toast.makeText(activity, R.string.str_home_all_done, Toast.LENGTH_SHORT).show()
    }

    fun addView(position: Int, habit: HabitModel?): View {
        val row = layoutInflater.inflate(R.layout.row_home_habit, llHabitContainer, false)
        val background = row.findViewById<HabitBackgroundView>(R.id.progresshabit)
        background.setBProperty(
            app!!, habit!!.habitId!!, habit.habitName!!, habit.habitIcon!!, false,
            Color.parseColor("#" + habit.habitColor!!), resources.getColor(R.color.text_heading_color)
        )
        row.tag = habit.habitName
        llHabitContainer.addView(row, Math.min(position, llHabitContainer.childCount))
        return row
    }

    fun addHeaderView(title: String, position: Int) {
        val header = layoutInflater.inflate(R.layout.row_home_header, llHabitContainer, false) as TextView
        header.text = title
        header.tag = title
        llHabitContainer.addView(header, Math.min(position, llHabitContainer.childCount))
    }

    /**
     * Binds a row: the progress of the day (section 0 not completed, 1 completed, 2 skipped), its
     * value and percentage, and the note mark. Rows of a later date can't be opened.
     */
    fun setViewAttributes(
        view: View, habit: HabitModel?, isPurchased: Boolean, isEnabled: Boolean, isTomorrow: Boolean,
        section: Int, habitLog: HabitLog?, completedLog: HabitLog?, isAnimate: Boolean, textWidth: Int,
        hasNote: Boolean
    ) {
        val background = view.findViewById<HabitBackgroundView>(R.id.progresshabit)
        val habitColor = Color.parseColor("#" + habit!!.habitColor!!)
        background.setBProperty(
            app!!, habit.habitId!!, habit.habitName!!, habit.habitIcon!!, hasNote, habitColor,
            resources.getColor(R.color.text_heading_color)
        )
        background.setTextColorW(Color.WHITE)
        val dayLog = habitLog ?: completedLog
        val target = habitTarget(habit, dayLog)
        val value = if (section == 2) 0f else (dayLog?.sum ?: 0f)
        background.setProgressProperty(habitColor, if (target > 0) target else 1f)
        if (section == 2) {
            background.setProgressLabel("", "", View.GONE, textWidth)
        } else {
            val percent = if (target > 0) Math.min(100, (value / target * 100).toInt()) else 0
            background.setProgressLabel(valueText(habit, value), "$percent%", View.VISIBLE, textWidth)
        }
        background(value, isAnimate)
        view.isEnabled = isEnabled && !isTomorrow
        view.setOnClickListener {
            (activity as? MainActivity)?.openHabitDetail(habit.uniqueId!!)
        }
    }
}
