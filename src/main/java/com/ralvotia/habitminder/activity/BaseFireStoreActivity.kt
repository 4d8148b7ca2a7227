/*
 * Serves as the base for activities that take part in cloud and health sync. It adds permission
 * prompts, follow-up dialogs and sync start-up to bar colouring, haptics and language-restart
 * handling. onCreate binds this activity to the FireStoreSyncsHelper singleton, and onDestroy
 * stops it. Each permission request stores one listener and one request code in fields, then asks
 * the system with code 1000 (notifications) or 1001 (storage). onRequestPermissionsResult hands a
 * grant back to the stored listener. A notification answer also leads into scheduleSyncDialog,
 * which chooses between the one-time alert and the health type sheet.
 */
package com.ralvotia.habitminder.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.cloudhelper.FireStoreSyncsHelper
import com.ralvotia.habitminder.helper.ActivityActions
import com.ralvotia.habitminder.helper.AlertDialogFragment
import com.ralvotia.habitminder.helper.PermissionHelper
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import permission.ReminderPermissionStatus
import constants.ExerciseType
import healthconnect.HealthTypesSheet
import healthconnect.SyncTypes

open class BaseFireStoreActivity : AppCompatActivity(),  FireStoreSyncsHelper.OnSyncListener{

    val viewCache = mutableMapOf<Int, View?>()
    private lateinit var app : HMApplication
    fun getHMApplication() : HMApplication {
        return app
    }
    /**
     * Both permission flows share these two fields. A later request overwrites the earlier
     * caller's listener and code, so only the latest caller hears a grant.
     */
    private var permissionRequestCode = 1
    private var permissionListener : PermissionHelper.PermissionCallback?  = null

    companion object {
        private fun restartForLanguage(activity: BaseFireStoreActivity) {
            Log.d("HabitMinder", "Activity Restart Language")
            PrefrenceHelper.setIsLanguageChange(activity.app, false)

            val intent = Intent(activity, MainActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            activity.finish()
        }
    }
    /**
     * If the permission is already granted, the listener is told at once with the caller's code.
     * Otherwise the answer arrives later through onRequestPermissionsResult under code 1000.
     */
    fun checkNotificationPermission( listener  :  PermissionHelper.PermissionCallback
        , requestCode : Int) {
        permissionListener = listener
        permissionRequestCode = requestCode
         if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
             requestNotificationPermission()
        } else {
            listener.onPermissionGranted(requestCode)
            Log.d("HabitMinder: ", "permission GRANTED")
        }

    }
    /**
     * Same flow for the storage permission (the CSV export): granted already calls the listener at
     * once; otherwise the system is asked (code 1001) and a grant reaches the listener with the
     * caller's code.
     */
    fun checkForStoragePermission(listener: PermissionHelper.PermissionCallback, requestCode: Int) {
        permissionListener = listener
        permissionRequestCode = requestCode
        PermissionHelper.requestPermission(this, app,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionGranted(requestCode: Int) {
                    listener.onPermissionGranted(requestCode)
                }
                override fun onPermissionRequest() {
                    ActivityCompat.requestPermissions(this@BaseFireStoreActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1001)
                }
                override fun onPermissionDenied() {
                    listener.onPermissionDenied()
                }
                override fun onPermissionBlocked() {
                    listener.onPermissionBlocked()
                }
            }, requestCode)
    }
    /**
     * PermissionHelper decides whether a system request is needed. A grant it reports goes
     * straight to scheduleSyncDialog, not to the stored listener, and denied or blocked results do
     * nothing here.
     */
    private fun requestNotificationPermission() {
        PermissionHelper.requestPermission(this, app,
            Manifest.permission.POST_NOTIFICATIONS,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionGranted(requestCode: Int) {
                    scheduleSyncDialog()
                }
                override fun onPermissionRequest() {
                    ActivityCompat.requestPermissions(this@BaseFireStoreActivity,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1000)
                }
                override fun onPermissionDenied() {}
                override fun onPermissionBlocked() {}
            }, permissionRequestCode)
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // scheduleSyncDialog runs before the results are checked, so it follows every code-1000
        // answer, including a denial or an empty, cancelled result.
        if (requestCode == 1000) {
            scheduleSyncDialog()
            if (grantResults.isEmpty()) return
            // Only the first entry is read, since a single permission was requested. The outcome
            // is saved on the application as a ReminderPermissionStatus value.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d("HabitMinder:", " DENIED")
                app.setNotificationPermissionStatus(ReminderPermissionStatus.DENIED.value)
            } else {
                Log.d("HabitMinder:", " GRANTED")
                app.setNotificationPermissionStatus(ReminderPermissionStatus.GRANTED.value)
                permissionListener?.onPermissionGranted(permissionRequestCode)
            }
        } else if (requestCode == 1001 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionListener?.onPermissionGranted(permissionRequestCode)
        }
    }

    /**
     * While the boolean stored under the sync preference key is false, Tiramisu and later show
     * only the alert dialog and return. Older versions, or a true flag, fall through to the health
     * check, which shows the type sheet only when the app reports it is needed. Both dialogs are
     * posted 600 ms later on the main looper.
     */
    fun scheduleSyncDialog() {
        val isPushNotificationPrefRecord = app.getBooleanPref(Utility.getSyncPreferenceKey())
        if(!isPushNotificationPrefRecord) { // One time alert request from user
            if (app.isTiramisuOrAbove()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    showDialog()
                }, 600)
                return
            }
        }
        // need to re prompt
        if (app.isHealthDialogNeeded()) {
            Handler(Looper.getMainLooper()).postDelayed({
                showSyncSelectionDialog()
            }, 600)
        }
    }

    fun showSyncSelectionDialog() {
        if (app.canUseHealth()) {
            val bottomSheet = HealthTypesSheet()
            // Keeps only exercise types that already have a stored habit, in getAllTypes order.
            // For example, if three types exist and only one has a habit, the sheet lists one
            // item.
            val habitIds = ExerciseType.getAllTypes().filterTo(ArrayList()) { id ->
                FetchRecords.getHabitById(id) != null
            }
            bottomSheet.setItems(habitIds)
            bottomSheet.show(supportFragmentManager, bottomSheet.tag)
        }
    }
    fun showDialog() {
        val dialogFragment = AlertDialogFragment()
        dialogFragment.show(supportFragmentManager, dialogFragment.tag)
    }
    /**
     * Relaunches with the same intent and no animation. overridePendingTransition(0, 0) on both
     * sides of finish() suppresses the closing and the opening transitions.
     */
    fun restartActivity() {
        // Method to restart the activity
        val intent = intent // Get the current intent
        overridePendingTransition(0, 0) // Disable the transition animation
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        finish() // Finish the current activity
        overridePendingTransition(0, 0) // Disable the transition animation again
        startActivity(intent) // Start the activity with the same intent
    }
    /**
     * When health is usable but not fully synced, health data is refreshed instead and Google sync
     * is skipped. Every other case attempts Google sync.
     */
    fun checkSyncStart() {
        if (app.canUseHealth()) {
            if (!app.isHealthKitFullSync()) {
                loadPurchaseFlow()
                return
            }
        }
        startGoogleSync()
    }

    /**
     * Sync starts only with a network connection, a recorded purchase and a recorded Google
     * sign-in, checked in that order. Failing any of the three leads to the default navigation.
     */
    fun startGoogleSync() {
        if (Utility.isNetworkConnected(this@BaseFireStoreActivity)) {
            if (PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())) {
                val isSigned =
                    PrefrenceHelper.getGoogleSignIn(HMApplication.getInstance())
                if (isSigned) {
                    Log.d("HabitMinder ", "Start Google SYNC")
                    FireStoreSyncsHelper.getInstance().startSyncProcess()
                } else {
                    Log.d("HabitMinder ", "No GOOGLE SYNC")
                    ActivityActions.ActivityNavigator.navigateDefault()
                }
            } else {
                Log.d("HabitMinder ", "Not Purchase")
                ActivityActions.ActivityNavigator.navigateDefault()
            }
        } else {
            Log.d("HabitMinder ", "Not Purchase")
            ActivityActions.ActivityNavigator.navigateDefault()
        }
    }

    /**
     * Repeats the canUseHealth check, so a direct call does nothing when health is unavailable.
     */
    fun loadPurchaseFlow() {
        if (app.canUseHealth()) {
            val syncTypes = SyncTypes.getInstance()!!
            syncTypes.refreshHealthData()
        }
    }

    /**
     * Called from onCreate; onDestroy calls stopListening on the same singleton.
     */
    fun registerSyncListeners() {
        FireStoreSyncsHelper.getInstance().setOnSyncListener(this@BaseFireStoreActivity)
        FireStoreSyncsHelper.getInstance().setupHelper(this@BaseFireStoreActivity)
    }

    /**
     * The sync callbacks do nothing here. Subclasses override them to react to sync start, cycle
     * end and process end.
     */
    open override fun onSyncProcessStart() {
    }

    override fun onSyncCycleEnd() {}
    /**
     * Not one of the listener overrides; it sends the user to the default destination.
     */
    fun onSyncNotAvailable() {
        ActivityActions.ActivityNavigator.navigateDefault()
    }
    override fun onSyncProcessEnd() {
    }

    open fun isHapticFeedbackEnabled(context: Context): Boolean {
        val value = Settings.System.getInt(context.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0)
        return value != 0
    }
    fun hapticPerform(view: View) {
        if (isHapticFeedbackEnabled(applicationContext)) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
        }
    }

    /**
     * Dark mode paints both bars black and clears the light-icon flags. Otherwise the colour goes
     * through applyStatusBar, where API 26 and below get a black navigation bar.
     */
    fun applyStatusBarColor(color: Int) {
        if (app.isDarkModeEnabled()) {
            applyWindowColors(ContextCompat.getColor(this, R.color.black))
        } else {
            applyStatusBar(color)
        }
    }
    private fun applyStatusBar(color: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        window.navigationBarColor = color

        if (app.isApi26OrBelow()!!) {
            window.navigationBarColor = Color.parseColor("#000000")
        } else {
            window.navigationBarColor = color
        }
    }

    /**
     * Clearing the light status and light navigation flags makes the bar icons draw light over the
     * dark colour passed in.
     */
    private fun applyWindowColors(color: Int) {

        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() // Light status bar icons
        window.statusBarColor = color

        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()  // Light navigation bar icons
        window.navigationBarColor = color
    }

    /**
     * Only raises the language-change flag. onResume turns it into a restart into MainActivity 200
     * ms later.
     */
    private val languageChangeRecevier: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("HabitMinder", "languageChangeRecevier On Recevied Call")
            PrefrenceHelper.setIsLanguageChange(getHMApplication(),true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        app = applicationContext as HMApplication
        // Registered here, so onDestroy has it to undo even before a first onResume, and it hears a
        // language change made in the system settings while this activity is in the background.
        registerReceiver(languageChangeRecevier, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
        // Before Pie, dark mode is not checked and the tab colour is always applied.
        if (app.isPieOrAbove()) {
            applyStatusBarColor(
                ContextCompat.getColor(app, R.color.tab_selected_Color)
            )
        } else {
            applyStatusBar(
                ContextCompat.getColor(app, R.color.tab_selected_Color)
            )
        }

        // Runs after the receiver and the bar colours are set, and pairs with stopListening in
        // onDestroy.
        registerSyncListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared SyncManager before unregistering the receiver added in onCreate.
        FireStoreSyncsHelper.getInstance().stopListening()
        unregisterReceiver(languageChangeRecevier)
    }

    override fun onResume() {
        super.onResume()

        PrefrenceHelper.setIsOtherActivity(app,true)
        // The restart clears the flag before relaunching, so one locale change leads to one
        // restart.
        if (PrefrenceHelper.getIsLanguageChange(app)) {
            Handler().postDelayed({ restartForLanguage(this) }, 200)
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

}
