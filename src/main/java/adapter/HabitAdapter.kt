/*
 * Binds a mixed list of header rows and habit rows to a RecyclerView, choosing the layout by each
 * row's viewType (0 for headers, anything else for habits). setData replaces the whole list and
 * resets the animation marker. onBindViewHolder then fills each habit row with its icon,
 * translated name and formatted value, plus a HabitProgressView bar sized to the screen width. The
 * bar animates only on the first pass down a freshly set list, and only for rows whose logCount is
 * zero; later binds draw it without animation. Taps on a bar are passed to the
 * OnHabitClickListener given at construction.
 */
package adapter

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.Habit2
import model.HabitListRow
import app.util.AppUtils.companion as AppUtils
import app.util.UnitConverter.companion as UnitConverter
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.utils.HMApplication
import com.ralvotia.habitminder.view.HabitProgressView

class HabitAdapter(
    private var activity: Activity,
    private val callback: OnHabitClickListener,
    private var app: HMApplication,
    private var config: Configuration)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows currently shown; setData replaces them all at once rather than diffing them.
     */
    private var items = ArrayList<HabitListRow>()
    private var inflater : LayoutInflater? =  LayoutInflater.from(activity)
    /**
     * Highest bound habit position, reset by setData so a fresh list animates again.
     */
    private var lastPosition = -1

    /**
     * The row's own viewType drives both onCreateViewHolder and onBindViewHolder, so both must
     * treat 0 as a header.
     */
    override fun getItemViewType(position : Int) : Int {
        return items[position].viewType
    }

    fun setData(data: ArrayList<HabitListRow>) {
        lastPosition = -1
        items.clear()
        items.addAll(data)
        // Every visible row is rebound, and with lastPosition back at -1 those binds are eligible
        // to animate again.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0){
            val view = inflater!!.inflate(R.layout.row_header_habit, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = inflater!!.inflate(R.layout.row_habit, parent, false)
            HabitViewHolder(view)
        }
    }

    /**
     * Converts density-independent pixels to pixels with the activity's display metrics,
     * truncating the result to an Int.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt()
    }
    /**
     * Scales max by target/compare and caps it at max once target exceeds compare. For example,
     * max 1000, target 30 and compare 60 give 1000/100*50 = 500, while target 90 gives 1000.
     */
    private fun calculateProgressWidth(max: Int, target: Float, compare: Float): Int {
        val width = if (target >compare) {
            max / 100f * ((compare/compare) * 100)
        } else {
            max / 100f * ((target/compare) * 100)
        }

        return width.toInt()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (items[position].viewType == 0)
        {
            val vh = holder as HeaderViewHolder
            vh.headerView.typeface = AppUtils.loadTypeface(activity, 3)
            items[position].title?.let {
                vh.headerView.text = it
            }

        } else {
            val vh = holder as HabitViewHolder
            val habit = items[position].habit!!
            val log = items[position].log

            val code = habit.habitIcon as String
            val icon = app.getIconText(code)
            vh.iconView.text = icon

            val color = items[position].backgroundColor
            vh.iconView.setTextColor(color)

            // Without a log entry the value is zero and the habit's own goal applies; with one,
            // the goal stored on the log is used.
            val value = if (log != null) log.dataValue!! else 0.0f
            val goal = (if (log != null) log.goalValue else habit.habitGoal)!!
            vh.valueView.text = "" + UnitConverter.formatValue(value, habit.unitType!!, app)
            // The bar spans the screen width minus 12 dp and is 48 dp tall.
            val width = AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 12)
            val height = dpToPx(activity, 48f)
            vh.nameView.text = app.translateHabitName(habit.habitId!!, habit.habitName!!)
            vh.nameView.setTextColor(color)
            vh.valueView.setTextColor(color)

            // The row color is a hex string stored without its leading #. The bar background is a
            // darkened version of it, and the fill is that color passed through blendColor with
            // 0.2.
            val backColor: Int = AppUtils.darkenColor(Color.parseColor("#" + items[position].color!!))
            val foregroundColor = AppUtils.blendColor(Color.parseColor("#" + items[position].color!!), 0.2F)

            // Round screens get a corner radius of 50 instead of 10.
            if (config.isScreenRound) {
                vh.progressView.radius = 50
            } else {
                vh.progressView.radius = 10
            }

            // Animates only for rows with logCount zero that lie past the furthest position bound
            // since the last setData, so scrolling back redraws without replaying the animation.
            if(items[position].logCount == 0 && lastPosition < position) {
                vh.progressView.animateProgress(
                    width, height,
                    backColor, foregroundColor,
                    calculateProgressWidth(width, value, goal).toFloat()
                )
            } else {
                vh.progressView.showProgress(
                    width, height,
                    backColor, foregroundColor,
                    calculateProgressWidth(width, value, goal).toFloat()
                )
            }
        // Only a tap on the bar, not elsewhere in the row, reports the habit.
        vh.progressView?.setOnClickListener {
            val habit = items[position].habit!!
            this.callback?.onHabitClick(habit)
        }
            // Recording the furthest bound position keeps later rebinds of this row and earlier
            // rows static.
            lastPosition = maxOf(lastPosition, position)
        }
    }

    inner class HeaderViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val headerView: TextView = itemView.findViewById(R.id.tv_header)!!
    }

    inner class HabitViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val progressView: HabitProgressView = itemView.findViewById(R.id.iv_seekbar)!!
        val iconView: TextView = itemView.findViewById(R.id.tv_habit_icon)!!
        val nameView: TextView = itemView.findViewById(R.id.tv_habit_name)!!
        val valueView: TextView = itemView.findViewById(R.id.tv_data_value)!!
    }

    override fun getItemCount():Int {
        return items.size
    }

    // Callback interface
    interface OnHabitClickListener {
        /**
         * Receives the Habit2 of the row whose progress bar was tapped.
         */
        fun onHabitClick(habit: Habit2)
    }

}
