/*
 * Shows the user's habits in a list they can reorder, lets them switch between manual and by-name
 * ordering, and opens habit creation. onCreate sets the back and forward icons, builds the tab
 * strip and RecyclerView in loadUI, and then fills the adapter through bindHabitData using the
 * stored ordering preference. A tab click writes the new preference and rebinds from the database.
 * Drag starts reach the shared ItemTouchHelper through requestDrag. Leaving the screen starts a
 * Firestore sync when the companion flag isHabitOrderUpdate is set, and returning from habit
 * creation always rebinds and syncs.
 */
package com.ralvotia.habitminder.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.adapter.HabitEditAdapter
import com.ralvotia.habitminder.customui.view.FrTabLinearLayout
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.ItemMoveCallback
import com.ralvotia.habitminder.helper.viewhelper.StartDragListener
import com.ralvotia.habitminder.model.jsonmodel.IconData
import com.ralvotia.habitminder.util.HMApplication

/**
 * Habit List Edit Screen
 */
class HabitSettingActivity : BaseFireStoreActivity(), FrTabLinearLayout.TabClickListener, StartDragListener {
    private lateinit var app: HMApplication
    /**
     * Holds the resolved forward icon string, which loadUI hands to the adapter, so it must be set
     * before loadUI runs.
     */
    var iconForward = ""
    private lateinit var hmtv_back: HMTextView
    private var iconlist: ArrayList<IconData> = ArrayList()
    private lateinit var llHabitContainer: LinearLayout
    private lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView
    private lateinit var adapter: HabitEditAdapter
    /**
     * Created in loadUI and used by requestDrag, so a drag requested before loadUI would hit an
     * uninitialized lateinit.
     */
    private lateinit var touchHelper: ItemTouchHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_settings_new)
        // Phones are locked to portrait, and tablets keep free rotation; onConfigurationChanged
        // applies the same rule again.
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        app = applicationContext as HMApplication
        val scrollview = findViewById<NestedScrollView>(R.id.scrollview)
        scrollview.smoothScrollTo(0, 0)

        // setting the back button from left arrow
        hmtv_back = findViewById(R.id.hmtv_back)
        hmtv_back.setText(app.stringIconValue(getString(R.string.icon_back)))
        // This runs before loadUI because the adapter built there receives iconForward; if the
        // order were swapped, the adapter would get an empty string.
        iconForward = app.stringIconValue(getString(R.string.icon_forward))
        loadUI()

        // bind the data
        bindHabitData(PrefrenceHelper.getHabitOrderByName(app))
    }


    /**
     * custom UI for sliding of habit list according to order/name or other
     */
    private fun loadUI() {
        llHabitContainer = findViewById(R.id.ll_current_habit)
        val slidingRepeat = findViewById<FrTabLinearLayout>(R.id.sliding_repeat)
        val arr = ArrayList<String>()
        arr.add(resources.getString(R.string.str_manual))
        arr.add(resources.getString(R.string.str_byName))
        // The tab index follows the order of arr: 0 is manual and 1 is by name, so a stored
        // by-name preference preselects the second tab.
        if (PrefrenceHelper.getHabitOrderByName(app)) {
            slidingRepeat.setSelPosition(1)
        } else {
            slidingRepeat.setSelPosition(0)
        }

        slidingRepeat.setProgressColor(resources.getColor(R.color.black_button))
        slidingRepeat.setFrequencyActivity(false)
        slidingRepeat.populateTab(arr)
        slidingRepeat.setTabClickListener(this)

        recyclerView = findViewById(R.id.recyclerview)
        val mLayoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL, false
        )
        recyclerView.layoutManager = mLayoutManager
        adapter = HabitEditAdapter(app, this, this, iconForward)
        recyclerView.adapter = adapter
        // ItemMoveCallback wraps the adapter so that the move gestures the touch helper detects
        // are passed to it.
        val callback = ItemMoveCallback(adapter)
        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView)

        val llAddNewContainer = findViewById<LinearLayout>(R.id.ll_main)
        llAddNewContainer.setOnClickListener {
            // Users who have not purchased are capped: with habitCount 3 or more they see
            // PremiumAPPActivity, and the return skips the creation screen. With 2 habits they go
            // straight to CreateHabitActivity. Purchased users always reach creation.
            if (!PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())) {
                if (HMApplication.getInstance().dbManager.habitCount >= 3) {
                    val mIntent = Intent(this@HabitSettingActivity, PremiumAPPActivity::class.java)
                    startActivity(mIntent)
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    return@setOnClickListener
                }
            }
            val mIntent = Intent(this@HabitSettingActivity, CreateHabitActivity::class.java)
            mIntent.putExtra("from", "main")
            // Request code 111 is the value that onActivityResult matches in order to rebind and
            // sync.
            startActivityForResult(mIntent, 111)
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
    }

    /**
     * method to add the habit list according to the sort order
     * @param isSortedByName
     */
    private fun bindHabitData(isSortedByName: Boolean) {
        // get the habitList from db
        val habitList = FetchRecords.getHabitListByOrder(app, PrefrenceHelper.getHabitOrderByName(app))
        // bind the data to adapter
        adapter.addAll(habitList!!, isSortedByName)
    }

    override fun requestDrag(viewHolder: RecyclerView.ViewHolder?) {
        // The view holder is force-unwrapped, so a null argument throws instead of being ignored.
        touchHelper.startDrag(viewHolder!!)
    }

    /**
     * on back button clicked
     * @param sender
     */
    fun onBackClicked(sender: View) {
        onBackPressed()
    }

    /**
     * onBackPressed method to check if the current habit order is updated then need to make a sync call at firebase
     */
    override fun onBackPressed() {
        // The sync and sorting flag run after the superclass has started finishing the activity.
        super.onBackPressed()
        // The flag is only read here. Without it set, leaving the screen triggers no sync even if
        // the list was shown in a different order.
        if (isHabitOrderUpdate) {
            Utility.setSortingHabit(true)
            startFireStoreSyncs()
        }
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }


    /**
     * tab click listener for habit list according to order or name of the habit
     * @param tab
     */
    override fun tabClicked(tab: String) {
        // Marked on every tab click, including a click on the tab that is already selected.
        Utility.setSortingHabit(true)
        // The tab is matched by its label text, so any label other than the manual string falls
        // into the by-name branch.
        if (tab.equals(resources.getString(R.string.str_manual))) {
            PrefrenceHelper.setHabitOrderByName(app, false)
            bindHabitData(PrefrenceHelper.getHabitOrderByName(app))
        } else {
            PrefrenceHelper.setHabitOrderByName(app, true)
            bindHabitData(PrefrenceHelper.getHabitOrderByName(app))
        }

        app.sendPrefrenceToWear()
    }

    /**
     * on activity result to get the result from Create Habit Activity.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so the list reloads and a sync starts even when habit
        // creation was cancelled.
        if (requestCode == 111) {
            bindHabitData(PrefrenceHelper.getHabitOrderByName(app))
            startFireStoreSyncs()
        }
    }

    /**
     * on configuration changed to change the behaviour of the orientation.
     * @param newConfig
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    companion object {
        /**
         * Kept in the companion object, so it is shared across instances and outlives recreation
         * of this activity; this class only reads it.
         */
        var isHabitOrderUpdate = false
    }
}
