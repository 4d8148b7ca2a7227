/*
 * Renders a list of strings as rows where at most one index, lastPosition, shows a check-mark
 * glyph tinted with a hex color. The init block takes the starting index, color and glyph. Each
 * bind compares the row position with lastPosition. A row tap stores the tapped index, rebinds all
 * rows, then reports that index through MyInterface. getSelection exposes the current index to the
 * owner.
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

class FrWeeklyReminderAdapter(act: Activity, data: List<String>, callback: MyInterface, pos: Int,color: String?,strCheckMark: String?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    internal lateinit var tf: Typeface
    /**
     * The -1 start is replaced by pos in init, and a pos outside 0 until the item count leaves
     * every row unticked.
     */
    private var lastPosition = -1
    internal var activity: Activity
    private var mRecyclerViewItems: List<String>
    private val mAdapterCallback: MyInterface

    private var mInflater: LayoutInflater? = null

    internal var color: String
    internal var iconCheckMark: String

    init {
        this.activity = act
        this.mRecyclerViewItems = data
        this.mAdapterCallback = callback
        mInflater = LayoutInflater.from(act)
        lastPosition = pos
        this.color = color!!
        // A null color or glyph string throws NullPointerException here, before any row is bound.
        this.iconCheckMark = strCheckMark!!
    }


    override fun getItemCount(): Int {
        return mRecyclerViewItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderSound = holder as ItemViewHolder

        if (position == lastPosition) {
            holderSound.HMTick.setVisibility(View.VISIBLE)
        } else {
            // INVISIBLE keeps the glyph's width, so labels line up across ticked and unticked
            // rows.
            holderSound.HMTick.setVisibility(View.INVISIBLE)
        }

        holderSound.HMTick.setText(iconCheckMark)

        holderSound.tvSoundName.setText(mRecyclerViewItems.get(position))
        // Expects hex digits without '#', so "00AA00" becomes "#00AA00"; anything parseColor
        // rejects throws during binding.
        holderSound.HMTick.setTextColor(Color.parseColor("#"+color))

        holderSound.llHabit.setOnClickListener {
            lastPosition = position
            // Rebinding every row hides the old tick and shows the new one before the callback
            // runs.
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

        internal var tvSoundName: AppCompatTextView
        internal var HMTick: HMTextView
        internal var llHabit: LinearLayout


        init {

            tvSoundName = itemView.findViewById<View>(R.id.tvSoundName) as AppCompatTextView
            HMTick = itemView.findViewById<View>(R.id.HMTick) as HMTextView
            llHabit = itemView.findViewById<View>(R.id.llHabit) as LinearLayout
        }
    }

    interface MyInterface {
        fun onMethodCallback(pos: Int)
    }

    fun getSelection() : Int {
        return lastPosition
    }


}
