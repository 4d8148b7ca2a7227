/*
 * Shows a list of HabitModel entries in a RecyclerView, with one HabitSeekRelative row per habit.
 * Callers fill the list through addAll. RecyclerView then reads getItemCount, inflates rows in
 * onCreateViewHolder, where the holder fixes each row's height and margins, and fills them in
 * onBindViewHolder with the habit's colour, name, icon and goal label. addAll sends no change
 * notification, so the caller has to refresh the adapter after calling it.
 */
package com.ralvotia.habitminder.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HabitSeekRelative
import com.ralvotia.habitminder.model.dbmodel.HabitModel

class HomeAdapter1(act: Activity, callback: HomeAdapter1.MyInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var activity : Activity = act
    var items = mutableListOf<HabitModel>()
    private val mAdapterCallback: MyInterface = callback

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.view_habit_seek, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Replaces the whole list with the given entries, so an empty argument leaves zero rows.
     */
    fun addAll(items: ArrayList<HabitModel>) {
        this.items.clear()
        this.items.addAll(items)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = holder as ItemViewHolder
        // The stored colour is prefixed with '#' before Color.parseColor, so FF5722 becomes
        // #FF5722; a missing or malformed value makes parseColor throw IllegalArgumentException.
        item.rlSeekRelative.setHabitProgressColor(Color.parseColor("#"+items[position].habitColor))
        item.rlSeekRelative.setData(items.get(position).habitName!!,items.get(position).habitIcon!!,Color.parseColor("#"+items.get(position).habitColor!!))

        item.rlSeekRelative.setData(items[position].habitName!!, items[position].habitIcon!!, Color.parseColor("#"+items[position].habitColor!!))
        // The goal goes through toInt and is joined to unitType with no separator, so a goal of 5
        // with unit km reads 5km; the percent text is fixed at 0% and both numeric arguments at 0.
        item.rlSeekRelative.setProgressLabel(
            items[position].habitGoal!!.toInt().toString() + "" + items[position].unitType, "0%", 0, 0
        )
        item.rlSeekRelative.setOnClickListener {

        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var rlSeekRelative: HabitSeekRelative

        /**
         * Runs once per inflated row: height is the _50sdp dimension and the side and bottom
         * margins are _10sdp, all in pixels; LinearLayout params fit a LinearLayout parent.
         */
        init {
            rlSeekRelative = itemView.findViewById(R.id.llHabit)
            val ht = activity.resources.getDimensionPixelSize(R.dimen._50sdp)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ht)
            params.leftMargin = activity.resources.getDimensionPixelSize(R.dimen._10sdp)
            params.rightMargin = activity.resources.getDimensionPixelSize(R.dimen._10sdp)
            params.bottomMargin = activity.resources.getDimensionPixelSize(R.dimen._10sdp)
            rlSeekRelative.layoutParams = params

        }
    }

    /**
     * Declares a position callback that this adapter stores as mAdapterCallback.
     */
    interface MyInterface {
        fun onMethodCallback(pos: Int)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
