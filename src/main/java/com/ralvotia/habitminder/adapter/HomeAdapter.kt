/*
 * Shows habits on the home screen as swipeable rows, each built around a HabitSeekRelative showing
 * the habit's name, icon, colour and goal with a progress label at zero. The constructor copies
 * the given list into a new one, and addAll appends to it rather than replacing it. Every holder
 * sets up a SwipeLayout that pulls out a right-edge view and passes the swipe distance of each
 * update to its seek view.
 */
package com.ralvotia.habitminder.adapter

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HabitSeekRelative
import com.ralvotia.habitminder.model.dbmodel.HabitModel

import java.util.ArrayList

class HomeAdapter(act: Activity, items: ArrayList<HabitModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var items: ArrayList<HabitModel>
    internal var activity: Activity

    init {
        this.items = ArrayList()
        this.items.clear()
        this.items.addAll(items)
        activity = act
    }

    /**
     * Items already shown stay, so passing the same habits again shows them twice.
     */
    fun addAll(items: ArrayList<HabitModel>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).rlSeekRelative.setHabitProgressColor(Color.parseColor("#"+items[position].habitColor))
        holder.rlSeekRelative.setData(items[position].habitName!!, items[position].habitIcon!!, Color.parseColor("#" + items[position].habitColor!!))
        holder.rlSeekRelative.setData(items[position].habitName!!, items[position].habitIcon!!, Color.parseColor("#" + items[position].habitColor!!))
        // The goal goes through toInt and the unit is appended with no space, so a goal of 8 with
        // unit km reads "8km".
        holder.rlSeekRelative.setProgressLabel(items[position].habitGoal!!.toInt().toString() + "" + items[position].unitType, "0%", 0,0)
        holder.rlSeekRelative.setOnClickListener(View.OnClickListener {

        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val viewHolder: ItemViewHolder
        val inflater = LayoutInflater.from(activity)
        viewHolder = ItemViewHolder(inflater.inflate(R.layout.row_home_list, parent, false))

        // Each row gets a fixed 50sdp height with 10sdp margins on the left, right and bottom,
        // replacing the layout params from inflation.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.resources.getDimensionPixelSize(R.dimen._50sdp))
        params.leftMargin = activity.resources.getDimensionPixelSize(R.dimen._10sdp)
        params.rightMargin = activity.resources.getDimensionPixelSize(R.dimen._10sdp)
        params.bottomMargin = activity.resources.getDimensionPixelSize(R.dimen._10sdp)
        viewHolder.itemView.layoutParams = params
        return viewHolder
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var rlSeekRelative: HabitSeekRelative

        init {
            rlSeekRelative = itemView.findViewById(R.id.habitSeek)
            val swipeLayout = itemView.findViewById<SwipeLayout>(R.id.swipe)
            // The row layout must hold a view tagged "Bottom2"; if none is found the cast throws
            // while the holder is built.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewWithTag<View>("Bottom2") as View)
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)
            swipeLayout.surfaceView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Toast.makeText(activity, "Click on surface", Toast.LENGTH_SHORT).show()
                }
            })

            swipeLayout.addSwipeListener(object : SwipeLayout.SwipeListener {
                override fun onStartOpen(layout: SwipeLayout) {

                }

                override fun onOpen(layout: SwipeLayout) {

                }

                override fun onStartClose(layout: SwipeLayout) {

                }

                override fun onClose(layout: SwipeLayout) {

                }

                override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
                    Log.i("LeftOffset", "" + leftOffset)
                    // leftOffset is negative while the surface slides left, so -120 is passed on
                    // as 120.
                    rlSeekRelative.setSwipeOffset(Math.abs(leftOffset))
                }

                override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {

                }
            })
        }
    }

    interface MyInterface {
        fun onMethodCallback(pos: Int)
    }
}
