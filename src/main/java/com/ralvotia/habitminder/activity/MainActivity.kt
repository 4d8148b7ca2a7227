/*
 * Runs the app's main screen: a bottom navigation bar drives a pager of three tab fragments (home,
 * statistics, settings), and a fourth bar item opens habit creation instead of a page. The chosen
 * bar item is stored through Utility as a navigation position; selection, selectDate and
 * onActivityResult all read it, and it uses the bar's menu index, so settings is position 3 but
 * pager page 2. onCreate loads the application's icons and maps, schedules reminders, opens a
 * habit detail when launched with a "uniqueid" extra, and starts the lock manager, rating helper
 * and health sync. Sync callbacks later refresh the shown fragment, and lock preferences decide
 * between the main layout, the lock layout and a biometric screen on resume.
 */
package com.ralvotia.habitminder.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.habit.CreateHabitActivity
import com.ralvotia.habitminder.activity.habit.HabitHydrateDetailActivity
import com.ralvotia.habitminder.activity.habit.HabitMeditateDetailActivity
import com.ralvotia.habitminder.activity.habit.HabitWalkDetailActivity
import com.ralvotia.habitminder.activity.habit.HabitWeighInDetailActivity
import com.ralvotia.habitminder.activity.habit.HabitYesNoDetailActivity
import com.ralvotia.habitminder.adapter.ViewPagerAdapter
import com.ralvotia.habitminder.customui.view.CustomViewPager
import com.ralvotia.habitminder.fragment.homefragment.HomeFragment
import com.ralvotia.habitminder.fragment.homefragment.StatisticsFragment
import com.ralvotia.habitminder.fragment.homefragment.SettingsFragment
import com.ralvotia.habitminder.helper.ActivityActions
import com.ralvotia.habitminder.helper.AppRatingHelper
import com.ralvotia.habitminder.helper.LockManager
import com.ralvotia.habitminder.helper.LockManager.Callback
import com.ralvotia.habitminder.helper.notification.ReminderManager
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.BottomNavigationViewHelper
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import healthconnect.SyncCallback
import healthconnect.SyncStarter
import healthconnect.SyncTypes

class MainActivity : BaseFireStoreActivity(), SyncCallback, SyncTypes.Listener {

    /**
     * Nullable until onCreate finds it; later code dereferences it with !!, so it must not be used
     * before then.
     */
    private var viewPager: CustomViewPager? = null
    private lateinit var bottomNavigation: BottomNavigationView
    /**
     * The application object cast once in onCreate; readable from outside, but only this class
     * sets it.
     */
    var habitApp: HMApplication? = null
        private set
    private var container: RelativeLayout? = null
    /**
     * Shown or hidden together with lockLayout by the lock callback and onResume, so that only one
     * of the two is visible.
     */
    var mainLayout: RelativeLayout? = null
        private set
    var lockLayout: RelativeLayout? = null
        private set
    private lateinit var lockManager: LockManager
    /**
     * The fragment last seen on the shown page; onSyncProcessEnd checks its type to decide whether
     * the home page needs its own refresh.
     */
    private var currentFragment: Fragment? = null
    private var pagerAdapter: ViewPagerAdapter? = null
    private var syncInProgress = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Phones are pinned to portrait again after every configuration change; tablets keep
        // whatever orientation the system gives.
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Throws at once if the application class is not HMApplication, because every later !! on
        // habitApp depends on it.
        habitApp = applicationContext as HMApplication
        applyStatusBarColor(ContextCompat.getColor(habitApp!!, R.color.tab_selected_Color))
        habitApp!!.loadIcons()
        habitApp!!.loadOldIcons()
        habitApp!!.loadCategoryAndHabitMaps()
        // The !! throws if SyncTypes has no instance yet; the listener added here is removed again
        // in onDestroy.
        val manager: SyncTypes = SyncTypes.get()!!
        manager.addListener(this)

        val appSettings = Utility

        if (!appSettings.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        bottomNavigation = findViewById<View>(R.id.navigation) as BottomNavigationView
        container = findViewById<View>(R.id.container) as RelativeLayout?
        mainLayout = findViewById<View>(R.id.relative_main) as RelativeLayout?
        lockLayout = findViewById<View>(R.id.relative_lock) as RelativeLayout?
        BottomNavigationViewHelper.disableShiftMode(bottomNavigation)
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener)
        bottomNavigation.setElevation(0f)
        // Reminders are scheduled for the currently selected date, which may be an empty string
        // after a tab cleared it.
        ReminderManager.scheduleNotificationForHabits(habitApp!!, Utility.getSelectedDate())
        val intentExtras = intent
        // A launch that carries a "uniqueid" extra opens that habit's detail screen straight away,
        // before the pager is even built.
        if (intentExtras != null) {
            val uniqueId = intentExtras.getStringExtra("uniqueid")
            if (uniqueId != null) {
                openHabitDetail(uniqueId)
            }
        }
        lockManager = LockManager(this)
        // The callback only changes visibility. A secure keyguard with pin lock on shows the lock
        // layout; a device without a secure keyguard shows the main layout; a secure keyguard with
        // pin lock off leaves both as they are.
        lockManager.setCallback(object : Callback {
            override fun onStateChanged() {
                val habitApp = habitApp!!
                val prefs = PrefrenceHelper
                if (habitApp.isKeyguardSecure()) {
                    if (prefs.getPinLockOnOff(habitApp)) {
                        if (prefs.getPinLockOnOff(habitApp)) {
                            if (mainLayout != null) mainLayout!!.visibility = View.GONE
                            if (lockLayout != null) lockLayout!!.visibility = View.VISIBLE
                        }
                    }
                } else {
                    if (mainLayout != null) mainLayout!!.visibility = View.VISIBLE
                    if (lockLayout != null) lockLayout!!.visibility = View.GONE
                }
            }
        })
        // Started here and stopped in onDestroy, so the callback can fire for as long as the
        // activity lives.
        lockManager.start()

        // Rating Configuration
        val config = AppRatingHelper.Config(3, 30).apply {
            storeUrl = "https://play.google.com/store/apps/details?id=com.ralvotia.habitminder"
        }

        // Initialize with config
        AppRatingHelper.configure(config)
        // Registered only after configure, so the helper already has the three-and-thirty settings
        // when it tracks this activity.
        AppRatingHelper.register(this)
        viewPager = findViewById<View>(R.id.viewpager) as CustomViewPager?
        setupViewPager()
        // setupViewPager has just stored 0 as the navigation position, so this opens page 0 and
        // checks the home item.
        viewPager!!.setCurrentItem(appSettings.getNavigationPosition(), false)
        bottomNavigation.getMenu().getItem(appSettings.getNavigationPosition()).setChecked(true)

        HMApplication.instance.refreshReminders()

        // Order of start-up: the sync starts first, then the sync start check, the rating helper
        // initialisation and the scheduled sync dialog.
        startSync()
        checkSyncStart()
        initSdk()
        scheduleSyncDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        val syncManager = HMApplication.instance.syncManager
        // The !! throws if the application holds no sync manager when the activity is destroyed.
        syncManager!!.release()
        lockManager.stop()
        SyncTypes.get()?.removeListener(this)
    }


    override fun onPause() {
        super.onPause()
        Log.d("habitMinder Main", "on Pause Called")
        val prefs = PrefrenceHelper
        // Leaving the screen always clears the other-activity flag, so onStop sees it set only if
        // it was set again after this pause.
        prefs.setIsOtherActivity(habitApp!!, false)
    }

    override fun onResume() {
        super.onResume()
        Log.d("HabitMinder: ", "On Resume")

        val prefs = PrefrenceHelper

        // May restart the activity before the lock checks below run.
        checkLockOnResume()
        if (prefs.getIsotherActivity(habitApp!!) == true) {
            prefs.setIsOtherActivity(habitApp!!, false)
        }

        try {
            // The main layout is shown first, and the biometric screen is then started on top of
            // it when a secure keyguard, pin lock on and no recorded authentication all hold.
            if (mainLayout != null) mainLayout!!.visibility = View.VISIBLE
            if (lockLayout != null) lockLayout!!.visibility = View.GONE
            if (habitApp!!.isKeyguardSecure()) {
                if (prefs.getPinLockOnOff(habitApp!!)) {
                    if (prefs.getPinLockOnOff(habitApp!!)) {
                        if (!prefs.getisAuthentication(habitApp!!)) {
                            startActivity(Intent(this, BioMetricAuthenticationActivity::class.java))
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                        }
                    }
                }
            }

        } catch (e: Exception) {

        }
    }

    override fun onStop() {
        super.onStop()
        try {
            val pref = PrefrenceHelper
            // With pin lock on and the other-activity flag not set, authentication is cleared, so
            // the next onResume asks for biometrics again.
            if (pref.getPinLockOnOff(habitApp!!)) {
                if (pref.getPinLockOnOff(habitApp!!)) {
                    if (pref.getIsotherActivity(habitApp!!) == true) {

                    } else {
                        pref.setisAuthentication(habitApp!!, false)
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Returning true checks the tapped item; returning false leaves the bar as it was.
     */
    private val navigationListener: BottomNavigationView.OnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    viewPager!!.setCurrentItem(0, false)
                    // The home tab also sends a local "home" broadcast so listeners can react to
                    // the tab being picked again.
                    val intent = Intent("home")
                    LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(intent)
                    Utility.setNavigationPosition(0)
                    currentFragment = getCurrentFragment()
                    true
                }
                R.id.navigation_dashboard -> {
                    viewPager!!.setCurrentItem(1, false)
                    val prefs = Utility
                    // Leaving home clears the selected date, so statistics and settings do not
                    // work on a date picked on the home page.
                    prefs.setSelectedDate("")
                    prefs.setNavigationPosition(1)
                    currentFragment = getCurrentFragment()
                    true
                }
                R.id.navigation_notifications -> {
                    Utility.setSelectedDate("")
                    // Creation opens as its own screen with request 100 and does not touch the
                    // pager or the stored position; onActivityResult later re-checks the stored
                    // item.
                    val i = Intent(this@MainActivity, CreateHabitActivity::class.java)
                    i.putExtra("from", "main")
                    startActivityForResult(i, 100)
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                    true
                }
                R.id.navigation_settings -> {
                    Utility.setSelectedDate("")
                    val prefs = Utility
                    // Stores 3, the menu index, while the pager moves to page 2, since the
                    // creation item takes menu slot 2 without a page.
                    prefs.setNavigationPosition(3)
                    viewPager!!.setCurrentItem(2, false)
                    currentFragment = getCurrentFragment()
                    true
                }

                else -> false
            }
        }

    fun startSync() {
        // The activity itself is passed as the sync callback, so onSyncStart, onSyncComplete and
        // onSyncProcessEnd arrive here.
        SyncStarter.start(this, this)
    }

    override fun onSyncStart() {
        Log.d("HabitMinder: HealConnect", "SYNC PROCESS START")
    }

    override fun onSyncStatus(positive: Boolean) {
    }

    override fun onSyncComplete(change: Boolean) {
        Log.d("HabitMinder: HealConnect", "SYNC PROCESS END: isChange: $change")
        syncInProgress = false

        // Nothing is refreshed when the sync reports no change.
        if (change) {
            // When signed in, a cloud sync follows first and its end, onSyncProcessEnd, does the
            // refresh; otherwise the refresh runs now on the UI thread.
            if (PrefrenceHelper.getGoogleSignIn(HMApplication.instance)) {
                startGoogleSync()
            } else {
                runOnUiThread {
                    refreshAfterSync()
                }
            }
        }
    }

    // A cloud sync may have brought habits in (a restore on a fresh install): the shown tab, and
    // the home tab, which is not reloaded when it is picked again, show them at once
    override fun onSyncProcessEnd() {
        runOnUiThread {
            refreshAfterSync()
            if (currentFragment !is HomeFragment) (pagerAdapter?.getItem(0) as? HomeFragment)?.refresh(false)
        }
    }

    /**
     * Restarts the tracked activities, reloads the shown tab and reschedules reminders; both
     * callers run it on the UI thread.
     */
    private fun refreshAfterSync() {
        ActivityActions.restartAll()
        refreshCurrentFragment()
        HMApplication.instance.refreshReminders()
    }

    fun refreshCurrentFragment() {
        currentFragment = getCurrentFragment()
        if (currentFragment != null) {
            // Settings rebuilds its views from rootView, which throws if that view is not created;
            // statistics reloads through the "refersh_stats" broadcast; home reloads with
            // refresh(true). A null or other fragment is left as it is.
            if (currentFragment is SettingsFragment) {
                (currentFragment as SettingsFragment).let { it.initAndUpdateAllView(it.rootView!!) }
            } else if (currentFragment is StatisticsFragment) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("refersh_stats"))
            } else if (currentFragment is HomeFragment) {
                (currentFragment as HomeFragment).refresh(true)
            }
        }
    }

    private fun setupViewPager() {
        // Resets the stored position to 0 on every build, so the app always opens on home.
        Utility.setNavigationPosition(0)

        val manager = supportFragmentManager
        pagerAdapter = ViewPagerAdapter(manager)
        // A separate HomeFragment instance, not the one added to the adapter; it only makes
        // currentFragment count as home before any tab is picked.
        currentFragment = HomeFragment()
        pagerAdapter!!.addFragment(HomeFragment())
        pagerAdapter!!.addFragment(StatisticsFragment())
        pagerAdapter!!.addFragment(SettingsFragment())
        viewPager!!.adapter = pagerAdapter
        // Swiping is off, so only the bottom bar and selectDate change the page.
        viewPager!!.setPagingEnabled(false)
        // A limit of 4 is above the three pages, so none of them is destroyed when another is
        // shown.
        viewPager!!.offscreenPageLimit = 4
    }

    fun getCurrentFragment(): Fragment? {
        var fragment: Fragment? = null
        // Returns the adapter's fragment for the pager's current index, or null when the adapter
        // is not set yet or the lookup throws.
        try {
            fragment =
                if (pagerAdapter != null) pagerAdapter!!.getItem(viewPager!!.currentItem) else null
        } catch (e: Exception) {

        }
        return fragment
    }

    fun selectDate(date: String) {
        if (viewPager != null) {
            val prefs = Utility
            prefs.setSelectedDate(date)
            prefs.setNavigationPosition(0)

            // Unlike the tab taps, this move is animated, and the home bar item is checked to
            // match.
            viewPager!!.setCurrentItem(prefs.getNavigationPosition(), true)
            bottomNavigation.menu.getItem(prefs.getNavigationPosition()).isChecked = true
            // The pager keeps every page resumed, so the home list is reloaded for the new date here.
            refreshCurrentFragment()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val appSettings = Utility
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // After a habit is created from home, the pager moves to page 1 and back to page 0
            // without animation, so page 0 is selected again.
            if (appSettings.getNavigationPosition() == 0) {
                appSettings.setNavigationPosition(0)
                viewPager!!.setCurrentItem(1, false)
                viewPager!!.setCurrentItem(0, false)
            } else if (appSettings.getNavigationPosition() == 3 || appSettings.getNavigationPosition() == 1) {
                if (viewPager != null) {
                    refreshCurrentFragment()
                }
            }
            bottomNavigation.menu.getItem(appSettings.getNavigationPosition()).setChecked(true)
        } else {
            // Cancelled creation and every other request code only re-check the stored item,
            // undoing the check that the tapped creation item received.
            bottomNavigation.menu.getItem(appSettings.getNavigationPosition()).setChecked(true)
        }
    }

    fun checkLockOnResume() {
        val prefs = PrefrenceHelper
        // A pending restart request wins: it is cleared and the activity restarts, and the
        // full-sync purchase flow is only checked when no restart is pending.
        if (prefs.isRestartRequested) {
            Log.d("HabitMinder: ", "Activity Restart")
            prefs.setRestartRequested(false)
            restartActivity()
        } else if (getHMApplication()!!.isHealthKitFullSync()) {
            loadPurchaseFlow()
        }
    }

    fun initSdk() {
        AppRatingHelper.initialize(this)
    }

    fun openHabitDetail(uniqueId: String) {
        val habitMit: HabitModel? = habitApp!!.dbManager.getHabitWithUniqueId(uniqueId)
        val selectedDate: String = Utility.getSelectedDate()

        // An id with no matching habit opens nothing.
        if (habitMit == null) return

        val intent: Intent

        // Screen types are compared case-sensitively with string resources. Session-track and
        // player habits both open the meditate screen, chart and caloriechart habits the walk screen.
        if (habitMit.getScreenType().equals(
                resources.getString(R.string.str_screenType_weightChart),
                false
            )
        ) {
            // Each branch passes the habit as "habitmodel"; breathe, relax, session-track and
            // player screens also get "active" set to 1.
            intent = Intent(this, HabitWeighInDetailActivity::class.java)
            intent.putExtra("habitmodel", habitMit)
        } else if (habitMit.getScreenType().equals(
                resources.getString(R.string.str_screenType_breath),
                false
            )
        ) {
            intent = Intent(this, HabitBreatheDetailActivity::class.java)
            intent.putExtra("habitmodel", habitMit)
            intent.putExtra("active", 1)
        } else if (habitMit.getScreenType().equals(
                resources.getString(R.string.str_screenType_ididit),
                false
            )
        ) {
            intent = Intent(this, HabitYesNoDetailActivity::class.java)
            intent.putExtra("habitmodel", habitMit)
        } else if (habitMit.getScreenType().equals(
                resources.getString(R.string.str_screenType_relax),
                false
            )
        ) {
            intent = Intent(this, HabitRelaxDetailActivity::class.java)
            intent.putExtra("habitmodel", habitMit)
            intent.putExtra("active", 1)
        } else if (habitMit.getScreenType().equals(
                resources.getString(R.string.str_screenType_sessiontrack),
                false
            )
        ) {
            intent = Intent(this, HabitMeditateDetailActivity::class.java)
            intent.putExtra("habitmodel", habitMit)
            intent.putExtra("active", 1)
        } else if (habitMit.getScreenType().equals(
                resources.getString(R.string.str_screenType_player),
                false
            )
        ) {
            intent = Intent(this, HabitMeditateDetailActivity::class.java)
            intent.putExtra("habitmodel", habitMit)
            intent.putExtra("active", 1)
        } else if (habitMit.getScreenType().equals(
                resources.getString(R.string.str_screenType_hydrate),
                false
            )
        ) {
            intent = Intent(this, HabitHydrateDetailActivity::class.java)
            intent.putExtra("habitmodel", habitMit)
        } else if (habitMit.getScreenType().equals(
                resources.getString(R.string.str_screenType_chart),
                false
            ) || habitMit.getScreenType().equals("caloriechart", false)
        ) {
            intent = Intent(this, HabitWalkDetailActivity::class.java)
            intent.putExtra("habitmodel", habitMit)
        } else {
            // A screen type that matches none of the branches opens nothing, and the selected date
            // is then never passed on.
            return
        }

        // The selected date read before the lookup goes along with the habit; results come back
        // under request 101, which onActivityResult only uses to re-check the stored bar item.
        intent.putExtra("selectedDate", selectedDate)

        startActivityForResult(intent, 101)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }
}
