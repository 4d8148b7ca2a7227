/*
 * Lets the user pick one color from the distinct default colors of the bundled habits, shown in a
 * two-column grid, and hands the choice back to the caller as a "color" extra. onCreate reads the
 * incoming "color" extra, builds the color list from the habits JSON and passes the index of the
 * incoming color to the adapter as the preselected item. The activity registers itself as the
 * adapter's callback, so onMethodCallback returns the color at the reported position with
 * RESULT_OK. Back also returns RESULT_OK, but with the adapter's current selection instead.
 */
package com.ralvotia.habitminder.activity.selection

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.helper.viewhelper.GridSpacingItemDecoration
import com.ralvotia.habitminder.model.jsonmodel.HabitData
import com.ralvotia.habitminder.util.HMApplication
import com.google.gson.Gson

import com.ralvotia.habitminder.helper.utils.Utility

import com.google.gson.reflect.TypeToken

import com.ralvotia.habitminder.adapter.ColorsAdapter

class ChooseColorActivity : BaseActivity(), ColorsAdapter.MyInterface {
    private var selectedColor: String? = null
    /**
     * Stays 0 when no "color" extra arrived or it matches no listed color, so the first color is
     * preselected.
     */
    private var selectedIndex = 0
    private var colorAdapter: ColorsAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Distinct colors in first-seen order; a position in this list is what the adapter and
     * onMethodCallback use as an index.
     */
    private val colors = ArrayList<String>()
    private var checkMarkIcon: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_choose_color)

        // Phones are held in portrait; onConfigurationChanged repeats this after every
        // configuration change.
        if(!Utility.isTablet(this)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val habitApplication: HMApplication = application as HMApplication

        if (intent.hasExtra("color")) {

            selectedColor = intent.getStringExtra("color") as String
        }

        recyclerView = findViewById(R.id.rv_colors) as RecyclerView

        checkMarkIcon = getHMApplication().getIconCharByName(getString(R.string.icon_checkMark))

        val jsonHabits: String = habitApplication.readHabitsJson()
        val type = object : TypeToken<List<HabitData?>?>() {}.type
        val habitsList = Gson().fromJson<Any>(jsonHabits, type) as ArrayList<HabitData>

        // Collect every distinct default color of the bundled habits
        for (a in habitsList.indices) {
            // The !! on items and defaultColor throw if a habit in the JSON lacks either, so every
            // entry must carry both.
            for (b in habitsList[a].items!!.indices) {
                // Example: habits whose default colors are A, B, A in order give colors = [A, B].
                if (!colors.contains(habitsList[a].items!![b].defaultColor)) {
                    colors.add(habitsList[a].items!![b].defaultColor!!)
                }
            }
        }
        // The colors are distinct, so at most one index matches; a null selectedColor matches
        // none.
        for (i in colors.indices) {
            if (colors[i].equals(selectedColor)) {
                selectedIndex = i
            }
        }

        colorAdapter = ColorsAdapter(this, colors, this, selectedIndex, checkMarkIcon)
        // The grid has two columns, and each spacing decoration below is also built for 2 columns,
        // so the two must change together.
        val mLayoutManager = GridLayoutManager(this, 2)

        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.adapter = colorAdapter

        // Grid spacing depends on the screen size
        val decoration: RecyclerView.ItemDecoration
        // The screen-size bucket is tested first (xlarge, then large); only smaller screens fall
        // through to the pixel-density test.
        decoration = if (Utility.getSizeName(this).equals("xlarge")) {
            GridSpacingItemDecoration(Utility.getDensityDpi(this, 92), 2)
        } else if (Utility.getSizeName(this).equals("large")) {
            GridSpacingItemDecoration(Utility.getDensityDpi(this, 100), 2)
        } else {
            val density = Utility.getDensity(this)!!
            if (density >= DisplayMetrics.DENSITY_560) {
                GridSpacingItemDecoration(Utility.getDensityDpi(this, 76), 2)
            } else {
                GridSpacingItemDecoration(Utility.getDensityDpi(this, 60), 2)
            }
        }
        recyclerView!!.addItemDecoration(decoration)
    }

    override fun onMethodCallback(position: Int) {

        val selectedIntent = Intent()
        // position indexes colors, the same list the adapter was built from.
        selectedIntent.putExtra("color", colors[position])
        setResult(RESULT_OK, selectedIntent)
        finish()

        // Called after finish() so the closing activity slides out toward the bottom.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    override fun onBackPressed() {
        val dIntent = intent

        // Back does not cancel: the adapter's current selection goes into the launching intent
        // under "color". colorAdapter!! requires onCreate to have run.
        dIntent.putExtra("color", colors[colorAdapter!!.getSelection()])
        setResult(RESULT_OK, intent)
        finish()

        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if(!Utility.isTablet(this)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

}
