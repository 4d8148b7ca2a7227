/*
 * Shows a searchable grid of icons and returns the one the user taps to the activity that started
 * it. onCreate reads the "color" and "icon" extras, loads the full icon list into icons and hands
 * it to IconsAdapter. Each edit of the search field runs filterIcons, which rebuilds a subset from
 * icons and passes it to the adapter. The adapter calls back into onMethodCallback, which sends
 * the chosen icon back as a RESULT_OK result. Back sends RESULT_CANCELED instead.
 */
package com.ralvotia.habitminder.activity.selection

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
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.viewhelper.GridSpacingItemDecoration
import com.ralvotia.habitminder.model.jsonmodel.IconData
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.adapter.IconsAdapter
import com.ralvotia.habitminder.view.helper.IconItemAnimator
import java.util.Locale

class ChooseIconActivity : BaseActivity(),
    IconsAdapter.MyInterface {
    private var recyclerView: RecyclerView? = null
    private var adapter: IconsAdapter? = null
    /**
     * Hex colour without a leading '#'. It is prefixed with '#' before Color.parseColor.
     */
    private var color: String? = null
    private var icon: String? = null
    private var searchField: AppCompatEditText? = null
    private var closeView: HMTextView? = null
    /**
     * The full list from loadIcons. filterIcons always filters this list, never the adapter's
     * current contents, so shortening a query brings back icons that an earlier, longer query hid.
     */
    private var icons = ArrayList<IconData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_icon)
        if (!Utility.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }


        val app = application as HMApplication

        // Both extras are required in practice: icon!! below throws without "icon", and a missing
        // "color" turns into "#null", which Color.parseColor rejects.
        if (intent.hasExtra("color")) {
            color = intent.getStringExtra("color") as String
        }
        if (intent.hasExtra("icon")) {
            icon = intent.getStringExtra("icon") as String
        }

        recyclerView = findViewById<View>(R.id.rv_icons) as RecyclerView

        icons = getHMApplication().loadIcons()

        closeView = findViewById(R.id.hmtv_close)
        closeView!!.text = getHMApplication().getIconCharByName(getString(R.string.icon_cancel))
        // The colour string is prefixed before parsing; for example "FF8800" becomes "#FF8800",
        // and a value already starting with '#' would become "##..." and fail.
        adapter = IconsAdapter(
            this, this, icon!!,
            Color.parseColor("#$color")
        )

        // Tablets get 8 columns and phones 5, matching the 8 and 5 passed to
        // GridSpacingItemDecoration below. That decoration is picked by size name and density,
        // though, not by isTablet.
        val gridLayoutManager: GridLayoutManager = if (Utility.isTablet(this))
            GridLayoutManager(this, 8)
        else
            GridLayoutManager(
                    this,
                    5
                )

        recyclerView!!.layoutManager = gridLayoutManager
        recyclerView!!.adapter = adapter
        adapter!!.addData(icons)

        searchField = findViewById(R.id.ed_search) as AppCompatEditText

        searchField!!.setTypeface(Utility.typeface(this@ChooseIconActivity, 4))
        // Only onTextChanged does work, so the list is refiltered on every keystroke, including
        // the change made by setText("") in clearSearch.
        searchField!!.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?,start: Int,count: Int,after: Int) {
            }

            override fun onTextChanged(s: CharSequence?,start: Int,before: Int,count: Int) {
                filterIcons("" + s)
            }
        })

        var spacingItemDecoration: GridSpacingItemDecoration

        // Spacing is chosen by the first match: "xlarge" size, then "large", then density of 560
        // or more, otherwise the smallest spacing.
        if (Utility.getSizeName(this) == "xlarge")
            spacingItemDecoration =
                GridSpacingItemDecoration(Utility.getDensityDpi(this, 180), 8)
        else if (Utility.getSizeName(this) == "large")
            spacingItemDecoration =
                GridSpacingItemDecoration(Utility.getDensityDpi(this, 200), 8)
        else if (Utility.getDensity(this)!! >= 560)
            spacingItemDecoration =
                GridSpacingItemDecoration(Utility.getDensityDpi(this, 132), 5)
        else
            spacingItemDecoration =
                GridSpacingItemDecoration(Utility.getDensityDpi(this, 120), 5)
        recyclerView!!.addItemDecoration(spacingItemDecoration)
        recyclerView!!.itemAnimator = IconItemAnimator()
    }

    /**
     * The adapter reports the icon as two strings, and both go back as the "icon" and "icon_name"
     * extras with RESULT_OK.
     */
    override fun onMethodCallback(string: String,iconName: String) {

        var returnIntent = Intent ()
        returnIntent.putExtra("icon", string)
        returnIntent.putExtra("icon_name", iconName)
        setResult(RESULT_OK, returnIntent)
        finish()

        // Called after finish so the closing activity slides down while the one underneath stays
        // put.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * An empty query copies every icon. Any other query keeps icons whose name contains it,
     * ignoring case. Matches are new IconData objects carrying only name and icon, not the
     * originals.
     */
    fun filterIcons(value: String) {

        var filterLst = ArrayList<IconData>()
        if (value == "") {
            filterLst.addAll(icons)
        } else {
            repeat(icons.size)
            {
                val data = IconData()
                data.name = icons[it].name
                data.icon = icons[it].icon
                // Both sides are lowercased, so "RUN" matches a name such as "Running". A null
                // name throws here.
                if (data.name!!.lowercase(Locale.getDefault()).contains(value.lowercase(Locale.getDefault())))
                    filterLst.add(data)
            }
        }

        adapter!!.addData(filterLst)
    }

    /**
     * Clears the field and shows the full list again.
     */
    fun clearSearch(sender: View) {
        hapticPerform(sender)
        searchField!!.setText("")
        filterIcons("")
    }

    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    /**
     * Handles back without calling super. It finishes with RESULT_CANCELED and no data, so the
     * caller keeps its previous icon.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }


    /**
     * The portrait lock is set again on phones after each configuration change. Tablets may rotate
     * freely.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
    }
}
