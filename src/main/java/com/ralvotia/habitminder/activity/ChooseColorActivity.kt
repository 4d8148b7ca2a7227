/*
 * Lets the user pick a habit color from a two-column grid and sends the choice back to the caller
 * as a "color" string extra with RESULT_OK. onCreate builds the palette from the distinct default
 * colors of every habit item in the bundled JSON asset. It preselects the entry equal to the
 * incoming "color" extra and hands the list and that position to ColorsAdapter. A tap reported
 * through onMethodCallback returns the tapped color at once, while going back returns the
 * adapter's current selection. Non-tablets are locked to portrait.
 */
package com.ralvotia.habitminder.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.adapter.ColorsAdapter
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.VerticalItemGridDecoration
import com.ralvotia.habitminder.model.jsonmodel.HabitData
import com.ralvotia.habitminder.util.HMApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ChooseColorActivity : BaseActivity(), ColorsAdapter.MyInterface {

    private lateinit var HMBack: HMTextView

    private lateinit var rvColors: RecyclerView

    var adapter: ColorsAdapter? = null
    /**
     * Distinct colors in first-seen order; its indices are the adapter positions, so both result
     * paths index straight into it.
     */
    private val colorlist = ArrayList<String>()
    private var color: String? = null
    /**
     * Stays 0 when no color was passed in or it is not in the palette, so the first color is then
     * preselected.
     */
    private var selPos = 0
    private lateinit var iconCheckMark: String

    /**
     * Invoked by the adapter with a grid position; the color at that index becomes the result and
     * the screen closes with the slide-out-bottom animation.
     */
    override fun onMethodCallback(pos: Int) {
        val intent = Intent()
        intent.putExtra("color", colorlist[pos])
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition(
            R.anim.stay,
            R.anim.slide_out_bottom
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_color)

        val context = this
        if (!Utility.isTablet(context)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val app = application as HMApplication

        // Only read when supplied; otherwise color stays null and matches no palette entry.
        if (intent.hasExtra("color")) {
            color = intent.getStringExtra("color") as String
        }

        rvColors = findViewById(R.id.rv_colors)

        HMBack = findViewById(R.id.HMBack)
        HMBack.text = appdata!!.stringIconValue(getString(R.string.icon_back))
        iconCheckMark = appdata!!.stringIconValue(getString(R.string.icon_checkMark))

        /**
         * get habit data from app assets
         */
        val habitData = Gson().fromJson<Any>(
            app.loadJSONFromAsset(),
            object : TypeToken<List<HabitData?>?>() {}.type
        ) as ArrayList<HabitData>

        // Walks every item of every habit group and keeps the first occurrence of each
        // defaultColor, so defaults red, blue, red yield [red, blue].
        for (i in habitData.indices) {
            for (j in habitData[i].items!!.indices) {
                if (!colorlist.contains(habitData[i].items!![j].defaultColor)) {
                    colorlist.add(habitData[i].items!![j].defaultColor!!)
                }
            }
        }

        // The palette holds no duplicates, so at most one index matches and selPos is that index.
        for (i in colorlist.indices){
            if (colorlist[i] == color){
                selPos = i
            }
        }

        adapter = ColorsAdapter(this, colorlist, this, selPos, iconCheckMark)
        val gridLayoutManager = GridLayoutManager(context, 2)
        rvColors.layoutManager = gridLayoutManager
        rvColors.adapter = adapter
        //Item design with device density


        if (Utility.getSizeName(context) == "xlarge") {
            val itemDecoration = VerticalItemGridDecoration(
                Utility.getDensityDpi(context, 92),
                2
            )
            rvColors.addItemDecoration(itemDecoration)
        } else if (Utility.getSizeName(context) == "large") {
            val itemDecoration = VerticalItemGridDecoration(
                Utility.getDensityDpi(context, 100),
                2
            )
            rvColors.addItemDecoration(itemDecoration)
        } else {
            if (Utility.getDensity(context)!! >= 560) {
                val itemDecoration = VerticalItemGridDecoration(
                    Utility.getDensityDpi(context, 76),
                    2
                )
                rvColors.addItemDecoration(itemDecoration)
            } else {
                val itemDecoration = VerticalItemGridDecoration(
                    Utility.getDensityDpi(context, 60),
                    2
                )
                rvColors.addItemDecoration(itemDecoration)
            }
        }
    }

    fun onBackClicked(sender: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // Reuses the launching intent, so its other extras are returned too, with "color"
        // overwritten by the adapter's current selection.
        val intent = intent
        intent.putExtra("color", colorlist[adapter!!.selection])
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition(
            R.anim.stay,
            R.anim.slide_out_bottom
        )
    }

    /**
     * Reapplies the portrait lock on non-tablets after each configuration change, matching the
     * check in onCreate.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
