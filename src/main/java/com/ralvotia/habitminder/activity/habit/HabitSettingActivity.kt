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
import database.HabitModelDb
import utils.AppUtils
import utils.FirstDayHelper
import adapters.HabitListAdapter

/**
 * Lists the user's habits with a Manual / By Name sort toggle and drag-to-reorder. It also opens
 * the create-habit flow, subject to the free-tier limit.
 */
open class HabitSettingActivity : BaseFireStoreActivity() , FrTabLinearLayout.TabClickListener,
    OnStartDragListener {
    private lateinit var app10: HMApplication
    private lateinit var currentHabitLayout: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: HabitListAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    private var iconList: ArrayList<IconData> = ArrayList<IconData>()
    private var forwardIcon = ""

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        // Throws on a null view holder. Callers must pass the row being dragged.
        itemTouchHelper.startDrag(viewHolder!!)
    }

    @SuppressLint("SetTextI18n")
    private fun reloadHabits(isSortByNameAsc: Boolean) {
        // The list is read using the stored sort preference, and the flag is passed to the adapter
        // separately. All callers pass that same stored preference.
        val habitModelDbList: ArrayList<HabitModel> = HabitModelDb.getHabitModels(app10, FirstDayHelper.isSortByName(app10))!!
        adapter.setHabits(habitModelDbList, isSortByNameAsc)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        currentHabitLayout = findViewById(R.id.ll_current_habit)
        val slideTabLayout : FrTabLinearLayout? = findViewById(R.id.sliding_repeat) as FrTabLinearLayout?
        var tabList: ArrayList<String?> = ArrayList<String?>()
        tabList.add(resources.getString(R.string.str_manual))
        tabList.add(resources.getString(R.string.str_byName))
        // Tab index 0 is Manual and 1 is By Name, matching the order the tabs are added below.
        if(FirstDayHelper.isSortByName(app10)){
            slideTabLayout!!.setSelPosition(1)
        }else {
            slideTabLayout!!.setSelPosition(0)
        }
        slideTabLayout.setProgressColor(resources.getColor(R.color.black_button))
        slideTabLayout.frequencyActivity = false
        slideTabLayout.addTabs(tabList)
        slideTabLayout.setTabClickListener(this)


        recyclerView = findViewById(R.id.recyclerview)
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager

        adapter = HabitListAdapter(app10, this, this,forwardIcon)
        recyclerView.adapter = adapter

        //attach item touch helper to recycler view
        val callback = HabitItemTouchCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(recyclerView)

        findViewById<LinearLayout>(R.id.ll_main).setOnClickListener {
            hapticPerform(it)
            // Same limit as the create screen: 3 habits for non-premium users.
            if(!FirstDayHelper.isPremium(HMApplication.getInstance()) && (HMApplication.getInstance().dbManager.habitCount >= 3)){
                startActivity(Intent(this, PremiumAPPActivity::class.java))
            }else {
                val intent = Intent(this, CreateHabitActivity::class.java)
                intent.putExtra("from", "main")
                // Request code 111 is checked in onActivityResult, which reloads and syncs
                // whatever the result code is.
                startActivityForResult(intent, 111)
            }
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
    }

    override fun onTabClick(tab: String, textView: AppCompatTextView) {
        hapticPerform(textView)
        AppUtils.setHabitsChanged(true)
        // Any tab other than Manual turns on sort by name. The preference is saved before the
        // reload reads it.
        FirstDayHelper.setSortByName(app10, !tab.equals(this.resources.getString(R.string.str_manual)))
        reloadHabits(FirstDayHelper.isSortByName(app10))
        app10.onDataChanged()
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode === 111) {
            reloadHabits(FirstDayHelper.isSortByName(app10))
            startGoogleSync()
        }
    }

    fun onBackClicked(sender: View) {
        hapticPerform(sender)
        onBackPressed()
    }

    /**
     * refreshHabits is static, so it is shared across instances. It is not cleared here and stays
     * true for later back presses.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (refreshHabits) {
            AppUtils.setHabitsChanged(true)
            startGoogleSync()
        }
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    companion object {
        /**
         * Lives in the companion so it can be set through setRefreshFlag without an instance of
         * this activity.
         */
        private var refreshHabits = false

        fun setRefreshFlag(refresh: Boolean) {
            refreshHabits = refresh
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!AppUtils.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_settings_new)
        if (!AppUtils.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Must be set before setupViews and reloadHabits, which both use app10.
        app10 = applicationContext as HMApplication

        var scrollView : NestedScrollView? = findViewById(R.id.scrollview)
        scrollView!!.smoothScrollTo(0,0)
        // Must be set before setupViews, because the adapter receives the icon string when it is
        // constructed.
        forwardIcon = app10.getIconCharByName(getString(R.string.icon_forward))
        setupViews()
        reloadHabits(FirstDayHelper.isSortByName(app10))

    }
}
