/*
 * Shows a two-column grid of predefined habits grouped under full-width headers, parsed with Gson
 * from a JSON asset read on a background thread. onCreate loads the icon list and starts LoadJson,
 * whose listener hands the text to loadUIData on the main thread, where the adapter is built and
 * its entry animation runs. callNewHabitIntent and callCustomHabitIntent enforce a three-habit
 * limit for users without a purchase before opening the editor screens with request code 100. A
 * RESULT_OK from either editor closes this screen with RESULT_OK too, and the "from" extra decides
 * where back navigation leads.
 */
package com.ralvotia.habitminder.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.adapter.HabitsAdapter
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.VerticalItemDecoration
import com.ralvotia.habitminder.model.jsonmodel.Habit
import com.ralvotia.habitminder.model.jsonmodel.HabitData
import com.ralvotia.habitminder.model.jsonmodel.IconData
import com.ralvotia.habitminder.util.HMApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

class CreateHabitActivity : BaseActivity() {
    private var rvHabits: RecyclerView? = null
    private var icon_close: HMTextView? = null
    /**
     * Taken from the required "from" extra; the value "tutorial" sends back navigation to
     * MainActivity, and it is forwarded to both editor screens.
     */
    private var fromActivity: String = ""

    private var iconlist = ArrayList<IconData>()
    var adapter: HabitsAdapter? = null

    /**
     * Filled-heart glyph passed to the adapter.
     */
    private var iconHeartvalue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_habit)
        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        }
        this.rvHabits = findViewById(R.id.rv_habits)
        this.icon_close = findViewById(R.id.icon_close)

        icon_close!!.text = appdata!!.stringIconValue(getString(R.string.icon_delete))
        iconHeartvalue = appdata!!.stringIconValue(getString(R.string.icon_heartfilled))
        // The !! makes the "from" extra a precondition for opening this screen.
        this.fromActivity = intent.getStringExtra("from")!!

        // Item spacing: 92 for xlarge screens, 100 for large, 65 otherwise, each converted through
        // Utility.getDensityDpi.
        if (Utility.getSizeName(this) == "xlarge"){
            val verticalSpaceHeight = Utility.getDensityDpi(this, 92)
            val verticalItemDecoration = VerticalItemDecoration(verticalSpaceHeight)
            rvHabits!!.addItemDecoration(verticalItemDecoration)
        }
        else if (Utility.getSizeName(this) == "large"){
            val verticalSpaceHeight = Utility.getDensityDpi(this, 100)
            val verticalItemDecoration = VerticalItemDecoration(verticalSpaceHeight)
            rvHabits!!.addItemDecoration(verticalItemDecoration)
        }
        else {
            val verticalSpaceHeight = Utility.getDensityDpi(this, 65)
            val verticalItemDecoration = VerticalItemDecoration(verticalSpaceHeight)
            rvHabits!!.addItemDecoration(verticalItemDecoration)
        }

        // Loaded before the JSON task starts, so loadUIData can hand the complete icon list to the
        // adapter.
        iconlist = appdata!!.loadIconDataGlobally()

        val task = LoadJson()
        task.setListener(object: LoadJson.ExampleAsyncTaskListener{
            override fun onAsyncTaskFinished(value: String) {
                loadUIData(value)
            }
        })
        // THREAD_POOL_EXECUTOR lets the read run in parallel instead of queuing behind other
        // AsyncTasks on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Parses the asset JSON into HabitData entries; an empty list leaves the grid without an
     * adapter, so nothing is shown and no animation runs.
     */
    fun loadUIData(string: String){
        val type = object : TypeToken<ArrayList<HabitData>?>() {}.type
        val dataList = Gson().fromJson<ArrayList<HabitData>>(string, type)
        if (!dataList.isEmpty()){
            adapter =
                HabitsAdapter(
                    this,
                    dataList,
                    iconlist,
                    iconHeartvalue,
                    appdata!!
                )
            val linearLayoutManager =
                androidx.recyclerview.widget.GridLayoutManager(this, 2)
            rvHabits!!.layoutManager = linearLayoutManager
            // Headers take the full span count (2) and habits take 1; for example, a header at
            // position 0 fills the first row and positions 1 and 2 share the next.
            linearLayoutManager.spanSizeLookup = object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter!!.isHeader(position)) {
                        linearLayoutManager.spanCount
                    } else 1
                }
            }
            rvHabits!!.adapter = adapter

            runLayoutAnimation(rvHabits!!)
        }
    }

    /**
     * Declared as a nested class without inner, so it holds no implicit reference to the activity;
     * only the listener given through setListener links them.
     */
    class LoadJson : AsyncTask<Void?, Void?, String?>() {
        private var listener: ExampleAsyncTaskListener? = null
        override fun doInBackground(vararg p0: Void?): String {
            return  getJSonString()
        }

        /**
         * Runs on the main thread; a null result or missing listener means no callback, so the
         * grid is never filled.
         */
        override fun onPostExecute(result: String?) {
            if (result != null) {
                if (listener != null) {
                    listener!!.onAsyncTaskFinished(result)
                }
            }
        }

        private fun getJSonString(): String {
            return HMApplication.getInstance().loadJSONFromAsset()
        }

        fun setListener(listener: ExampleAsyncTaskListener) {
            this.listener = listener
        }

        interface ExampleAsyncTaskListener {
            fun onAsyncTaskFinished(value: String)
        }
    }

    override fun onBackPressed() {
        // Both branches close with the same slide-out animation; the tutorial path starts
        // MainActivity first.
        if(fromActivity != "tutorial"){
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
        else{
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
    }

    fun closeAct(sender: View){
        onBackPressed()
    }

    /**
     * Installs the bottom-up layout animation, refreshes the adapter and schedules the animation
     * for the next layout pass, so the items animate in on first display.
     */
    private fun runLayoutAnimation(recyclerView: RecyclerView) {
        val context = recyclerView.context
        val controller = AnimationUtils.loadLayoutAnimation(context, R.anim.item_amimation_from_bottom)
        recyclerView.layoutAnimation = controller
        recyclerView.adapter!!.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    /**
     * Checks run in order: the free-tier limit first, then a duplicate name, and only then is
     * NewHabitActivity opened.
     */
    fun callNewHabitIntent(habit: Habit, headerName:String){
        if(!PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())) {
            val habitCount = HMApplication.getInstance().dbManager.habitCount;
            // Unpurchased users may hold at most three habits: with 2 existing habits the flow
            // continues, while with 3 the premium screen opens instead.
            if (habitCount >= 3) {
                startActivity(Intent(this, PremiumAPPActivity::class.java))
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                return
            }
        }

        // Duplicates are detected by habit name alone, so a predefined habit already in the
        // database only shows a toast.
        if (HMApplication.getInstance().dbManager.checkHabitExist(habit.name!!)) {
            Toast.makeText(this, getString(R.string.toast_habit_exist), Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(this, NewHabitActivity::class.java)
        intent.putExtra("habit", habit as Serializable)
        intent.putExtra("habitCategory", "" + headerName)
        intent.putExtra("from", "" + fromActivity)
        // Request code 100 is the one onActivityResult checks.
        startActivityForResult(intent, 100)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
    }

    /**
     * Uses the same three-habit limit as callNewHabitIntent but no duplicate check, since no name
     * exists yet.
     */
    fun callCustomHabitIntent(){
        if(!PrefrenceHelper.getIsAppPurchase(HMApplication.getInstance())) {
            val habitCount = HMApplication.getInstance().dbManager.habitCount;
            if (habitCount >= 3) {
                startActivity(Intent(this, PremiumAPPActivity::class.java))
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                return
            }
        }

        val intent = Intent(this, CustomHabitActivity::class.java)
        intent.putExtra("newhabit", 0)
        intent.putExtra("from", "" + fromActivity)
        startActivityForResult(intent,100)
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay)

    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Keep phones locked to portrait

        if (!Utility.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from request 100 closes this screen; a cancelled editor leaves the
        // user on the habit list.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish()
            }
        }
    }
}
