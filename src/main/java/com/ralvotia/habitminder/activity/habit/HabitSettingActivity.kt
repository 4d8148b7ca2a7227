/*
 * Lists stored habits for dragging into a new order, or for switching between manual and by-name
 * sorting, and opens CreateHabitActivity to add one. The sort choice lives in PrefrenceHelper. The
 * tab row's starting selection is read from it, onTabClick writes it, and reloadHabits reads it to
 * fetch rows through FetchRecords and hand them to HabitEditAdapter. ItemTouchHelper, built on
 * HabitItemTouchCallback around the adapter, runs the drags that onStartDrag begins. Returning
 * from the creation screen, or going back while the companion flag refreshHabits is set, starts a
 * Google sync.
 */
package com.ralvotia.habitminder.activity.habit

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseFireStoreActivity
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.customui.view.FrTabLinearLayout
import com.ralvotia.habitminder.helper.viewhelper.HabitItemTouchCallback
import com.ralvotia.habitminder.helper.viewhelper.OnStartDragListener
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.jsonmodel.IconData
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.adapter.HabitEditAdapter

open class HabitSettingActivity : BaseFireStoreActivity() , FrTabLinearLayout.TabClickListener,
    OnStartDragListener {
    /**
     * Set in onCreate; it must be ready before setupViews and reloadHabits use it.
     */
    private lateinit var app10: HMApplication
    private lateinit var currentHabitLayout: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: HabitEditAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    private var iconList: ArrayList<IconData> = ArrayList<IconData>()
    /**
     * Passed to the adapter, so it must be loaded before setupViews builds the adapter.
     */
    private var forwardIcon = ""

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        // Needs a non-null holder.
        itemTouchHelper.startDrag(viewHolder!!)
    }

    @SuppressLint("SetTextI18n")
    private fun reloadHabits(isSortByNameAsc: Boolean) {
        // Fetch order comes from the preference, while the flag goes to the adapter; every caller
        // passes that same preference value.
        val habitModelDbList: ArrayList<HabitModel> = FetchRecords.getHabitListByOrder(app10, PrefrenceHelper.getHabitOrderByName(app10))
        adapter.addAll(habitModelDbList, isSortByNameAsc)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        currentHabitLayout = findViewById(R.id.ll_current_habit)
        val slideTabLayout : FrTabLinearLayout? = findViewById(R.id.sliding_repeat) as FrTabLinearLayout?
        var tabList: ArrayList<String?> = ArrayList<String?>()
        tabList.add(resources.getString(R.string.str_manual))
        tabList.add(resources.getString(R.string.str_byName))
        // Index 1 is the by-name tab and index 0 is manual, matching the order of tabList.
        if(PrefrenceHelper.getHabitOrderByName(app10)){
            slideTabLayout!!.selPosition = 1
        }else {
            slideTabLayout!!.selPosition = 0
        }
        slideTabLayout.progressColor = resources.getColor(R.color.black_button)
        slideTabLayout.frequencyActivity = false
        slideTabLayout.addTabs(tabList)
        slideTabLayout.tabClickListener = this


        recyclerView = findViewById(R.id.recyclerview)
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager

        adapter = HabitEditAdapter(app10, this, this,forwardIcon)
        recyclerView.adapter = adapter

        //attach item touch helper to recycler view
        val callback = HabitItemTouchCallback(adapter)
        // What dragging and swiping do is defined by the callback.
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(recyclerView)

        findViewById<LinearLayout>(R.id.ll_main).setOnClickListener {
            hapticPerform(it)
            // Same gate as the creation screen: unpaid with three or more habits opens the premium
            // screen.
            if(!PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance()) && (HMApplication.getInstance().dbManager.habitCount >= 3)){
                startActivity(Intent(this, PremiumAPPActivity::class.java))
            }else {
                val intent = Intent(this, CreateHabitActivity::class.java)
                intent.putExtra("from", "main")
                // Request code 111 is matched in onActivityResult whatever the result code.
                startActivityForResult(intent, 111)
            }
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
    }

    override fun onTabClick(tab: String, textView: AppCompatTextView) {
        hapticPerform(textView)
        Utility.setSortingHabit(true)
        // Any tab other than the manual label saves by-name order as true.
        PrefrenceHelper.setHabitOrderByName(app10, !tab.equals(this.resources.getString(R.string.str_manual)))
        reloadHabits(PrefrenceHelper.getHabitOrderByName(app10))
        app10.onDataChanged()
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads and syncs even when creation was cancelled.
        if (requestCode === 111) {
            reloadHabits(PrefrenceHelper.getHabitOrderByName(app10))
            startGoogleSync()
        }
    }

    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    override fun onBackPressed() {
        // super finishes the activity first; the sync and transition below still run afterwards.
        super.onBackPressed()
        if (refreshHabits) {
            Utility.setSortingHabit(true)
            startGoogleSync()
        }
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    companion object {
        /**
         * Shared by every instance in the process; set through setRefreshFlag and not cleared
         * here.
         */
        private var refreshHabits = false

        fun setRefreshFlag(refresh: Boolean) {
            refreshHabits = refresh
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_settings_new)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Assumes the application class is HMApplication.
        app10 = applicationContext as HMApplication

        var scrollView : NestedScrollView? = findViewById(R.id.scrollview)
        scrollView!!.smoothScrollTo(0,0)
        // Loaded before setupViews, which passes it to the adapter.
        forwardIcon = app10.getIconCharByName(getString(R.string.icon_forward))
        setupViews()
        // First fill, run after setupViews has created the adapter.
        reloadHabits(PrefrenceHelper.getHabitOrderByName(app10))

    }
}
