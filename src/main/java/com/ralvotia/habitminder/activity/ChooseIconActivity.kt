/*
 * Shows a searchable grid of icons and returns the one the user taps to the screen that started
 * it. onCreate reads the "icon" and "color" extras and loads the full icon list into iconlist. It
 * then builds the adapter and sizes the grid's columns and spacing by device type, screen size and
 * density. Each edit of the search field runs searchIcon, which hands the adapter a filtered copy
 * while iconlist stays complete. A tap arrives through onMethodCallback and returns the icon with
 * RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.ralvotia.habitminder.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.adapter.IconsAdapter
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.VerticalItemGridDecoration
import com.ralvotia.habitminder.model.jsonmodel.Icon
import com.ralvotia.habitminder.model.jsonmodel.IconData
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.view.helper.IconItemAnimator

import java.util.Locale

class ChooseIconActivity : BaseActivity(), IconsAdapter.MyInterface {
    var adapter: IconsAdapter? = null

    private var rvIcons: RecyclerView? = null
    private var HMBack: HMTextView? = null
    var edSearch: AppCompatEditText? = null
    private var hmtv_close: HMTextView? = null
    private var custresp: Icon? = null
    /**
     * Full, unfiltered icon list; every search filters from this rather than from what the adapter
     * currently shows.
     */
    private var iconlist = ArrayList<IconData>()
    private var icon: String? = null
    private var color: String? = null

    /**
     * Selection callback: the caller gets the icon string in extra "icon" and its name in
     * "icon_name", and the screen closes by sliding down.
     */
    override fun onMethodCallback(string: String, iconName: String) {
        val intent = Intent()
        intent.putExtra("icon", string)
        intent.putExtra("icon_name", iconName)
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_icon)
        val context: Context = this
        // Phones are locked to portrait; tablets keep free rotation, and onConfigurationChanged
        // reapplies the same rule.
        if (!Utility.isTablet(context)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val application = this.application as HMApplication

        if (intent.hasExtra("color")) {
            this.color = intent.getStringExtra("color") as String
        }

        if (intent.hasExtra("icon")) {
            this.icon = intent.getStringExtra("icon") as String
        }
        rvIcons = findViewById<View>(R.id.rv_icons) as RecyclerView
        iconlist = appdata!!.loadIconDataGlobally()
        HMBack = findViewById(R.id.HMBack)
        hmtv_close = findViewById(R.id.hmtv_close)

        HMBack!!.text = appdata!!.stringIconValue(getString(R.string.icon_back))
        hmtv_close!!.text = (appdata!!.stringIconValue(getString(R.string.icon_cancel)))


        // Requires both extras: icon!! throws without "icon", and "color" must be hex digits
        // without the '#', so "FF8800" becomes "#FF8800" for Color.parseColor.
        adapter = IconsAdapter(
            this@ChooseIconActivity,
            this@ChooseIconActivity,
            this@ChooseIconActivity.icon!!,
            Color.parseColor("#" + this@ChooseIconActivity.color)
        )

        // Tablets show 8 icons per row, phones 5
        val manager = if (!Utility.isTablet(context)) {
            GridLayoutManager(context, 5)
        } else {
            GridLayoutManager(context, 8)
        }
        rvIcons!!.layoutManager = manager

        rvIcons!!.adapter = adapter
        // The grid starts with every icon shown.
        adapter!!.addData(iconlist)

        edSearch = findViewById<AppCompatEditText>(R.id.ed_search)

        edSearch!!.setTypeface(Utility.typeface(context, 4))

        edSearch!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke refilters; clearing the text passes "" and restores the full
                // list.
                searchIcon("" + s)
            }
        })

        // Item spacing depends on the screen size bucket, and on normal and small screens on
        // whether density is at least 560.
        if (Utility.getSizeName(context).equals("xlarge")) {
            val itemDecoration = VerticalItemGridDecoration(Utility.getDensityDpi(context, 180), 8)
            rvIcons!!.addItemDecoration(itemDecoration!!)
        } else if (Utility.getSizeName(context).equals("large")) {
            val itemDecoration = VerticalItemGridDecoration(Utility.getDensityDpi(context, 200), 8)
            rvIcons!!.addItemDecoration(itemDecoration!!)
        } else {
            val dens = Utility.getDensity(context)
            if (dens!! >= 560) {

                val itemDecoration =
                    VerticalItemGridDecoration(Utility.getDensityDpi(context, 132), 5)
                rvIcons!!.addItemDecoration(itemDecoration!!)
            } else {
                val itemDecoration =
                    VerticalItemGridDecoration(Utility.getDensityDpi(context, 120), 5)
                rvIcons!!.addItemDecoration(itemDecoration!!)
            }
        }

        rvIcons!!.itemAnimator = IconItemAnimator()
    }

    /**
     * Case-insensitive substring match on each icon's name under the default locale, so "run"
     * matches both "Running" and "Morning Run". Matches are copied into fresh IconData objects
     * holding only name and icon. An icon whose name is null makes the comparison throw.
     */
    fun searchIcon(value: String) {
        val list = ArrayList<IconData>()

        if (value == "") {
            list.addAll(iconlist)
        } else {
            for (i in 0 until iconlist.size) {
                val iconData = IconData()
                iconData.name = iconlist[i].name
                iconData.icon = iconlist[i].icon
                if (iconData.name!!.lowercase(Locale.getDefault())
                        .contains(value.lowercase(Locale.getDefault()))
                ) {
                    list.add(iconData)

                }

            }
        }
        adapter!!.addData(list)
    }

    /**
     * Empties the search field and shows the whole list again.
     */
    fun clearSearch(sender: View) {
        edSearch!!.setText("")
        searchIcon("")
    }

    fun onBackClicked(sender: View) {
        onBackPressed()

    }

    /**
     * Leaving by back or the back control returns RESULT_CANCELED with no extras.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Rotation can still reach this callback, so the portrait lock on phones is set again.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
