/*
 * Shows a list of strings as single-choice rows, marking the chosen row with a tinted check-mark
 * glyph. onCreateViewHolder inflates row_sound, and onBindViewHolder shows the glyph only on the
 * row whose index equals lastPosition. A tap moves lastPosition, rebinds every row so the old mark
 * hides, then passes the new index to the MyInterface callback. getSelection reads the same index.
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
import com.ralvotia.habitminder.customui.view.HMTextView

class FrMonthlyReminderAdapter(act: Activity, data: List<String>
                                     , callback: MyInterface,
                                     pos: Int,color: String?,strCheckMark: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private var mRecyclerViewItems: List<String>
    private var lastPosition: Int
    internal lateinit var tf: Typeface
    internal var activity: Activity
    private val mAdapterCallback: MyInterface
    private var mInflater: LayoutInflater?
    internal var color: String
    internal var iconCheckMark: String

    override fun getItemCount(): Int {
        return mRecyclerViewItems.size

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val holderSound = holder as ItemViewHolder


        // INVISIBLE rather than GONE keeps the glyph's space, so labels stay aligned whether or
        // not a row is ticked.
        if (position == lastPosition) {
            holderSound.HMTick.setVisibility(View.VISIBLE)

        } else {
            holderSound.HMTick.setVisibility(View.INVISIBLE)

        }

        holderSound.HMTick.setText(iconCheckMark)

        holderSound.tvSoundName.setText(mRecyclerViewItems.get(position))
        // The color is stored without '#', so "FF0000" becomes "#FF0000"; a value that is not
        // valid hex makes parseColor throw during binding.
        holderSound.HMTick.setTextColor(Color.parseColor("#" + color))


        holderSound.llHabit.setOnClickListener {
            lastPosition = position
            // Rebinding all rows is what clears the tick from the previously selected row.
            notifyDataSetChanged()
            mAdapterCallback.onMethodCallback(lastPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View

        view = mInflater!!.inflate(R.layout.row_sound, parent, false)
        return ItemViewHolder(view)
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var llHabit : LinearLayout
        internal var HMTick : HMTextView
        internal var tvSoundName : AppCompatTextView

        init {
            llHabit = itemView.findViewById<View>(R.id.llHabit) as LinearLayout
            HMTick = itemView.findViewById<View>(R.id.HMTick) as HMTextView
            tvSoundName = itemView.findViewById<View>(R.id.tvSoundName) as AppCompatTextView
        }
    }

    interface MyInterface {
        fun onMethodCallback(pos: Int)
    }

    /**
     * Returns the last tapped index, or the constructor's pos if no row has been tapped.
     */
    fun getSelection() : Int {
        return lastPosition
    }

    init {
        mRecyclerViewItems = data
        lastPosition = pos
        activity = act
        this.mAdapterCallback = callback
        mInflater = LayoutInflater.from(act)
        // A null color or check-mark string fails here with a NullPointerException.
        this.color = color!!
        this.iconCheckMark = strCheckMark!!
    }


}
