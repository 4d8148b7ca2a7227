/*
 * Lists HabitModel entries in swipeable rows built on the daimajia swipe library's
 * RecyclerSwipeAdapter. The constructor copies the initial list, and addAll appends more entries
 * and refreshes every row. Each bound row is registered with the inherited mItemManger, which uses
 * getSwipeLayoutResourceId to find the SwipeLayout child, so a row's swipe state follows its
 * position rather than its recycled holder. Binding fills the row's HabitSeekRelative with the
 * habit's colour, name, icon and goal label.
 */
package com.ralvotia.habitminder.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HabitSeekRelative
import com.ralvotia.habitminder.model.dbmodel.HabitModel

class HomeAdapter2(act: Activity,items:ArrayList<HabitModel>) : RecyclerSwipeAdapter<HomeAdapter2.ItemViewHolder>(){
    internal var activity : Activity = act
    /**
     * This list belongs to the adapter; inside init the bare name items refers to the constructor
     * parameter, not this property.
     */
    var items: ArrayList<HabitModel> = ArrayList<HabitModel>()



    public interface MyInterface {
        fun onMethodCallback(pos: Int)
    }

    /**
     * Runs after the property initializer, so the empty list already exists before the constructor
     * argument is copied into it.
     */
    init {
        this.items.clear()
        this.items.addAll(items)
    }

    /**
     * Appends rather than replaces, so passing the same entries again duplicates those rows;
     * notifyDataSetChanged then rebinds everything.
     */
    fun addAll(items: ArrayList<HabitModel>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.row_home_list, parent, false)

        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var rlSeekRelative:HabitSeekRelative
        internal var swipeLayout: SwipeLayout

        init {

            rlSeekRelative = itemView.findViewById(R.id.habitSeek)
            swipeLayout = itemView.findViewById<View>(R.id.swipe) as SwipeLayout
            val ht = activity.resources.getDimensionPixelSize(R.dimen._50sdp)
            // RelativeLayout params, suited to a RelativeLayout parent of habitSeek: height
            // _50sdp, side and bottom margins _10sdp.
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ht)
            params.leftMargin = activity.resources.getDimensionPixelSize(R.dimen._10sdp)
            params.rightMargin = activity.resources.getDimensionPixelSize(R.dimen._10sdp)
            params.bottomMargin = activity.resources.getDimensionPixelSize(R.dimen._10sdp)
            rlSeekRelative.layoutParams = params

        }
    }

    override fun onBindViewHolder(holderview: ItemViewHolder, position: Int){
        // Set on every bind because holders are recycled; LayDown keeps the revealed view fixed
        // while the surface slides off it.
        holderview.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown)
        // Lets the item manager open or close this row to match the swipe state recorded for this
        // position.
        mItemManger.bindView(holderview.itemView, position)

        holderview.rlSeekRelative.setHabitProgressColor(Color.parseColor("#"+items[position].habitColor))
        holderview.rlSeekRelative.setData(items.get(position).habitName!!, items.get(position).habitIcon!!, Color.parseColor("#"+items.get(position).habitColor!!))

        holderview.rlSeekRelative.setData(
            items.get(position).habitName!!, items.get(position).habitIcon!!,Color.parseColor("#"+items.get(position).habitColor!!))

        // The goal is converted with toInt and joined to the unit with no separator; the percent
        // and both numbers start at 0%, 0, 0.
        holderview.rlSeekRelative.setProgressLabel(items.get(position).habitGoal!!.toInt().toString() + "" + items.get(position).unitType, "0%", 0, 0)

        holderview.rlSeekRelative.setOnClickListener {

        }

    }

    /**
     * Every position uses the same SwipeLayout id.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

}
