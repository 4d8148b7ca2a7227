/*
 * Shows IconData glyphs in a RecyclerView, giving the entry whose name equals defaultIcon a
 * highlighted background and drawing every glyph in defaultColor. addData replaces the list and
 * refreshes it. Binding turns each icon string into a single character for the HMTextView. A tap
 * refreshes that row with a payload and, 500 ms later, passes the entry's icon and name back
 * through MyInterface.
 */
package com.ralvotia.habitminder.adapter

import android.app.Activity
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.model.jsonmodel.IconData

class IconsAdapter(act: Activity, callback: IconsAdapter.MyInterface, defaulticon:String, defaultcolor:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(act)
    internal var activity: Activity = act
    private val mAdapterCallback: MyInterface = callback
    /**
     * Compared with IconData.name, not with icon, to choose the highlighted row.
     */
    private var defaultIcon: String = defaulticon
    /**
     * Colour int applied as the text colour of every glyph.
     */
    private var defaultColor: Int = defaultcolor

    private var mRecyclerViewItems: ArrayList<IconData> = ArrayList()

    /**
     * Replaces rather than appends, so an empty list clears the view.
     */
    fun addData(data: ArrayList<IconData>) {
        mRecyclerViewItems.clear()
        mRecyclerViewItems.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.row_icon, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val ourr = holder as ItemViewHolder
        var icon = mRecyclerViewItems[position].icon as String
        var name = mRecyclerViewItems[position].name as String

        // Each bind sets one of the two backgrounds, so a recycled holder cannot keep another
        // row's highlight.
        if(name == defaultIcon){
            ourr.rlIcon.setBackgroundResource(R.drawable.row_bg)
        }else{
            ourr.rlIcon.setBackgroundColor(activity.resources.getColor(R.color.tut_bg))
        }


        // the icon string holds the numeric code of the glyph
        ourr.HMTick.text = (Integer.decode(icon) as Int).toChar().toString()
        // Integer.decode accepts decimal, 0x or # hex, and leading-zero octal, and throws
        // NumberFormatException on anything else.
        ourr.HMTick.setTextColor(defaultColor)
        // The handler keeps the position captured at bind time; the delayed callback runs on the
        // Looper of the thread that creates the Handler.
        ourr.HMTick.setOnClickListener {
            notifyItemChanged(position , "action_like_image_button")
            Handler().postDelayed({
                mAdapterCallback.onMethodCallback(
                    mRecyclerViewItems[position].icon as String, mRecyclerViewItems[position].name as String
                )
            }, 500)
        }
    }



    /**
     * Looks up both views once per inflated row, so binding does not search the view tree again.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var HMTick:HMTextView = itemView.findViewById<View>(R.id.HMTick) as HMTextView
        internal var rlIcon:RelativeLayout = itemView.findViewById<View>(R.id.rl_icon) as RelativeLayout
    }

    override fun getItemCount(): Int {
        return mRecyclerViewItems.size
    }

    /**
     * Receives the tapped entry's icon string first and its name second.
     */
    interface MyInterface {
        fun onMethodCallback(string:String, iconName:String)
    }
}
