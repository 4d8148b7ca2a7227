/*
 * Binds a list of header rows and habit rows to a RecyclerView, showing each habit's icon, name,
 * consumed value and a progress bar sized from logged total versus goal. addAllItems replaces the
 * list, onCreateViewHolder picks a layout by view type, and onBindViewHolder fills it. The
 * lastPosition field is shared across bindings so a bar animates only when its row is the furthest
 * one bound so far. Taps on a bar are passed to the MyInterface callback given to the constructor.
 */
package com.ralvotia.habitminder.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.model.dbmodel.HabitAdapterModel
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.utils.HMApplication
import com.ralvotia.habitminder.utils.Utility
import com.ralvotia.habitminder.utils.WaterUtility
import com.ralvotia.habitminder.view.HabitProgressView

class HabitListAdapter(act: Activity, private val mAdapterCallback: MyInterface, appd: HMApplication) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    internal var activity: Activity
    private var data = ArrayList<HabitAdapterModel>()
    private var mInflater: LayoutInflater? = null
    var appData: HMApplication
    /**
     * Highest index bound so far; -1 means none yet, so index 0 also counts as new.
     */
    private var lastPosition = -1

    init {
        mInflater = LayoutInflater.from(act)
        this.activity = act
        this.appData = appd
    }

    // notify All item
    fun addAllItems(data:ArrayList<HabitAdapterModel>){
        // Resetting here lets every row animate again after the data is replaced.
        lastPosition = -1
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun clearItems(){
        data.clear()
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var iv_seekbar: HabitProgressView = itemView.findViewById<View>(R.id.iv_seekbar) as HabitProgressView
        internal var tv_habit_icon: TextView = itemView.findViewById<View>(R.id.tv_habit_icon) as TextView
        internal var tv_habit_name: TextView = itemView.findViewById<View>(R.id.tv_habit_name) as TextView
        internal var tv_data_value: TextView = itemView.findViewById<View>(R.id.tv_consumed_value) as TextView
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tv_header: TextView = itemView.findViewById<View>(R.id.tv_header) as TextView
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val viewType = data[i].viewType

        // Holders are marked non-recyclable, so RecyclerView does not reuse them for other
        // positions.
        holder.setIsRecyclable(false)
        // View type 0 is a header and only gets its typeface set; every other type is treated as a
        // habit row.
        if (viewType == 0){
            val headerViewHolder = holder as HeaderViewHolder
            headerViewHolder.tv_header.typeface = Utility.typeface(activity, 3)
        }else{
            val itemViewHolder = holder as ItemViewHolder

            // Habit rows must carry a habitModel; a null one throws NullPointerException here.
            val mHabitModel = data[i].habitModel!!

            itemViewHolder.tv_habit_icon.text = appData.iconNameFor(mHabitModel.habitIcon as String)
            val habitTextColor = data[i].habitTextColor
            itemViewHolder.tv_habit_icon.setTextColor(habitTextColor)

            val totalHabitValue: Float
            val totalHabitGoal: Float

            // habit log available or not
            if(data[i].habitLog != null){
                // With a log, the log's sum is the progress and its avg is used as the goal for
                // the bar.
                totalHabitValue = data[i].habitLog!!.sum!!
                totalHabitGoal = data[i].habitLog!!.avg!!
            }else{
                // Without a log, nothing counts as consumed and the goal comes from the habit
                // itself.
                totalHabitValue = 0f
                totalHabitGoal = data[i].habitModel!!.habitGoal!!
            }
            itemViewHolder.tv_data_value.text = "" + WaterUtility.formatHomeProgressDisplayValue(totalHabitValue, data[i].habitModel!!.unitType!!)

            // seek bar animation with habit data
            val progressBarLayoutWidth = Utility.getScreenWidth(activity) - Utility.getDensityDpi(activity, 12)
            val progressBarlayoutHeight = convertDiptoPix(activity, 48f)

            itemViewHolder.tv_habit_name.text = appData.multiLanguageHabitName(data[i].habitModel!!.habitId!!, data[i].habitModel!!.habitName!!)
            itemViewHolder.tv_habit_name.setTextColor(habitTextColor)
            itemViewHolder.tv_data_value.setTextColor(habitTextColor)

            // The stored colour has no leading '#', so one is prefixed for Color.parseColor, which
            // throws IllegalArgumentException on an invalid string.
            val secondaryProgressDrawable = Utility.darkenColor(Color.parseColor("#" + data[i].habitColor!!))
            val primaryProgressDrawable = Utility.lighter(Color.parseColor("#" + data[i].habitColor!!), 0.2f)
            // Only type 0 habits animate, and only when i is beyond lastPosition; scrolling back
            // to earlier rows draws the bar without animation.
            if (data[i].habitType == 0) {
                if (lastPosition < i) {
                    itemViewHolder.iv_seekbar.animateProgress(progressBarLayoutWidth, progressBarlayoutHeight, secondaryProgressDrawable, primaryProgressDrawable, getThumbPosition(progressBarLayoutWidth, totalHabitValue, totalHabitGoal))
                } else {
                    itemViewHolder.iv_seekbar.noAnimateProgress(progressBarLayoutWidth, progressBarlayoutHeight, secondaryProgressDrawable, primaryProgressDrawable, getThumbPosition(progressBarLayoutWidth, totalHabitValue, totalHabitGoal))
                }
            } else {
                itemViewHolder.iv_seekbar.noAnimateProgress(progressBarLayoutWidth, progressBarlayoutHeight, secondaryProgressDrawable, primaryProgressDrawable, getThumbPosition(progressBarLayoutWidth, totalHabitValue, totalHabitGoal))
            }

            // The click listener captures i, so it reports the HabitModel at this row's index when
            // it is clicked.
            itemViewHolder.iv_seekbar.setOnClickListener {
                mAdapterCallback.onMethodCallback(data[i].habitModel!!)
            }
            // maxOf keeps the largest index seen, so binding a lower row never lowers the
            // threshold.
            lastPosition = maxOf(lastPosition, i)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        // These view types must match those returned by getItemViewType, since onBindViewHolder
        // casts the holder by the same test.
        if (viewType == 0) {
            val view = mInflater!!.inflate(R.layout.row_header_habit, viewGroup, false)
            holder = HeaderViewHolder(view)
        } else {
            val view = mInflater!!.inflate(R.layout.row_habit, viewGroup, false)
            holder = ItemViewHolder(view)

        }
        return holder
    }

    /**
     * Implemented by the host to react when a habit's progress bar is tapped.
     */
    interface MyInterface {
        fun onMethodCallback(habitModel: HabitModel)
    }

    /**
     * Converts dp to pixels with the screen density, truncating; for example, 48dp at density 2.0
     * gives 96 pixels.
     */
    private fun convertDiptoPix(context: Context, dip: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.resources.displayMetrics).toInt()
    }

    /**
     * Scales width by progress/maxProgress, capping at full width when progress exceeds the goal;
     * for example, width 1000, progress 3, goal 4 gives 750, while progress 6 gives 1000.
     */
    private fun getThumbPosition(width: Int, progress: Float, maxProgress: Float): Int {
        return if (progress > maxProgress) {
            (width / 100f * (maxProgress / maxProgress * 100f)).toInt()
        } else {
            (width / 100f * (progress / maxProgress * 100f)).toInt()
        }
    }
}
