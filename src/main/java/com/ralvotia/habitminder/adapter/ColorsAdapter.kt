/*
 * Shows a list of hex colour strings as tinted swatches and lets the user pick one, marked by a
 * check-mark text. The selected index starts from the constructor's pos and changes only when a
 * swatch is clicked. getSelection reads it back, and each click redraws every row before reporting
 * the new index through MyInterface.
 */
package com.ralvotia.habitminder.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HMTextView

import java.util.ArrayList

class ColorsAdapter(act: Activity, data: ArrayList<String>, callback: MyInterface, pos: Int, ic: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mRecyclerViewItems: ArrayList<String>
    private val mInflater: LayoutInflater
    private val mAdapterCallback: MyInterface
    internal lateinit var tf: Typeface

    interface MyInterface {
        fun onMethodCallback(pos: Int)
    }

    override fun getItemCount(): Int {
        return mRecyclerViewItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        val color = mRecyclerViewItems[position]
        val bgShape = itemHolder.rlColorBG.background
        (bgShape.mutate().current as GradientDrawable).setColor(Color.parseColor("#$color"))
        itemHolder.HMTick.text = iconCheckMark
        // Only the row whose index equals lastPosition shows the tick; INVISIBLE rather than GONE
        // keeps the tick's space in every row.
        if (position == lastPosition) itemHolder.HMTick.visibility =
            View.VISIBLE else itemHolder.HMTick.visibility = View.INVISIBLE
        itemHolder.rlColorBG.setOnClickListener {
            // The position captured at bind time is stored, and the full refresh moves the tick
            // before the callback runs.
            lastPosition = position
            notifyDataSetChanged()
            mAdapterCallback.onMethodCallback(lastPosition)
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var rlColorBG: RelativeLayout
        internal var HMTick: HMTextView

        init {
            rlColorBG = itemView.findViewById(R.id.rlColorBG)
            HMTick = itemView.findViewById(R.id.HMTick)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = mInflater.inflate(R.layout.row_color, parent, false)
        return ItemViewHolder(v)
    }

    internal var activity: Activity
    private var lastPosition: Int
    var iconCheckMark: String

    fun getSelection(): Int {
        return lastPosition
    }

    init {
        activity = act
        lastPosition = pos
        // A null ic becomes the text "null" through toString().
        iconCheckMark = ic.toString()
        mRecyclerViewItems = data
        mInflater = LayoutInflater.from(act)
        mAdapterCallback = callback
    }
}
