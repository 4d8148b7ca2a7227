/*
 * Shows a row of habit icons for the stats screen and highlights one of them. addAll replaces the
 * list, and setLastPosition or a tap moves the highlight; each of these redraws all rows. On bind,
 * a row gets its glyph from HMApplication.getIconCharByName using the habit's icon name, a text
 * color, and the row_bg background only when its index equals lastPosition. A tap also hands the
 * habit and its index to StatHabitAdapterInterface.
 */
package com.ralvotia.habitminder.adapter

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication

class StatsHabitAdapter (context: Context, callback: StatHabitAdapterInterface, app: HMApplication) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mRecyclerViewItems = ArrayList<HabitModel>()
    private val mAdapterCallback: StatHabitAdapterInterface
    internal var context: Context
    private var mInflater: LayoutInflater
    /**
     * Starts at 0, so the first habit is highlighted until a caller or a tap picks another.
     */
    var lastPosition = 0
    var appdata: HMApplication? = null

    /**
     * [StatsHabitAdapter] constructor
     */
    init {
        this.context = context
        mAdapterCallback = callback
        mInflater = LayoutInflater.from(context)
        appdata = app
    }

    public fun addAll(data : ArrayList<HabitModel>){
        // The items go into the adapter's own list, so later adds or removes on the caller's list
        // do not show until addAll is called again.
        mRecyclerViewItems.clear()
        mRecyclerViewItems.addAll(data)
        notifyDataSetChanged()
    }
    fun setLastPosition(lastPosition : Int?){
        // A null argument throws here, before the highlight moves.
        this.lastPosition = lastPosition!!
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mRecyclerViewItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).apply {

            // habitIcon must hold a String; a null or any other type fails this cast and the bind
            // throws.
            val habitIcon = mRecyclerViewItems.get(position).habitIcon as String
            val habitName_without_txt = appdata!!.getIconCharByName(habitIcon)
            HMTick.setText(habitName_without_txt)
            // Row 0 gets the theme's heading color on API 23 and newer, where Context.getColor
            // exists; older devices fall back to the habit's own hex color like every other row.
            if (position == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    HMTick.setTextColor(context.getColor(R.color.text_heading_color));
                } else {
                    HMTick.setTextColor(Color.parseColor("#" + mRecyclerViewItems[position].habitColor))
                }
            } else {
                HMTick.setTextColor(Color.parseColor("#" + mRecyclerViewItems[position].habitColor))

            }
            if (position == lastPosition) {
                HMTick.setBackgroundResource(R.drawable.row_bg)
            } else {
                // Clearing the background matters because a recycled view may still carry row_bg
                // from an earlier bind at another index.
                HMTick.background = null
            }
            HMTick.setOnClickListener {
                lastPosition = position
                mAdapterCallback.onStatsHabitClicked(
                    mRecyclerViewItems.get(position),
                    position
                )
                // The callback runs before the redraw, while lastPosition already holds the tapped
                // index.
                notifyDataSetChanged()
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.row_icon_stats, parent, false)
        return ItemViewHolder(view)
    }

    interface StatHabitAdapterInterface {
        fun onStatsHabitClicked(habitModel: HabitModel, position: Int)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var HMTick: HMTextView = itemView.findViewById(R.id.HMTick)
    }
}
