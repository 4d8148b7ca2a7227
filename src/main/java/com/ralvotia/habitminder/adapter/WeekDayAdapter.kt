/*
 * Lists day names with a check mark on the selected one; the selection is held 1-based while rows
 * are indexed from 0. Each bind shows the mark only on the row at selPosition minus one. A tap
 * reads the row index back from the row's tag, stores it plus one, reports that value through
 * MyInterface and redraws all rows so the mark moves.
 */
package com.ralvotia.habitminder.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HMTextView

class WeekDayAdapter(act: Activity, data: List<String>, callback: MyInterface, selPosition: Int, ic: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mRecyclerViewItems = data
    private val mAdapterCallback: MyInterface
    internal var activity: Activity
    private var mInflater: LayoutInflater
    /**
     * 1-based: 3 marks the row at index 2, while 0, -1 or anything past the list size marks no
     * row.
     */
    private var selPosition=-1
    var iconCheckMark : String? = null

    /**
     * [WeekDayAdapter] constructor
     */
    init {
        activity = act
        mRecyclerViewItems=data
        mAdapterCallback = callback
        mInflater = LayoutInflater.from(act)
        this.selPosition = selPosition
        this.iconCheckMark=ic
    }

    override fun getItemCount(): Int {
        return this.mRecyclerViewItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).apply {

            if ((position== selPosition-1)){
                HMTick.visibility=View.VISIBLE
                // Only the marked row gets a color set; hidden marks keep whatever color the view
                // already had.
                HMTick.setTextColor(activity.resources.getColor(R.color.text_heading_color))
            }else{
                HMTick.visibility=View.INVISIBLE
            }
            HMTick.setText(iconCheckMark)
            tvSoundName.setText(mRecyclerViewItems[position])
            // The index is stored as text on the row so the click handler can read it back.
            llHabit.setTag(""+position)
            llHabit.setOnClickListener {
                // Tag "2" gives selPosition 3, which is the value the callback receives.
                selPosition = (it.tag.toString()).toInt() + 1
                mAdapterCallback.onMethodCallback(selPosition)
                notifyDataSetChanged()
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.row_sound, parent, false)
        return ItemViewHolder(view)
    }

    interface MyInterface {
        fun onMethodCallback(pos: Int)
    }
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvSoundName: AppCompatTextView
        internal var HMTick: HMTextView
        internal var llHabit: LinearLayout

        init {
            tvSoundName = itemView.findViewById(R.id.tvSoundName)
            HMTick = itemView.findViewById(R.id.HMTick)
            llHabit = itemView.findViewById(R.id.llHabit)
        }
    }
}
