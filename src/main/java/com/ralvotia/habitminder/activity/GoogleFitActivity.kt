/*
 * Lets the user turn Google Fit syncing on or off for four kinds of data: steps, weight, hydration
 * and calories expended. onCreate reads the "action" extra and shows either one row or the rows
 * for whichever of the four habits are stored in the database. A row click does one of two things.
 * It unsubscribes, or it runs a chain that asks for activity-recognition permission (steps and
 * calories only), then Google Sign-In fitness permission, then subscribes through FitDataProvider.
 * FitDataProvider answers through googleFitSubscribeSuccess or googleFitUnsubscribeSuccess. Each
 * answer writes the per-type PrefrenceHelper flag that decides both the next click branch and the
 * switch display.
 */
package com.ralvotia.habitminder.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.fit.FitDataProvider
import com.ralvotia.habitminder.helper.ThemeHelper
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.util.HMApplication
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType

class GoogleFitActivity : BaseActivity(), FitDataProvider.GoogleFitResultCallBack {
    /**
     * Holds views found by id in findCachedView. Only non-null lookups are stored, so an id that
     * is not in the layout is searched again on every call.
     */
    private val viewCache5 = mutableMapOf<Int, View?>()

    /**
     * "weight", "walk", "hydrate" and "calories" show a single row, and any other value shows
     * every stored habit. It is also turned into the subscribe flag, which is true only when it
     * equals "all".
     */
    private var action: String = "all"
    /**
     * These four codes go to GoogleSignIn.requestPermissions and are matched in onActivityResult.
     * They differ from 1000 and 2000, which tag the runtime permission requests handled in
     * onRequestPermissionsResult.
     */
    private val walkRequestCode = 1002
    private val weightRequestCode = 1003
    private val hydrateRequestCode = 1004
    private val caloriesRequestCode = 1005
    private lateinit var application : HMApplication
    private lateinit var skipTextView: HMTextView
    private lateinit var walkSwitch: SwitchCompat
    private lateinit var hydrateSwitch: SwitchCompat
    private lateinit var weightSwitch: SwitchCompat
    private lateinit var caloriesSwitch: SwitchCompat

    /**
     * One instance serves every subscribe and unsubscribe call on this screen, and this activity
     * is passed to it as the result callback.
     */
    private lateinit var fitHelper: FitDataProvider


    /**
     * Locks phones to portrait again after each configuration change, while tablets keep free
     * rotation. The same check runs in onCreate.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.google_fit_permission)
        // The cast requires the application class to be HMApplication, and it throws
        // ClassCastException otherwise.
        application = getApplicationContext() as HMApplication
        skipTextView = findViewById(R.id.tv_skip);
        walkSwitch = findViewById(R.id.sw_walk);
        hydrateSwitch = findViewById(R.id.sw_hydrate);
        weightSwitch = findViewById(R.id.sw_weight);
        caloriesSwitch = findViewById(R.id.sw_calories);
        // The skip view shows an icon glyph looked up by resource name, not plain text.
        skipTextView.setText(
            getHMApplication()!!.getIconCharByName(
                getString(
                    R.string.icon_delete
                )
            )
        );

        fitHelper = FitDataProvider()

        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        ThemeHelper.setSwitchColor(walkSwitch, ContextCompat.getColor(application, R.color.green))
        ThemeHelper.setSwitchColor(hydrateSwitch, ContextCompat.getColor(application, R.color.green))
        ThemeHelper.setSwitchColor(weightSwitch, ContextCompat.getColor(application, R.color.green))
        ThemeHelper.setSwitchColor(caloriesSwitch, ContextCompat.getColor(application, R.color.green))
        // A missing extra gives a null String, and toString() turns it into "null". That value
        // falls into the else branch, but it does not equal "all" later when the subscribe flag is
        // computed.
        action = intent.getStringExtra("action").toString()
         // The single-type branches show only their own row, leave the skip view hidden and skip
         // the database lookup.
         if(action == "weight"){
            (findCachedView(R.id.ll_weight) as LinearLayout).visibility = View.VISIBLE
        }else if(action == "walk"){
            (findCachedView(R.id.ll_walk) as LinearLayout).visibility = View.VISIBLE
        }else if(action == "hydrate"){
             (findCachedView(R.id.ll_hydrate) as LinearLayout).visibility = View.VISIBLE
        }else if(action == "calories"){
             (findCachedView(R.id.ll_calories) as LinearLayout).visibility = View.VISIBLE
        }else{
             // The skip control is shown only on the multi-habit path.
             skipTextView.visibility = View.VISIBLE
            // SQL IN-list of the Google Fit habit ids
            var habitIds = "("
            // With resource ids w, x, y and z, the finished string is ('w','x','y','z'). The order
            // is walk, weight, hydrate, burnCalories.
            habitIds += "'" + resources.getString(R.string.str_habit_id_walk)+"'"
            habitIds += ",'" + resources.getString(R.string.str_habit_id_weight)+"'"
            habitIds += ",'" + resources.getString(R.string.str_habit_id_hydrate)+"'"
            habitIds += ",'" + resources.getString(R.string.str_habit_id_burnCalories)+"'"
            habitIds += ")"
            // Returns the stored habits whose id appears in the list, so only habits the user
            // already has get a row.
            val listHabitModel = FetchRecords.getHabitWithUniqueId(application, habitIds)
            // With no matching habits the empty message is shown and onCreate returns early. No
            // row listeners are attached and the switches keep their layout defaults.
            if (listHabitModel.size == 0) {
                (findCachedView(R.id.tv_empty_habits) as HabitTextView).visibility = View.VISIBLE
                return
            } else {
                (findCachedView(R.id.tv_empty_habits) as HabitTextView).visibility = View.GONE
            }
            // Each returned habit reveals its own row. A habit whose id matches none of the four
            // leaves every row as it was.
            for (habitModel in listHabitModel){
                if (habitModel.habitId.equals(resources.getString(R.string.str_habit_id_walk))) {
                    (findCachedView(R.id.ll_walk) as LinearLayout).visibility = View.VISIBLE
                }else if (habitModel.habitId.equals(resources.getString(R.string.str_habit_id_weight))) {
                    (findCachedView(R.id.ll_weight) as LinearLayout).visibility = View.VISIBLE
                }else if (habitModel.habitId.equals(resources.getString(R.string.str_habit_id_hydrate))) {
                    (findCachedView(R.id.ll_hydrate) as LinearLayout).visibility = View.VISIBLE
                }else if (habitModel.habitId.equals(resources.getString(R.string.str_habit_id_burnCalories))) {
                    (findCachedView(R.id.ll_calories) as LinearLayout).visibility = View.VISIBLE
                }
            }

        }
        (findCachedView(R.id.ll_walk) as LinearLayout).setOnClickListener { view ->
            onWalkClick(view)
        }
        (findCachedView(R.id.ll_hydrate) as LinearLayout).setOnClickListener { view ->
            onHydrateClick(view)
        }
        (findCachedView(R.id.ll_weight) as LinearLayout).setOnClickListener { view ->
            onWeightClick(view)
        }
        (findCachedView(R.id.ll_calories) as LinearLayout).setOnClickListener { view ->
            onCaloriesClick(view)
        }
        // Runs after the listeners are attached, so every switch starts from the stored flag
        // rather than the layout default.
        updateWalkSwitch()
        updateHydrateSwitch()
        updateCaloriesSwitch()
        updateWeightSwitch()
    }
    /**
     * Performs haptic feedback first, then needs a network connection before it reads or changes
     * any Fit state.
     */
    private fun onWalkClick(view: View) {
        hapticPerform(view)
        if (Utility.isNetworkConnected(this)) {
            // When the type is already enabled, the click goes to fitHelper with this activity as
            // the GoogleFitResultCallBack. Its results come back through googleFitSubscribeSuccess
            // or googleFitUnsubscribeSuccess.
            if (PrefrenceHelper.getGoogleFitWalkSyncs(application)) {
                fitHelper.unsubscribe(this, this, DataType.TYPE_STEP_COUNT_DELTA)
            } else {
                // Asks for runtime activity-recognition permission before the Google Sign-In step.
                // If the permission is already granted, it goes straight on.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACTIVITY_RECOGNITION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    connectWalk()
                } else if (Build.VERSION.SDK_INT >= 29) {
                    // Code 1000 sends the grant result to connectWalk in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                        1000
                    )
                }
            }
        } else {
            // Offline clicks only show this toast and change no state.
            Toast.makeText(this, resources.getString(R.string.pleaseconnectinternet), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Same toggle as walk, but hydration needs no runtime permission, so disabled syncing goes
     * straight to connectHydrate.
     */
    private fun onHydrateClick(view: View) {
        hapticPerform(view)
        if (Utility.isNetworkConnected(this)) {
            if (PrefrenceHelper.getGoogleFitHydrateSyncs(application)) {
                fitHelper.unsubscribe(this, this, DataType.TYPE_HYDRATION)
            } else {
                connectHydrate()
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.pleaseconnectinternet), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Weight also skips the runtime permission step and toggles on the stored weight flag alone.
     */
    private fun onWeightClick(view: View) {
        hapticPerform(view)
        if (Utility.isNetworkConnected(this)) {
            if (PrefrenceHelper.getGoogleFitWeightSyncs(application)) {
                fitHelper.unsubscribe(this, this, DataType.TYPE_WEIGHT)
            } else {
                connectWeight()
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.pleaseconnectinternet), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Mirrors onWalkClick, but tags its runtime request with 2000 so the grant resumes in
     * connectCalories.
     */
    private fun onCaloriesClick(view: View) {
        hapticPerform(view)
        if (Utility.isNetworkConnected(this)) {
            if (PrefrenceHelper.getGoogleFitCaloriesSyncs(application)) {
                fitHelper.unsubscribe(this, this, DataType.TYPE_CALORIES_EXPENDED)
            } else {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACTIVITY_RECOGNITION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    connectCalories()
                } else if (Build.VERSION.SDK_INT >= 29) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                        2000
                    )
                }
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.pleaseconnectinternet), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Copies the stored calories flag into the checked state. The final line always disables the
     * switch, so it only displays state, and changes happen through the row click.
     */
    private fun updateCaloriesSwitch() {
        if (PrefrenceHelper.getGoogleFitCaloriesSyncs(application)) {
            caloriesSwitch.isEnabled = true
            caloriesSwitch.isChecked = true
        } else {
            caloriesSwitch.isEnabled = true
            caloriesSwitch.isChecked = false
        }
        caloriesSwitch.isEnabled = false
    }
    /**
     * Hydration version of the same display-only refresh.
     */
    private fun updateHydrateSwitch() {
        if (PrefrenceHelper.getGoogleFitHydrateSyncs(application)) {
            hydrateSwitch.isEnabled = true
            hydrateSwitch.isChecked = true
        } else {
            hydrateSwitch.isEnabled = true
            hydrateSwitch.isChecked = false
        }
        hydrateSwitch.isEnabled = false
    }
    /**
     * Walk version of the same display-only refresh. It is called from onCreate and from both
     * FitDataProvider callbacks.
     */
    private fun updateWalkSwitch() {
        if (PrefrenceHelper.getGoogleFitWalkSyncs(application)) {
            walkSwitch.isEnabled = true
            walkSwitch.isChecked = true
        } else {
            walkSwitch.isEnabled = true
            walkSwitch.isChecked = false
        }
        walkSwitch.isEnabled = false
    }
    /**
     * Weight version of the same display-only refresh.
     */
    private fun updateWeightSwitch() {
        if (PrefrenceHelper.getGoogleFitWeightSyncs(application)) {
            weightSwitch.isEnabled = true
            weightSwitch.isChecked = true
        } else {
            weightSwitch.isEnabled = true
            weightSwitch.isChecked = false
        }
        weightSwitch.isEnabled = false
    }
    /**
     * Maps the returned DataType to its preference flag, sets it false and refreshes that switch.
     * An unmatched type changes nothing.
     */
    override fun googleFitUnsubscribeSuccess(type: DataType?) {
        // Code to execute when permission is revoked
        if (type!! == DataType.TYPE_STEP_COUNT_DELTA) {
            PrefrenceHelper.setGoogleFitWalkSyncs(application, false)
            updateWalkSwitch()
        } else if (type == DataType.TYPE_WEIGHT) {
            PrefrenceHelper.setGoogleFitWeightSyncs(application, false)
            updateWeightSwitch()
        } else if (type == DataType.TYPE_HYDRATION) {
            PrefrenceHelper.setGoogleFitHydrateSyncs(application, false)
            updateHydrateSwitch()
        } else if (type == DataType.TYPE_CALORIES_EXPENDED) {
            PrefrenceHelper.setGoogleFitCaloriesSyncs(application, false)
            updateCaloriesSwitch()
        }
    }
    /**
     * Sets the flag for the confirmed type to true. The next click for that row then takes the
     * unsubscribe branch.
     */
    override fun googleFitSubscribeSuccess(type: DataType?) {
        // Code to execute when permission is granted
        if (type!! == DataType.TYPE_STEP_COUNT_DELTA) {
            PrefrenceHelper.setGoogleFitWalkSyncs(application, true)
            updateWalkSwitch()
        } else if (type == DataType.TYPE_WEIGHT) {
            PrefrenceHelper.setGoogleFitWeightSyncs(application, true)
            updateWeightSwitch()
        } else if (type == DataType.TYPE_HYDRATION) {
            PrefrenceHelper.setGoogleFitHydrateSyncs(application, true)
            updateHydrateSwitch()
        } else if (type == DataType.TYPE_CALORIES_EXPENDED) {
            PrefrenceHelper.setGoogleFitCaloriesSyncs(application, true)
            updateCaloriesSwitch()
        }
    }
    /**
     * Part of the GoogleFitResultCallBack contract, left empty here.
     */
    override fun googleFitSyncResult() {
        // No sync result is reported to this screen.
    }
    /**
     * Only the first grant result is checked because each request asks for one permission. A
     * denial or an empty array (an interrupted request) leaves everything unchanged.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1000) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Permission granted
                connectWalk()
            }

        }else if (requestCode == 2000) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Permission granted
                connectCalories()
            }
        }
    }

    /**
     * Performs haptic feedback, then leaves the screen through onBackPressed.
     */
    fun onSkip(view: View) {
        hapticPerform(view)
        onBackPressed()
    }


    /**
     * Builds read and write options for step count. If the last signed-in account lacks them, it
     * opens the consent flow tagged with walkRequestCode and continues in onActivityResult.
     * Otherwise it subscribes at once, passing true only when action is "all".
     */
    fun connectWalk() {
        if (Utility.isNetworkConnected(this)) {
            val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .build()
            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(this),
                    fitnessOptions
                )
            ) {
                GoogleSignIn.requestPermissions(
                    this, walkRequestCode, GoogleSignIn.getLastSignedInAccount(this), fitnessOptions
                )
            } else {
                // Success arrives later in googleFitSubscribeSuccess, which stores the walk flag
                // and refreshes the switch.
                fitHelper.subscribe(this, action == "all", this, DataType.TYPE_STEP_COUNT_DELTA)
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.pleaseconnectinternet), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Same flow as connectWalk for weight, with weightRequestCode marking the consent result.
     */
    fun connectWeight() {
        if (Utility.isNetworkConnected(this)) {
            val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
                .build()
            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(this),
                    fitnessOptions
                )
            ) {
                GoogleSignIn.requestPermissions(
                    this, weightRequestCode, GoogleSignIn.getLastSignedInAccount(this), fitnessOptions
                )
            } else {
                fitHelper.subscribe(this, action == "all", this, DataType.TYPE_WEIGHT)
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.pleaseconnectinternet), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Same flow for hydration. Its consent result comes back under hydrateRequestCode.
     */
    fun connectHydrate() {
        if (Utility.isNetworkConnected(this)) {
            val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_HYDRATION, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_HYDRATION, FitnessOptions.ACCESS_WRITE)
                .build()
            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(this),
                    fitnessOptions
                )
            ) {
                GoogleSignIn.requestPermissions(
                    this,
                    hydrateRequestCode,
                    GoogleSignIn.getLastSignedInAccount(this),
                    fitnessOptions
                )
            } else {
                fitHelper.subscribe(this, action == "all", this, DataType.TYPE_HYDRATION)
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.pleaseconnectinternet), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Same flow for calories expended. It is reached from the row click or after the 2000 runtime
     * grant.
     */
    fun connectCalories() {
        if (Utility.isNetworkConnected(this)) {
            val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                .build()
            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(this),
                    fitnessOptions
                )
            ) {
                GoogleSignIn.requestPermissions(
                    this,
                    caloriesRequestCode,
                    GoogleSignIn.getLastSignedInAccount(this),
                    fitnessOptions
                )
            } else {
                fitHelper.subscribe(this, action == "all", this, DataType.TYPE_CALORIES_EXPENDED)
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.pleaseconnectinternet), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * A cancelled or failed consent gives a result other than RESULT_OK and leaves every flag
     * untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Uses the same navigation flag as the direct subscribe path, so both paths behave the
            // same after subscribing.
            val shouldNavigateToMainActivity = action == "all"
            if (requestCode == walkRequestCode) {
                fitHelper.subscribe(this, shouldNavigateToMainActivity, this, DataType.TYPE_STEP_COUNT_DELTA)

            } else if (requestCode == weightRequestCode) {
                fitHelper.subscribe(this, shouldNavigateToMainActivity, this, DataType.TYPE_WEIGHT)

            } else if (requestCode == hydrateRequestCode) {
                fitHelper.subscribe(this, shouldNavigateToMainActivity, this, DataType.TYPE_HYDRATION)

            } else if (requestCode == caloriesRequestCode) {
                fitHelper.subscribe(this, shouldNavigateToMainActivity, this, DataType.TYPE_CALORIES_EXPENDED)

            }
        }
    }

    /**
     * Only delegates to the superclass. It is kept as the exit that onSkip calls.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Looks the id up in viewCache5 first and falls back to findViewById. For example, a first
     * call with ll_walk searches the layout and stores the row, and later calls return the stored
     * view.
     */
    fun findCachedView(habitLayoutIds:Int):View? {
        var view = viewCache5.get(habitLayoutIds)
        if (view == null) {
            view = findViewById(habitLayoutIds)
            if (view != null) {
                viewCache5.put(habitLayoutIds, view)
            }
        }
        return view
    }

}
