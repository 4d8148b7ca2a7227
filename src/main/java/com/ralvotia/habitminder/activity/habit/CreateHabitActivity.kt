/*
 * Shows habits, read as JSON through the application object, in a two-column grid with full-width
 * headers, and sends the user to a premium screen, a custom-habit screen or a new-habit screen for
 * the picked entry. onCreate sets up the grid spacing and icon glyphs, then starts LoadHabitsTask.
 * Its listener hands the JSON string back on the main thread to loadHabits, which parses it and
 * builds the adapter. Both launch paths use the same gate: with no purchase and three or more
 * stored habits, the premium screen opens instead. Child screens use request code 100, and a
 * RESULT_OK reply is passed up before this screen finishes.
 */
package com.ralvotia.habitminder.activity.habit

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.viewhelper.SpacingItemDecoration
import com.ralvotia.habitminder.model.jsonmodel.Habit
import com.ralvotia.habitminder.model.jsonmodel.HabitData
import com.ralvotia.habitminder.model.jsonmodel.IconData
import com.ralvotia.habitminder.util.HMApplication
import com.google.gson.Gson
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.google.gson.reflect.TypeToken
import com.ralvotia.habitminder.adapter.HabitsAdapter

class CreateHabitActivity : BaseActivity() {
    private lateinit var recyclerView :RecyclerView
    /**
     * Readable from outside but only assigned here; stays null until loadHabits parses a non-empty
     * list.
     */
    var adapter : HabitsAdapter? = null
        private set
    private lateinit var iconClose : HMTextView
    /**
     * Holds the "from" extra, which is forwarded to child screens and checked in onBackPressed.
     */
    private var fromScreen : String = ""
    private var heartIcon : String = ""
    /**
     * Replaced by loadIcons in onCreate before the loading task starts.
     */
    private var iconList : ArrayList<IconData> = ArrayList<IconData>()

    private fun setupLayoutAnimation(rvs: RecyclerView) {
        rvs.layoutAnimation = AnimationUtils.loadLayoutAnimation(
            rvs.context,
            R.anim.item_amimation_from_bottom
        )
        // Forces a fresh layout pass so the scheduled layout animation plays over every bound
        // item.
        rvs.adapter!!.notifyDataSetChanged()
        rvs.scheduleLayoutAnimation()
    }

    fun startCustomHabit(){
        // Gate example: unpaid with habitCount 3 opens the premium screen, while habitCount 2
        // opens the custom screen.
        if(!PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance()) && (HMApplication.getInstance().dbManager.habitCount >= 3)){
            startActivity(Intent(this, PremiumAPPActivity::class.java))
        }else {
            val intent = Intent(this, CustomHabitActivity::class.java)
            intent.putExtra("newhabit",0)
            intent.putExtra("from","" + fromScreen)
            // Request code 100 is what onActivityResult matches.
            startActivityForResult(intent, 100)
        }
        // Runs on both branches, so the premium screen slides in the same way.
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    fun closeAct(sender: View){
        hapticPerform(sender)
        onBackPressed()
    }

    fun openNewHabit(habit : Habit,headerName : String){
        // Same purchase gate as startCustomHabit; the early return skips the duplicate check.
        if(!PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance()) && (HMApplication.getInstance().dbManager.habitCount >= 3)){
            startActivity(Intent(this, PremiumAPPActivity::class.java))
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            return
        }
        // Requires a non-null name; a name already stored shows a toast and opens nothing.
        val exists = HMApplication.getInstance().dbManager.checkHabitExist(habit.name!!)
        if (exists) {
            Toast.makeText(this,getString(R.string.toast_habit_exist), Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(this, NewHabitActivity::class.java)
        intent.putExtra("habit",habit)
        intent.putExtra("habitCategory","" + headerName)
        intent.putExtra("from","" + fromScreen)
        startActivityForResult(intent, 100)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    /**
     * As a nested class rather than an inner one, it keeps no implicit reference to the activity;
     * the result reaches the activity only through the listener.
     */
    class LoadHabitsTask : AsyncTask<Void, Void, String>() {
        private var listener: OnHabitsLoadedListener? = null

        interface OnHabitsLoadedListener {
            fun onHabitsLoaded(habitsJson: String)
        }

        private fun readHabitsJson(): String? {
            return HMApplication.getInstance().readHabitsJson()
        }

        override fun doInBackground(vararg params: Void?): String? {
            // Perform the time-consuming task in the background
            return readHabitsJson()
        }

        /**
         * A null result never reaches the listener, so loadHabits is not called and the grid stays
         * empty.
         */
        override fun onPostExecute(result: String?) {
            // Update the UI on the main thread
            result?.let { listener?.onHabitsLoaded(it) }
        }

        /**
         * Must be set before onPostExecute runs, or the result is dropped.
         */
        fun setListener(listener: OnHabitsLoadedListener) {
            this.listener = listener
        }
    }

    /**
     * The subclass keeps the generic List<HabitData> type available at runtime for Gson.
     */
    private class HabitDataListType : TypeToken<List<HabitData>>()

    fun loadHabits(json : String){
        /**
         * The ArrayList cast works because Gson builds an ArrayList for a List target.
         */
        val jsonHabitObject: List<HabitData> = Gson().fromJson(json, HabitDataListType().type) as ArrayList<HabitData>

        // Handle the parsed data
        if (jsonHabitObject.isNotEmpty()) {
            // Runs only for a non-empty list; an empty file leaves the adapter null and the grid
            // unset.
            adapter = HabitsAdapter(this,jsonHabitObject as ArrayList<HabitData>?,iconList,heartIcon,getHMApplication())
            val gridLayoutManager = GridLayoutManager(this, 2) // 2 columns
            recyclerView!!.layoutManager = gridLayoutManager

            // Headers take both columns and habits take one; for example, a header at position 0
            // fills row one, and positions 1 and 2 share row two.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Check if the current item is a header, if so, make it occupy both columns
                    return if (adapter!!.isHeader(position)) gridLayoutManager.spanCount else 1
                }
            }

            recyclerView!!.adapter = adapter
            // Called after the adapter is attached, because setupLayoutAnimation dereferences it.
            setupLayoutAnimation(recyclerView!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_habit)
        // Phones are locked to portrait, while tablets may rotate.
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        recyclerView = findViewById(R.id.rv_habits)
        iconClose = findViewById<HMTextView>(R.id.icon_close)
        iconClose!!.text = getHMApplication().getIconCharByName(getString(R.string.icon_delete))
        heartIcon = getHMApplication().getIconCharByName(getString(R.string.icon_heartfilled))

        // A missing extra becomes the text "null", which never matches "tutorial".
        fromScreen = intent.getStringExtra("from").toString()
        var spacingItemDecoration : SpacingItemDecoration? = null
        // Picks the value passed to getDensityDpi by screen size bucket: 92 for xlarge, 100 for
        // large and 65 for anything else.
        if (Utility.getSizeName(this).equals("xlarge")) {
            spacingItemDecoration = SpacingItemDecoration(Utility.getDensityDpi(this, 92))
        }else if(Utility.getSizeName(this).equals("large")){
            spacingItemDecoration = SpacingItemDecoration(Utility.getDensityDpi(this, 100))
        }
        else{
            spacingItemDecoration = SpacingItemDecoration(Utility.getDensityDpi(this, 65))
        }
        recyclerView!!.addItemDecoration(spacingItemDecoration)

        iconList = getHMApplication().loadIcons();

        val task = LoadHabitsTask() // Create an AsyncTask instance
        task.setListener(object : LoadHabitsTask.OnHabitsLoadedListener {
            override fun onHabitsLoaded(habitsJson: String) {
                loadHabits(habitsJson)
            }
        })
        // The thread-pool executor keeps this load from queuing behind other AsyncTasks on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

    }
    /**
     * Applies the portrait lock again after each configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode === 100) {
            // A cancelled child leaves this grid open, while RESULT_OK closes it.
            if (resultCode === RESULT_OK) {
                // Passes success to whichever screen started this one.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // When opened from the tutorial, MainActivity is started before this screen finishes.
        if(fromScreen.equals("tutorial")){
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }
}
