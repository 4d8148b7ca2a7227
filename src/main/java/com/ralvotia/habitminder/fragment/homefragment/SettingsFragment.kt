/*
 * Builds the settings screen, where each option row reuses one layout that `initView` fills in.
 * `initView` takes a title, the visibility of the value text, switch and tick, and an integer
 * index. The index picks both what the row shows and what a tap on it does. `initAndUpdateAllView`
 * re-runs `initView` for every row, so rows are refreshed from preferences on creation, on return
 * from launched activities, after sign-in results and after a theme change. The Google sync switch
 * starts Google sign-in, whose result comes back through `onActivityResult` and is exchanged for a
 * Firebase credential in `firebaseAuthWithGoogle`. Export first asks the host activity for storage
 * permission, and `onPermissionGranted` then runs the background CSV export. `onCreateView` must
 * set `app` and the row fields before the first refresh, because the refresh dereferences them
 * with `!!`.
 */
package com.ralvotia.habitminder.fragment.homefragment

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.ralvotia.habitmind.DashBoardActivity
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseFireStoreActivity
import com.ralvotia.habitminder.activity.ChooseWeekStartActivity
import com.ralvotia.habitminder.activity.GoogleFitActivity
import com.ralvotia.habitminder.activity.habit.HabitSettingActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.cloudhelper.FireStoreSyncsHelper
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.logichelper.SettViewHelperLogic
import com.ralvotia.habitminder.helper.PermissionHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.HeaderItemDecoration
import com.ralvotia.habitminder.util.HMApplication
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.suke.widget.SwitchButton

import java.io.File

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements the sticky-header callback with an empty body, and the permission callback so the
 * host activity can report the storage-permission result for the export.
 */
class SettingsFragment : Fragment(), HeaderItemDecoration.StickyHeaderCallInterface,
    PermissionHelper.PermissionCallback {

    private var isViewIntilized: Boolean = false
    private var llHabitContainer: LinearLayout? = null
    var scrollview: ScrollView? = null
    private var app: HMApplication? = null
    /**
     * Taken only from the export row (index 7) in `initView`. It is shown while `exportTask`
     * writes the CSV and hidden when that work finishes.
     */
    var progressCircular: ProgressBar? = null

    //Google SignIn
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Request code that `onActivityResult` matches to route the Google sign-in result to
     * `firebaseAuthWithGoogle`.
     */
    private val RC_SIGN_IN = 1001
    private var mAuth: FirebaseAuth? = null

    /**
     * The inflated layout, kept so that later callbacks (activity results, auth completion, theme
     * change) can call `initAndUpdateAllView` on it.
     */
    var rootView: View? = null

    //View for setting options
    private var llHbSetting: View? = null
    private var llHbSound: View? = null
    private var llHbGSyncs: View? = null
    private var llHbGFit: View? = null

    private var ll_hb_darkMode: View? = null
    private var ll_hb_pinlock: View? = null
    private var llHbWeekend: View? = null

    /**
     * Counts taps on the logo. Only the exact value 5 reveals the dashboard row, so later taps do
     * nothing more.
     */
    var count: Int = 0
    var ivRalvoTia: AppCompatImageView? = null

    /**
     * Set by the dark-mode row from the stored preference. `openThemeDialog` reads it to choose a
     * dark or light dialog theme.
     */
    var isDarkMode:Boolean = false
    /**
     * Selected theme item: 0 means light and 1 means dark. It is preselected in the theme dialog
     * and is its starting choice.
     */
    var pos:Int = 0
    companion object {
        /**
         * Request code shared by the habit-settings and week-start activities, so a return from
         * either one clears the summary flag and refreshes all rows.
         */
        const val RESULT_FROM_HABITSETTINGACTIVITY: Int = 101
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_settings,
            container, false
        )

        this.scrollview = view.findViewById(R.id.scrollview)
        this.ivRalvoTia = view.findViewById(R.id.ivRalvoTia)
        // Casting the application context requires the app's Application class to be
        // `HMApplication`; the many `app!!` uses below depend on this assignment.
        this.app = activity!!.applicationContext as HMApplication
        rootView = view

        // The ID token is requested because `firebaseAuthWithGoogle` passes `acct.idToken` into
        // the Firebase credential. The email is requested along with it.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail().build()

        mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso)

        // The sync helper and Firebase are set up with the activity before the `FirebaseAuth`
        // instance is fetched and stored in `mAuth`.
        val fsHelper = FireStoreSyncsHelper.getInstance()
        fsHelper.setupHelper(activity!!)
        FirebaseApp.initializeApp(activity!!)
        mAuth = FirebaseAuth.getInstance()

        loadUI(view)

        view.findViewById<AppCompatTextView>(R.id.tv_header_general).text =
            activity!!.getString(R.string.sett_gen_title)
        view.findViewById<AppCompatTextView>(R.id.tv_header_support).text =
            activity!!.getString(R.string.sett_support_title)

        // These row lookups must come before `initAndUpdateAllView`, which uses each field with
        // `!!` and would otherwise throw inside its try block.
        llHbSetting = view.findViewById(R.id.ll_hb_setting)
        llHbWeekend = view.findViewById(R.id.ll_hb_weekend)
        llHbSound = view.findViewById(R.id.ll_hb_sound)
        llHbGSyncs = view.findViewById(R.id.ll_hb_gsyncs)
        ll_hb_darkMode = view.findViewById(R.id.ll_hb_darkMode)
        ll_hb_pinlock = view.findViewById(R.id.ll_hb_pinlock)

        llHbGFit = view.findViewById(R.id.ll_hb_gfit)

        initAndUpdateAllView(rootView!!)

        // The preference read here is the one that five taps on the logo in `addBottomView` set to
        // true, so a revealed dashboard row stays visible on later visits.
        if (PrefrenceHelper.getIsDashBoardVisible(app!!)) {
            view.findViewById<LinearLayout>(R.id.ll_hb_dashborad).visibility =
                View.VISIBLE

        } else {
            view.findViewById<LinearLayout>(R.id.ll_hb_dashborad).visibility =
                View.GONE
        }


        addBottomView(view)

        scrollview?.postDelayed({ scrollview?.smoothScrollBy(0, 0) }, 500)

        return view
    }


    /**
     * Only the support rows are looked up through `view`; the general rows come from fields set in
     * `onCreateView`. Each call sets new click and switch listeners on every row. Index map: 0
     * habits, 1 week start, 2 sound, 15 dark mode, 11 sync, 14 pin lock, 10 Google Fit, 5 support,
     * 6 rate, 7 export, 8 purchase, 9 share, 13 dashboard. An exception in any row skips the rows
     * after it and is only printed.
     */
    fun initAndUpdateAllView(view: View) {

        //Initialize and update all setting option
        try {
            //Habits setting
            initView(
                llHbSetting!!,
                activity!!.getString(R.string.sett_gen_edithabits),
                View.GONE,
                View.VISIBLE,
                View.VISIBLE,
                0
            )
            //week setting
            initView(
                llHbWeekend!!,
                activity!!.getString(R.string.sett_gen_weekstart),
                View.GONE,
                View.VISIBLE,
                View.VISIBLE,
                1
            )

            //Sound

            initView(
                llHbSound!!,
                activity!!.getString(R.string.sett_gen_sound),
                View.VISIBLE,
                View.GONE,
                View.GONE,
                2
            )

            // Passing `View.GONE` for the tick leaves this row's final visibility to the index 15
            // branch of `initView`, which shows or hides it by platform level.
            initView(
                ll_hb_darkMode!!,
                activity!!.getString(R.string.sett_gen_darkmode),
                View.GONE,
                View.VISIBLE,
                View.GONE,
                15
            )
            // The sync and pin-lock rows are set up only when the app is purchased. Otherwise
            // `initView` is skipped for them and the rows are hidden.
            if (PrefrenceHelper.getIsAppPurchase(app!!)) {
                initView(
                    llHbGSyncs!!,
                    activity!!.getString(R.string.sett_gen_icloudsyncs),
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    11
                )
                llHbGSyncs!!.visibility = View.VISIBLE
            } else {
                llHbGSyncs!!.visibility = View.GONE
            }

            if (PrefrenceHelper.getIsAppPurchase(app!!))
            {
                initView(
                    ll_hb_pinlock!!,
                    activity!!.getString(R.string.sett_gen_pinkLock),
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    14
                )
                ll_hb_pinlock!!.visibility = View.VISIBLE
            }
            else
            {
                ll_hb_pinlock!!.visibility = View.GONE
            }


            // All three accessories are hidden here; the index 10 branch then shows the icon and
            // moves the title into `tv_name_fit`.
            initView(
                llHbGFit!!,
                activity!!.getString(R.string.sett_syncs_gfit),
                View.GONE,
                View.GONE,
                View.GONE,
                10
            )

            //Support and other setting
            //api contact support
            val vew1 = view.findViewById<View>(R.id.ll_hb_csupport)
            // Support rows show only the forward tick, and what they do lies entirely in the click
            // branch for their index.
            initView(
                vew1,
                activity!!.getString(R.string.sett_support_consupport),
                View.GONE,
                View.GONE,
                View.VISIBLE,
                5
            )

            //Rate app
            val vew2 = view.findViewById<View>(R.id.ll_hb_rate)
            initView(
                vew2,
                activity!!.getString(R.string.sett_support_rate),
                View.GONE,
                View.GONE,
                View.VISIBLE,
                6
            )

            //export
            val vew3 = view.findViewById<View>(R.id.ll_hb_export)
            initView(
                vew3,
                activity!!.getString(R.string.sett_support_export),
                View.GONE,
                View.GONE,
                View.VISIBLE,
                7
            )

            //purchase
            val vew4 = view.findViewById<View>(R.id.ll_hb_purchase)
            initView(
                vew4,
                activity!!.getString(R.string.sett_support_purchase),
                View.GONE,
                View.GONE,
                View.VISIBLE,
                8
            )

            //Share app
            val vew5 = view.findViewById<View>(R.id.ll_hb_share)
            initView(
                vew5,
                activity!!.getString(R.string.sett_support_share),
                View.GONE,
                View.GONE,
                View.VISIBLE,
                9
            )
            //dashboard
            val vew6 = view.findViewById<View>(R.id.ll_hb_dashborad)
            initView(
                vew6,
                activity!!.getString(R.string.sett_support_dashboard),
                View.GONE,
                View.GONE,
                View.VISIBLE,
                13
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    //Google SignIn and SignOut method
    private fun signIn() {
        // The sign-in screen's result returns to `onActivityResult` under `RC_SIGN_IN`.
        val signInIntent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun signOut() {
        // Firestore listening is stopped before the Firebase and Google sign-outs. The stored
        // sign-in flag is cleared only once the Google sign-out task completes.
        val fsHelper = FireStoreSyncsHelper.getInstance()
        fsHelper.stopListening()
        mAuth!!.signOut()
        val googleSignOutTask = mGoogleSignInClient!!.signOut()
        googleSignOutTask.addOnCompleteListener(
            activity!!
        ) {
            PrefrenceHelper.setGoogleSignIn(HMApplication.getInstance(), false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewIntilized = true
    }

    fun loadUI(view: View) {
        llHabitContainer = view.findViewById(R.id.ll_current_habit)
    }

    /**
     * When the fragment becomes visible to the user, all rows are refreshed. `llHbSetting` is null
     * until `onCreateView` has run, so `let` skips the refresh before that point.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) llHbSetting?.let { updateView(view = it, index = 0) }
    }


    /**
     * Sets a row's title and which of value, switch and tick are visible. The index then selects
     * the displayed value in the first `when` and the tap action in the click listener. The index
     * 11 and 14 branches and the export row's progress bar depend on the matching row layouts.
     */
    private fun initView(
        view: View,
        title: String,
        SwitchVisibility: Int,
        valueVisibility: Int,
        tickVisibility: Int,
        index: Int
    ) {
        //title
        val tvName = view.findViewById<AppCompatTextView>(R.id.tv_name)
        tvName.text = title

        //Value

        val tvValue = view.findViewById<AppCompatTextView>(R.id.tv_value)
        tvValue.visibility = valueVisibility

        //Switch
        val swButton = view.findViewById<SwitchButton>(R.id.sw_button)
        swButton.visibility = SwitchVisibility

        //Tick
        val hmFowardTick = view.findViewById<HMTextView>(R.id.hm_tick)
        hmFowardTick.visibility = tickVisibility
        // The forward tick is drawn from an icon string through getIconCharByName.
        val strokeText = activity!!.getString(R.string.icon_forward)
        hmFowardTick.text = app!!.getIconCharByName(strokeText)

        //icon
        val icon = view.findViewById<AppCompatImageView>(R.id.iv_icon)
        // The leading icon is hidden by default; only the Google Fit branch (index 10) turns it
        // back on.
        icon.visibility = View.GONE

        //progress bar for export
        if (index == 7) //for export
            progressCircular = view.findViewById<ProgressBar>(R.id.progress_circular)

        when (index) {
            0 -> { // habit count
                // The value column shows the current habit count from `FetchRecords`.
                val count = FetchRecords.getHabitCount(app!!)
                tvValue.text = count.toString()
            }
            1 -> {//week start
                val strWeekName: Array<String> = resources.getStringArray(R.array.day_week)
                // The stored first day of the week is treated as 1-based. For example, a stored 1
                // selects `strWeekName[0]`. A value outside the array throws, and the try block in
                // `initAndUpdateAllView` catches it.
                tvValue.text = strWeekName[PrefrenceHelper.getFirstDayofWeek(app!!) - 1]
            }
            2 -> {//sound
                // The switch state is loaded from preferences, and every later toggle writes
                // straight back to the sound preference.
                swButton.isChecked = PrefrenceHelper.getSoundOnOff(app!!)
                swButton.setOnCheckedChangeListener { _, isChecked ->
                    PrefrenceHelper.setSoundOnOff(app!!, isChecked)
                }
            }

            15 -> //dark mode
            {
                // The dark mode row is shown only when isPieOrAbove() is true; otherwise
                // it is hidden and the light logo is used.
                if (app!!.isPieOrAbove()) {
                    view.visibility = View.VISIBLE
                    // Only "0" and "1" are handled. Any other stored value, including null, leaves
                    // the value text, `pos`, `isDarkMode` and the logo as they were.
                    val darkThemeValue: String? = PrefrenceHelper.getDarkMode(app!!)
                    if (darkThemeValue == "0") {
                        pos = 0
                        tvValue.text = resources.getString(R.string.str_mode_light)
                        isDarkMode = false
                        ivRalvoTia!!.setImageDrawable(
                            context?.resources?.getDrawable(
                                R.drawable.funn_logo
                            )
                        )
                    } else if (darkThemeValue == "1") {
                        tvValue.text = resources.getString(R.string.str_mode_dark)
                        isDarkMode = true
                        pos = 1
                        ivRalvoTia!!.setImageDrawable(
                            context?.resources?.getDrawable(
                                R.drawable.funn_logo_white
                            )
                        )
                    }
                } else {
                    view.visibility = View.GONE
                    isDarkMode = false
                    ivRalvoTia!!.setImageDrawable(
                        context?.resources?.getDrawable(
                            R.drawable.funn_logo
                        )
                    )
                }
            }
            14 -> {
                //PinLock On Off
                swButton.setChecked(PrefrenceHelper.getPinLockOnOff(app!!))
                // A toggle is stored as given only when the device has a secure keyguard.
                // Otherwise false is stored, and turning the switch on shows the lock message.
                swButton.setOnCheckedChangeListener { _, isChecked ->
                    if (app!!.isKeyguardSecure()) {
                        PrefrenceHelper.setPinLockOnOff(app!!, isChecked)
                    } else {
                        PrefrenceHelper.setPinLockOnOff(app!!, false)
                        if (isChecked) {
                            Toast.makeText(
                                activity!!,
                                resources.getString(R.string.str_lock_message),
                                Toast.LENGTH_LONG
                            ).show()
                        }

                    }
                }
            }

            //Google sync
            11 -> {
                // The switch mirrors the stored sign-in flag. It gets a listener only for
                // purchasers, and non-purchasers see it disabled. Turning it on runs `signIn` and
                // turning it off runs `signOut`.
                swButton.isEnabled = true
                swButton.isChecked = PrefrenceHelper.getGoogleSignIn(app!!)
                if (PrefrenceHelper.getIsAppPurchase(app!!)) {
                    swButton.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            // The toggle is enabled
                            if (PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance()))
                                signIn()
                            else {
                                val premiumIntent =
                                    Intent(activity, PremiumAPPActivity::class.java)
                                // Request code 1110 is the premium screen. `onActivityResult`
                                // refreshes all rows when it returns, so purchase-gated rows can
                                // appear.
                                startActivityForResult(premiumIntent, 1110)
                            }

                        } else {
                            // The toggle is disabled
                            signOut()
                        }
                    }
                } else {
                    swButton.isEnabled = false
                }
            }

            //7 is used for export
            10 -> //GoogleFit
            {
                // This row hides its usual title and shows the text in `tv_name_fit` next to the
                // icon instead.
                icon.visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.tv_name).visibility = View.GONE
                view.findViewById<AppCompatTextView>(R.id.tv_name_fit).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.tv_name_fit).text = title
            }
        }

        //click listner
        view.setOnClickListener {
            // Taps are routed by the same index. Indices with no branch here (2, 11, 14) do
            // nothing on a row tap, because their switches handle the input.
            when (index) {
                0 -> {
                    //for habit settings...
                    val intent = Intent(context, HabitSettingActivity::class.java)
                    startActivityForResult(intent, RESULT_FROM_HABITSETTINGACTIVITY)
                    activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }

                13 ->//DashBoard
                {
                    val intent = Intent(activity, DashBoardActivity::class.java)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }

                1 -> {//week week start
                    val intent = Intent(context, ChooseWeekStartActivity::class.java)
                    startActivityForResult(intent, RESULT_FROM_HABITSETTINGACTIVITY)
                    activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }
                5 -> //Contact support
                {
                    // Builds a support email: `ACTION_SENDTO` with a mailto URI limits the choice
                    // to email apps. The body puts device maker and model, Android release, app
                    // version name and code, and a Y/N purchase flag under a dashed separator
                    // after blank lines.
                    var pInfo: PackageInfo? = null
                    try {
                        val packageManager = activity!!.packageManager
                        pInfo = packageManager.getPackageInfo(activity!!.packageName, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                    val version = pInfo!!.versionName // App Version Name
                    val buildVersion = pInfo.versionCode // App Build Version
                    val msg =
                        "\n\n\n\n---------------\nDevice Type: " + Build.MANUFACTURER + " " + Build.MODEL + "\n" + " Android Version: " + Build.VERSION.RELEASE + "\n App Version: " + version + "\n App Build Version: " + buildVersion + "\n Status: " + (if (PrefrenceHelper.getIsAppPurchase(app!!)) "Y" else "N")

                    val emaIntent = Intent(Intent.ACTION_SENDTO)
                    emaIntent.data = Uri.parse("mailto:support@mail.example")

                    emaIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        resources.getString(R.string.habitminder_app_support)
                    )
                    emaIntent.putExtra(Intent.EXTRA_TEXT, msg)
                    startActivity(emaIntent)
                }

                6 -> //Rate App
                {
                    // Opens the store details page for this app's own package name.
                    val intRate = Intent(Intent.ACTION_VIEW)
                    intRate.data = Uri.parse(
                        "http://play.google.com/store/apps/details?id=" + activity!!.applicationContext.packageName
                    )
                    startActivity(intRate)
                }

                7-> {
                    // Export does not start here; it waits for the storage-permission result,
                    // which reaches `onPermissionGranted` with index 1.
                    exportCSVClick()

                }
                8 -> {
                    val intentPremium =
                        Intent(activity, PremiumAPPActivity::class.java)
                    startActivityForResult(intentPremium, 1110)
                    activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }

                9 -> //Share App
                {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    // The share text is the localized message followed by this app's store page
                    // link, sent as plain text.
                    var str = getString(R.string.habitminder_share_msg)
                    str = str + " " + "https://play.google.com/store/apps/details?id=" + activity!!.applicationContext.packageName

                    shareIntent.putExtra(Intent.EXTRA_TEXT, str)
                    shareIntent.type = "text/plain"
                    startActivity(shareIntent)
                }


                10 -> //GoogleFit Integration
                {
                  val googlefitAct = Intent(activity, GoogleFitActivity::class.java)
                  // Google Fit is opened with the string "all" under the "action" extra.
                  googlefitAct.putExtra("action","all")
                  startActivity(googlefitAct)
                }

                15 -> openThemeDialog()

            }
        }
    }


    /**
     * Both arguments are ignored: every call refreshes all rows from `rootView`.
     */
    private fun updateView(view: View, index: Int) {
        initAndUpdateAllView(rootView!!)
    }

    //Dark Mode Option Dialog
    private fun openThemeDialog() {
        // The working choice starts at `pos`. Radio taps change only `selectedIndex`, OK passes it
        // as a string to `darkModeChange`, and Cancel discards it. For example, with `pos` 0,
        // picking Dark sets `which` to 1, so OK calls `darkModeChange("1")`.
        var selectedIndex: Int = pos
        val mainArray = arrayOf<CharSequence>(
            resources.getString(R.string.str_mode_light), resources.getString(
                R.string.str_mode_dark
            )
        )


        // The dialog takes its theme from the mode in effect now, not from the item being chosen.
        val builder = if (isDarkMode) {
            AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
        } else {
            AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        }
        builder.setTitle(resources.getString(R.string.str_choose_theme))

        builder.setNegativeButton(resources.getString(R.string.Cancle)) { dialog, _ ->
            dialog.dismiss()
        }

        builder.setPositiveButton(resources.getString(R.string.dialog_ok)) { dialog, _ ->
            darkModeChange(selectedIndex.toString())
            dialog.dismiss()
        }

        builder.setSingleChoiceItems(mainArray, pos) { _, which ->
            selectedIndex = which
        }

        val mDialog = builder.create()
        mDialog.show()
    }


    private fun exportCSVClick() {
       (activity as BaseFireStoreActivity).checkForStoragePermission(this,1)
    }

    private fun exportTask() {
        // The CSV is written off the main thread, and the progress bar is hidden and the share
        // chooser started back on the UI thread. The attachment path is rebuilt here, so it points
        // at the export only if `exportToCSV` writes to that same file.
        progressCircular?.visibility = View.VISIBLE
        doAsync {
            SettViewHelperLogic.exportToCSV(app!!)
            uiThread {
                progressCircular?.visibility = View.GONE

                val filePath =
                    Environment.getExternalStorageDirectory().toString() + "/CSV/habitminder-logs.csv"

                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.export_data))
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePath)))
                emailIntent.type = "text/html"

                startActivity(Intent.createChooser(emailIntent, "Export"))
            }
        }
    }

    //bottom view
    private fun addBottomView(view: View) {
        //tapping the logo five times reveals the dashboard option
        view.findViewById<LinearLayout>(R.id.linear_logo).setOnClickListener {
            // Taps 1 to 4 only count. The fifth tap stores the dashboard flag and shows the row,
            // and taps 6 and later change nothing because only 5 matches.
            count++
            if (count == 5) {

                PrefrenceHelper.setIsDashBoardVisible(app!!, true)
                val dashboard = view.findViewById<LinearLayout>(R.id.ll_hb_dashborad)
                if (dashboard.visibility == View.GONE) {
                    dashboard.visibility =
                        View.VISIBLE
                }
            }
            Log.d("COUNT ", count.toString())
        }

        // Each social icon opens its profile page in a browser through `ACTION_VIEW`.
        view.findViewById<AppCompatImageView>(R.id.iv_facebook).setOnClickListener {

            val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("http://facebook.com/sampleapp")
            }
            startActivity(browserIntent)
        }

        view.findViewById<AppCompatImageView>(R.id.iv_twitter).setOnClickListener {

            val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("http://twitter.com/sampleapp")
            }
            startActivity(browserIntent)
        }

        view.findViewById<AppCompatImageView>(R.id.iv_instagram).setOnClickListener {

            val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("http://instagram.com/sampleapp")
            }
            startActivity(browserIntent)
        }

        val tvVersion = view.findViewById<AppCompatTextView>(R.id.tv_version)
        // The label is the version name followed by the version code in parentheses, for example
        // "N (C)", filled into the `R.string.version` format. If the package lookup fails, the
        // label keeps its layout text.
        try {
            val packageManager = activity!!.packageManager
            val pInfo: PackageInfo = packageManager.getPackageInfo(activity!!.packageName, 0)
            var strVersion: String? = pInfo.versionName

            strVersion += " (" + pInfo.versionCode + ")"

            val version = getString(R.string.version)
            val versionSet = String.format(version, strVersion)
            tvVersion.text = versionSet

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    //Override methods
    override fun getHeaderItem(currentHeader: View?) {

    }

    /**
     * Routes by request code only; `resultCode` is not checked. Habit-settings and week-start
     * returns clear the summary-loaded flag and refresh. A failed sign-in refreshes, so the sync
     * switch goes back to the stored sign-in flag. A premium return (1110) refreshes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_FROM_HABITSETTINGACTIVITY) {
            Utility.setSummaryLoaded(false)
            initAndUpdateAllView(rootView!!)
        } else if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)

            try {
                if (task.isSuccessful) {
                    //update the status as per token from sign in success of googleSign in task.
                    val account = task.getResult(ApiException::class.java)
                    // Google Sign In was successful, authenticate with Firebase
                    firebaseAuthWithGoogle(account!!)

                } else {
                    Log.i("Google SignIn", task.exception.toString())
                    initAndUpdateAllView(rootView!!)
                }
            } catch (e: ApiException) {
                // Google Sign In failed, update UI appropriately
                Log.w("Google SignIn", "Google sign in failed", e)
                initAndUpdateAllView(rootView!!)
            }
        } else if (requestCode == 1110) {
            initAndUpdateAllView(rootView!!)
        }
    }

    //firbase Google login credentials
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {

        // The credential is built from the Google ID token, with no access token.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)

        val task: Task<AuthResult> = mAuth!!.signInWithCredential(credential)

        // On success the sign-in flag is stored before the refresh, so the switch stays on, and
        // sync starts through the host, which must be a `MainActivity`. On failure the refresh
        // resets the switch from the unchanged flag.
        task.addOnCompleteListener(activity!!) { authTask ->
            if (authTask.isSuccessful) {

                PrefrenceHelper.setGoogleSignIn(HMApplication.getInstance(), true)
                (this@SettingsFragment.activity as MainActivity).startGoogleSync()
                initAndUpdateAllView(rootView!!)

            } else {
                Toast.makeText(activity!!, "Authentication Failed.", Toast.LENGTH_LONG).show()
                initAndUpdateAllView(rootView!!)
            }
        }
    }

    //darkMode Chnage Initiated
    fun darkModeChange(name: String) {
        // The preference is written first so that both the refresh and the restarted
        // `MainActivity` read the new value. Only "0" and "1" change the applied mode. The host
        // activity is then finished and replaced with a fade transition.
        PrefrenceHelper.setDarkMode(app!!, name)
        initAndUpdateAllView(rootView!!)

        if (name == "0") {
            app!!.applyDarkMode(HMApplication.DarkModeConfig.NO, false)
        } else if (name == "1") {
            app!!.applyDarkMode(HMApplication.DarkModeConfig.YES, false)
        }

        val intent = Intent(context, MainActivity::class.java)
        startActivity(intent)
        activity!!.finish()
        activity!!.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )

    }

    /**
     * Only index 1, the export request from `exportCSVClick`, starts an export; other indices are
     * ignored.
     */
    override fun onPermissionGranted(index: Int) {
        if (index == 1) {
            exportTask()
        }
    }

    override fun onPermissionDenied() {
    }

    override fun onPermissionBlocked() {
    }

    override fun onPermissionRequest() {
    }
}
