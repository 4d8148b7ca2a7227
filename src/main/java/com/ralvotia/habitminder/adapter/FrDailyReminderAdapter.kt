/*
 * Lists reminder texts, each with an on/off switch, followed by one extra row for adding a
 * reminder. Two lists are kept: mRecyclerViewItems holds every reminder in display order, and
 * enableRecyclerViewItems holds the texts switched on, matched by equal text rather than by index.
 * The owner fills them with addAll or the add and update methods, reads them through
 * allReminderList and reminderList, and receives row clicks through MyInterface. Toggling a switch
 * changes only the enabled list and does not redraw.
 */
package com.ralvotia.habitminder.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.suke.widget.SwitchButton

import java.util.ArrayList

class FrDailyReminderAdapter(act: Activity, callback: MyInterface, pos: Int, color: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Both view types inflate the same row layout; onBindViewHolder tells them apart by comparing
     * the position with lastItem.
     */
    private var ITEM_VIEW_TYPE_ITEM = 0
    private val ITEM_VIEW_TYPE_MORE = 1
    internal var mRecyclerViewItems: ArrayList<String> = ArrayList()
    private val enableRecyclerViewItems: ArrayList<String> = ArrayList()
    private val mInflater: LayoutInflater
    private val mAdapterCallback: MyInterface
    internal lateinit var tf: Typeface
    fun addAll(data: List<String>, enableList: List<String>) {
        mRecyclerViewItems.clear()
        mRecyclerViewItems.addAll(data)
        enableRecyclerViewItems.clear()
        enableRecyclerViewItems.addAll(enableList)
        notifyDataSetChanged()
    }

    /**
     * A newly added reminder goes into both lists, so it starts switched on.
     */
    fun addEnableList(data: String) {
        mRecyclerViewItems.add(data)
        enableRecyclerViewItems.add(data)
        notifyDataSetChanged()
    }

    /**
     * Replaces the text at pos and the first equal entry in the enabled list, so an edited
     * reminder keeps its on state. For example, items ["08:00","09:00"] with enabled ["09:00"] and
     * updateEnableList(1, "10:00") give items ["08:00","10:00"] and enabled ["10:00"].
     */
    fun updateEnableList(pos: Int, date: String) {
        val selectItem = mRecyclerViewItems[pos]
        for (i in 0 until enableRecyclerViewItems.size) {
            if (enableRecyclerViewItems[i] == selectItem) {
                enableRecyclerViewItems[i] = date
                break
            }
        }
        mRecyclerViewItems[pos] = date
        notifyDataSetChanged()
    }

    /**
     * No refresh is requested because the switch that called this already shows the new state;
     * removeEnableList drops only the first equal text.
     */
    fun addEnableListOnly(data: String) {
        enableRecyclerViewItems.add(data)
    }

    fun removeEnableList(data: String) {
        enableRecyclerViewItems.remove(data)
    }

    // One extra row at the end is the "add reminder" entry.
    override fun getItemCount(): Int {
        // lastItem is set only here, so getItemViewType relies on getItemCount having run since
        // the list last changed. With three reminders, lastItem is 3 and the add row sits at index
        // 3.
        lastItem = mRecyclerViewItems.size
        return mRecyclerViewItems.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == lastItem) ITEM_VIEW_TYPE_MORE else ITEM_VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        // SwitchButton 0.0.3 keeps checkedColor private and has no setter for it.
        SwitchButton::class.java.getDeclaredField("checkedColor").apply { isAccessible = true }.setInt(itemHolder.swButton, Color.parseColor("#$color"))
        if (position == lastItem) {
            itemHolder.swButton.setVisibility(View.GONE)
            itemHolder.tvSoundName.setText(activity.getResources().getString(R.string.str_reminder_add))
        } else {
            // The checked state comes from whether the text is in the enabled list, so two
            // reminders with the same text share one state.
            itemHolder.swButton.setChecked(enableRecyclerViewItems.contains(mRecyclerViewItems[position]))
            itemHolder.swButton.setVisibility(View.VISIBLE)
            itemHolder.tvSoundName.setText(mRecyclerViewItems[position])
        }
        itemHolder.llHabit.setOnClickListener(View.OnClickListener {
            // After all rows are refreshed, the add row reports "Add" with -1 and any other row
            // reports its text and index.
            lastPosition = position
            notifyDataSetChanged()
            if (getItemViewType(lastPosition) == ITEM_VIEW_TYPE_MORE) mAdapterCallback.onMethodCallback(
                    "Add",
                    -1
            ) else mAdapterCallback.onMethodCallback(
                    mRecyclerViewItems[lastPosition],
                    lastPosition
            )
        })
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var llHabit: LinearLayout
        internal var swButton: SwitchButton
        internal var tvSoundName: AppCompatTextView

        init {
            llHabit = itemView.findViewById(R.id.llHabit)
            swButton = itemView.findViewById(R.id.swSwitch)
            tvSoundName = itemView.findViewById(R.id.tvSoundName)
            swButton.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                    if (isChecked) {
                        addEnableListOnly(mRecyclerViewItems[position])
                    } else {
                        removeEnableList(mRecyclerViewItems[position])
                    }
                }

            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var vh: RecyclerView.ViewHolder
        if (viewType == ITEM_VIEW_TYPE_ITEM) {
            val v = mInflater.inflate(R.layout.row_daily_reminder, parent, false)
            vh = ItemViewHolder(v)
        } else {
            val v = mInflater.inflate(R.layout.row_daily_reminder, parent, false)
            vh = ItemViewHolder(v)
        }
        return vh
    }

    internal var activity: Activity
    private var lastItem: Int = 0
    /**
     * Holds the last clicked row index, starting from the constructor's pos.
     */
    private var lastPosition: Int = pos
    internal var color: String

    val allReminderList: ArrayList<String>
        get() = mRecyclerViewItems
    val reminderList: ArrayList<String>
        get() = enableRecyclerViewItems

    interface MyInterface {
        fun onMethodCallback(date: String, pos: Int)
    }

    init {
        activity = act
        mInflater = LayoutInflater.from(act)
        mAdapterCallback = callback
        // A null color throws NullPointerException here. The value is a hex string without "#",
        // which is added when binding.
        this.color = color!!
    }
}
