/*
 * Shows habits in an editable list where tapping a row opens that habit for editing and dragging a
 * row's handle reorders it. addAll replaces the list and records whether it is sorted by name,
 * which decides in onBindViewHolder whether drag handles show. Pressing a handle passes the holder
 * to the drag listener, and the item touch helper then reports the move through onRowMoved. That
 * method keeps each habit's sortOrder matched to its list position, writes every changed pair to
 * the database through UpdateRecords, and raises the settings screen's refresh flag.
 */
package com.ralvotia.habitminder.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.habit.CustomHabitActivity
import com.ralvotia.habitminder.activity.habit.HabitSettingActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.dbhelper.UpdateRecords
import com.ralvotia.habitminder.helper.viewhelper.HabitItemTouchCallback
import com.ralvotia.habitminder.helper.viewhelper.OnStartDragListener
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication

import java.util.ArrayList
import java.util.Collections

/**
 * app is used both to resolve names and icons when binding and as the context for the sort-order
 * database writes.
 */
class HabitEditAdapter(
        private var app: HMApplication, act: Activity, startDragListener: OnStartDragListener, icForward: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), HabitItemTouchCallback.ItemTouchHelperContract {
    internal var activity: Activity = act
    private var mStartDragListener: OnStartDragListener = startDragListener
    var iconForward: String = icForward
    /**
     * Set only through addAll; while true the handles are hidden, so no drag can start from them.
     */
    var isSortedByName: Boolean = false
    private val mInflater: LayoutInflater = LayoutInflater.from(act)
    /**
     * The order of this list is the display order, and onRowMoved keeps each item's sortOrder
     * matched to its position.
     */
    var items: MutableList<HabitModel> = ArrayList()

    // Swaps the sort order of neighbouring rows step by step and stores both rows after each swap
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        // Sort order values stay with positions while items move. With A,B,C,D at 10,20,30,40,
        // moving 1 to 3 swaps rows 1,2 and then 2,3, giving A10 C20 D30 B40.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                val tmpKeyId = items[i + 1].sortOrder
                items[i + 1].sortOrder = items[i].sortOrder
                items[i].sortOrder = tmpKeyId
                // Both rows are written after every step, so a long drag makes two database writes
                // per position crossed; a null sortOrder or uniqueId throws here.
                UpdateRecords.updateHabitSortingOrder(app, items[i].sortOrder!!, items[i].uniqueId!!)
                UpdateRecords.updateHabitSortingOrder(app, items[i + 1].sortOrder!!, items[i + 1].uniqueId!!)
                Collections.swap(items, i, i + 1)
            }
        } else {
            // Moving up walks from just above the start down to the target. From 3 to 1, it swaps
            // rows 2,3 and then 1,2.
            for (i in fromPosition - 1 downTo toPosition) {
                val tmpKeyId = items[i].sortOrder
                items[i].sortOrder = items[i + 1].sortOrder
                items[i + 1].sortOrder = tmpKeyId
                UpdateRecords.updateHabitSortingOrder(app, items[i + 1].sortOrder!!, items[i + 1].uniqueId!!)
                UpdateRecords.updateHabitSortingOrder(app, items[i].sortOrder!!, items[i].uniqueId!!)
                Collections.swap(items, i + 1, i)
            }
        }
        // This also runs when fromPosition equals toPosition, where neither loop does any work.
        HabitSettingActivity.setRefreshFlag(true)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Unlike HomeAdapter.addAll, this drops the current rows before copying data in.
     */
    fun addAll(data: ArrayList<HabitModel>, isSortedByName: Boolean) {
        this.isSortedByName = isSortedByName
        this.items.clear()
        this.items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onRowSelected(myViewHolder: ItemViewHolder) {

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).tvHabitName.text = app.resolveHabitName(items[position].habitId.toString(), items[position].habitName.toString())
        // The cast throws if habitIcon is null.
        val icon = items[position].habitIcon as String
        holder.hmIcon.text = app.getIconCharByName(icon)
        holder.hm_tick.text =iconForward
        // habitColor is stored without the leading hash, so "FF5722" becomes "#FF5722"; a value
        // parseColor cannot read throws.
        holder.hmIcon.setTextColor(Color.parseColor("#" + items[position].habitColor))

        // The drag handle shows in manual order only.
        if (isSortedByName)
            holder.hHandle.visibility = View.GONE
        else
            holder.hHandle.visibility = View.VISIBLE
        // This tag holds the position from the last bind. The click handler reads the holder's
        // current adapter position to find the row's item.
        holder.llHabit.tag = "" + position

        holder.llHabit.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(activity, CustomHabitActivity::class.java)
                intent.putExtra("newhabit", 1)
                // The holder's current position is read at click time, so a row that was dragged
                // since binding still opens the habit it now shows.
                val pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                intent.putExtra("habitmodel", items[pos])
                // The result comes back to the activity under request code 111.
                activity.startActivityForResult(intent, 111)
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }
        })

        holder.hHandle.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Returning false leaves the touch to the rest of the view's handling, and the
                // drag starts as soon as the handle is pressed.
                if(event.action== MotionEvent.ACTION_DOWN){
                    mStartDragListener.onStartDrag(holder)
                }
                return false
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: ItemViewHolder
        val inflater = mInflater
        // attachToRoot is false because RecyclerView adds the row view itself.
        viewHolder = ItemViewHolder(inflater.inflate(R.layout.row_habit_edit_new, parent, false))
        return viewHolder
    }

    override fun onRowClear(myViewHolder: ItemViewHolder) {

    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var llHabit: LinearLayout
        internal var tvHabitName: AppCompatTextView
        internal var hHandle: AppCompatImageView
        internal var hmIcon: HMTextView
        internal var hm_tick:HMTextView

        init {
            llHabit = itemView.findViewById<LinearLayout>(R.id.ll_habit)
            hHandle = itemView.findViewById(R.id.hm_handle)
            hmIcon = itemView.findViewById(R.id.tv_icon)
            tvHabitName = itemView.findViewById(R.id.tv_habit_name)
            hm_tick=itemView.findViewById(R.id.hm_tick)
        }
    }
}
