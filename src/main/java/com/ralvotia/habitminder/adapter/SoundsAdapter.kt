/*
 * Lists sound names, puts a check-mark icon beside the one matching the current sound, and lets
 * the user pick another. Each bind passes the row's name and the stored sound through
 * Utility.soundOthertoDefulLan and compares the results. A tap stores the tapped name as the new
 * sound, records its index, redraws every row so the mark moves, then reports the name through
 * MyInterface. The mark's glyph and color come from the constructor and are the same on every row.
 */
package com.ralvotia.habitminder.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.utils.Utility

class SoundsAdapter(act: Activity, data: List<String>, callback: MyInterface, sound: String, color: String?, iconCheckmark: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mRecyclerViewItems = data
    private val mAdapterCallback: MyInterface
    internal var activity: Activity
    private var mInflater: LayoutInflater
    private var sound=""
    internal var color=""
    internal var iconCheckMark = ""
    /**
     * Index of the last tapped row; it stays -1 until a tap, so getSelection returns -1 when the
     * user has not picked anything in this adapter.
     */
    private var lastPosition = -1

    /**
     * [SoundsAdapter] constructor
     */
    init {
        activity = act
        mRecyclerViewItems=data
        mAdapterCallback = callback
        mInflater = LayoutInflater.from(act)
        this.sound = sound
        // Both color and iconCheckmark must be non-null; a null for either throws a
        // NullPointerException while the adapter is being built.
        this.color=color!!
        iconCheckMark=iconCheckmark!!
    }

    override fun getItemCount(): Int {
        return this.mRecyclerViewItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).apply {
            Utility.soundOthertoDefulLan(mRecyclerViewItems.get(position))
            // Both sides go through the same Utility call, so the match is made on its results and
            // not on the raw strings.
            if(Utility.soundOthertoDefulLan(mRecyclerViewItems.get(position)).equals(Utility.soundOthertoDefulLan(sound))){
                HMTick.visibility = View.VISIBLE
            }else{
                HMTick.visibility = View.INVISIBLE
            }
            HMTick.setText(iconCheckMark)
            tvSoundName.setText(mRecyclerViewItems[position])
            // color is hex without the leading hash, so "FF0000" becomes "#FF0000"; a string
            // Color.parseColor rejects throws while the row is bound.
            HMTick.setTextColor(Color.parseColor("#"+color))
            llHabit.setOnClickListener {
                lastPosition = position
                sound = mRecyclerViewItems[lastPosition]
                // Rebinding all rows reruns the comparison above against the new sound, hiding the
                // old mark and showing the new one before the caller is told.
                notifyDataSetChanged()
                mAdapterCallback.onMethodCallback(sound)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.row_sound, parent, false)
        return ItemViewHolder(view)
    }

    fun getSelection(): Int {
        return lastPosition
    }

    interface MyInterface {
        fun onMethodCallback(soundData: String)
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
