/*
 * Lets the user edit how often a habit repeats and when it reminds, then hands the edited
 * HabitModel back to the caller. onCreate reads the model from the "habitmodel" extra, copies its
 * frequency fields into per-tab state (chosen days, times per week, position in the month,
 * day-time option) and opens the matching tab through showTab. Tab, sub-tab, day-box and adapter
 * callbacks update that state, while showTab swaps the visible controls and the reminder list's
 * adapter for the daily, weekly or monthly tab. saveFrequency writes the active tab's state back
 * into the model and returns it with RESULT_OK; leaving through back calls no setResult.
 */
package com.ralvotia.habitminder.activity

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TimePicker

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.DaysUICheckBox
import com.ralvotia.habitminder.customui.view.FrSubTabLinearLayout
import com.ralvotia.habitminder.customui.view.FrTabLinearLayout
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication

import com.google.gson.Gson

import java.util.Date
import java.util.Locale

import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.helper.utils.Utility

import com.ralvotia.habitminder.adapter.FrDailyReminderAdapter
import com.ralvotia.habitminder.adapter.FrMonthlyReminderAdapter
import com.ralvotia.habitminder.adapter.FrWeeklyReminderAdapter

/**
 * Implements the listener interfaces of both tab strips, the three reminder adapters and the day
 * boxes, so each of those views reports its changes straight into this activity's fields.
 */
class FrequencyActivity : BaseActivity(), FrTabLinearLayout.TabClickListener,
    FrWeeklyReminderAdapter.MyInterface, FrMonthlyReminderAdapter.MyInterface,
    DaysUICheckBox.ToggleListener, FrSubTabLinearLayout.TabClickListener, FrDailyReminderAdapter.MyInterface {
    /**
     * The habit being edited; onCreate dereferences it with !!, so the activity cannot start
     * without the "habitmodel" extra.
     */
    private var habitModel: HabitModel? = null
    private lateinit var repeatMenuText: AppCompatTextView
    private lateinit var subTabLayout: FrSubTabLinearLayout
    private lateinit var saveButtonLayout: LinearLayout
    private lateinit var dailyCountLayout: LinearLayout
    private lateinit var dailyAdapter: FrDailyReminderAdapter
    /**
     * Active tab: 0 daily, 1 weekly, 2 monthly, as set by showTab; saveFrequency stores it as the
     * frequency type and the callbacks branch on it.
     */
    private var frequencyTab = 0
    private lateinit var reminderRecycler: RecyclerView
    /**
     * Weekly count, matching the sub-tab labels "1" to "6"; onCreate sets it to 2 whenever the
     * habit is not weekly.
     */
    private var timesPerWeek = 2
    /**
     * Monthly position index: 0 beginning, 1 middle, 2 end, as mapped in onTabSelected.
     */
    private var monthPosition = 0
    /**
     * Option index reported by the weekly adapter through onMethodCallback(Int); monthlyDayTime
     * holds the same for the monthly adapter.
     */
    private var weeklyDayTime = 0
    private var monthlyDayTime = 0
    private var checkMarkIcon: String? = null
    private var is24Hour = false
    /**
     * Day strings checked for the daily schedule; bindDayBoxes hands this one list to every day
     * box and onDaySelectionChanged edits it.
     */
    private val selectedDays = ArrayList<String>()
    /**
     * Entries of the monthy_reminder string array, given as the option list to both the weekly and
     * the monthly adapter.
     */
    private var monthlyOptions: List<String> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_frequency)
        // Phones are kept in portrait; onConfigurationChanged applies the same rule again.
        if (!Utility.isTablet(this)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val array = resources.getStringArray(R.array.monthy_reminder)
        monthlyOptions = array.toList()

        if (intent.hasExtra("habitmodel")) {
            habitModel = intent.getSerializableExtra("habitmodel") as HabitModel
        }
        val scrollView = findViewById<ScrollView>(R.id.scrollview)
        scrollView.smoothScrollTo(0, 0)

        val frequencyTabLayout: FrTabLinearLayout by findViewByIdLazy(R.id.sliding_repeat)
        val main = ArrayList<String?>()
        main.add(resources.getString(R.string.daily))
        main.add(resources.getString(R.string.weekly))
        main.add(resources.getString(R.string.monthly))
        // The frequency type doubles as the tab index because the tabs are added in the order
        // daily, weekly, monthly.
        frequencyTabLayout.selPosition = habitModel!!.frequencyType!!
        frequencyTabLayout.frequencyActivity = true
        // habitColor is stored as hex digits without the '#'; Color.parseColor throws
        // IllegalArgumentException if the joined string is not a valid color.
        frequencyTabLayout.progressColor = Color.parseColor("#" + habitModel!!.habitColor!!)
        frequencyTabLayout.addTabs(main)
        frequencyTabLayout.tabClickListener = this

        subTabLayout = findViewById(R.id.sliding_repeatmenu)
        saveButtonLayout = findViewById(R.id.linear_saveButton)
        checkMarkIcon =
            getHMApplication().getIconCharByName(getString(R.string.icon_checkMark))

        repeatMenuText = findViewById(R.id.tvRepeatMenu)

        subTabLayout.tabClickListener = this
        subTabLayout.progressColor = Color.parseColor("#${habitModel!!.habitColor!!}")

        reminderRecycler = findViewById(R.id.rvReminder)
        // Lets the list scroll along with the enclosing ScrollView rather than on its own.
        reminderRecycler.isNestedScrollingEnabled = false

        // mutate() gives this background its own state, so recoloring it to the habit color does
        // not change other views that share the same drawable resource.
        val drawable: GradientDrawable =
            saveButtonLayout.background.mutate().current as GradientDrawable
        drawable.setColor(Color.parseColor("#${habitModel!!.habitColor!!}"))

        dailyCountLayout = findViewById(R.id.ll_daily_count)

        val day7: DaysUICheckBox = findViewById(R.id.day7)
        val day1: DaysUICheckBox = findViewById(R.id.day1)
        val day2: DaysUICheckBox = findViewById(R.id.day2)
        val day3: DaysUICheckBox = findViewById(R.id.day3)
        val day4: DaysUICheckBox = findViewById(R.id.day4)
        val day5: DaysUICheckBox = findViewById(R.id.day5)
        val day6: DaysUICheckBox = findViewById(R.id.day6)

        // Label the day boxes in order, starting from the configured first day of the week
        val firstDay = PrefrenceHelper.getFirstDayofWeek(HMApplication.getInstance())
        // The two loops walk the week from firstDay up to 7 and then wrap from 1, assigning
        // counter 0 to 6 to the boxes day7, day1 … day6 in that order. With firstDay 2, days 2 to
        // 7 land on day7 through day5 and day 1 lands on day6. Each box gets the first letter and
        // the first three letters of the name, uppercased.
        var counter = 0
        for (i in firstDay..7) {
            val date = DateConvertHelper.getDayofWeek(i).toString()
            when (counter) {
                0 -> {
                    day7.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                1 -> {
                    day1.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                2 -> {
                    day2.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                3 -> {
                    day3.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                4 -> {
                    day4.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                5 -> {
                    day5.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                6 -> {
                    day6.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
            }
            counter++
        }
        // Wrap-around part: runs only when firstDay is above 1 and continues the counter where the
        // first loop stopped.
        for (i in 1 until firstDay) {
            val date = DateConvertHelper.getDayofWeek(i).toString()
            when (counter) {
                0 -> {
                    day7.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                1 -> {
                    day1.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                2 -> {
                    day2.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                3 -> {
                    day3.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                4 -> {
                    day4.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                5 -> {
                    day5.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
                6 -> {
                    day6.setDayNames(
                        date.substring(0, 1).uppercase(Locale.getDefault()),
                        date.substring(0, 3).uppercase(Locale.getDefault())
                    )
                }
            }
            counter++
        }
        val tabName: String

        if (habitModel!!.frequencyType!! == 0) {
            tabName = resources.getString(R.string.daily)
            selectedDays.clear()
            // An empty frequency means no days; testing for it keeps split from returning a single
            // empty entry that would be added as a selected day.
            val days = if (habitModel!!.frequency == "") null else habitModel!!.frequency!!.split(",")
            if (null != days && days.isNotEmpty()) {
                days.forEach {
                    selectedDays.add(it)
                }
            }
            // The other tabs' values go back to their defaults, which is what showTab shows if the
            // user switches to them.
            timesPerWeek = 2
            monthPosition = 0
            weeklyDayTime = 0
            monthlyDayTime = 0
            bindDayBoxes()
        } else if (habitModel!!.frequencyType!! == 1) {
            tabName = resources.getString(R.string.weekly)
            // For weekly habits frequency holds the count as text; toInt throws
            // NumberFormatException if it is not a number.
            timesPerWeek = habitModel!!.frequency!!.toInt()
            selectedDays.clear()
            // selectedDays is filled with all seven days, so the daily tab, if opened, passes
            // every day to the day boxes.
            populateWeekDays()
            monthPosition = 0
            weeklyDayTime = habitModel!!.dayTime!!
            monthlyDayTime = 0
        } else if (habitModel!!.frequencyType!! == 2) {
            tabName = resources.getString(R.string.monthly)
            // For monthly habits frequency holds the month position index as text.
            monthPosition = habitModel!!.frequency!!.toInt()
            selectedDays.clear()
            populateWeekDays()
            timesPerWeek = 2
            weeklyDayTime = 0
            monthlyDayTime = habitModel!!.dayTime!!

        } else {
            // Any other frequency type stops here, before showTab, so no tab content is set up.
            return
        }
        showTab(tabName)

    }

    /**
     * Click handler receiving the tapped view: gives haptic feedback on it, then leaves the same
     * way as the back button.
     */
    fun closeAct(view: View) {
        this.hapticPerform(view)
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Adds the slide-out-to-bottom exit animation after the activity finishes.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Appends the seven day strings in the order of the str_sun to str_sat resources; callers
     * clear selectedDays first, otherwise entries would repeat.
     */
    fun populateWeekDays() {
        selectedDays.add(resources.getString(R.string.str_sun))
        selectedDays.add(resources.getString(R.string.str_mon))
        selectedDays.add(resources.getString(R.string.str_tue))
        selectedDays.add(resources.getString(R.string.str_wed))
        selectedDays.add(resources.getString(R.string.str_thu))
        selectedDays.add(resources.getString(R.string.str_fri))
        selectedDays.add(resources.getString(R.string.str_sat))
    }

    /**
     * Main tab callback: rebuilds the screen for the tapped tab's label.
     */
    override fun onTabClick(tab: String, textView: AppCompatTextView) {
        this.hapticPerform(textView)
        showTab(tab)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!Utility.isTablet(this)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Day-time option picked in the weekly or monthly adapter; on the daily tab the value is
     * ignored.
     */
    override fun onMethodCallback(day: Int) {
        when (frequencyTab) {
            1 -> {
                weeklyDayTime = day
            }
            2 -> {
                monthlyDayTime = day
            }
        }
    }

    /**
     * Defers findViewById until the delegated value is first read; a view of the wrong type throws
     * ClassCastException at that read, not at the declaration.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> Activity.findViewByIdLazy(id: Int): Lazy<T> {
        return lazy { findViewById<View>(id) as T }
    }

    /**
     * Gives each of the seven day boxes the habit color, this activity as toggle listener and the
     * shared selectedDays list through setToggleValue.
     */
    private fun bindDayBoxes(){
        val day7: DaysUICheckBox by findViewByIdLazy(R.id.day7)
        day7.setProgressColor(Color.parseColor("#${habitModel!!.habitColor!!}"))
        day7.setToggleListener(this)
        day7.setToggleValue(selectedDays)

        val day1: DaysUICheckBox by findViewByIdLazy(R.id.day1)
        day1.setProgressColor(Color.parseColor("#${habitModel!!.habitColor!!}"))
        day1.setToggleListener(this)
        day1.setToggleValue(selectedDays)

        val day2: DaysUICheckBox by findViewByIdLazy(R.id.day2)
        day2.setProgressColor(Color.parseColor("#${habitModel!!.habitColor!!}"))
        day2.setToggleListener(this)
        day2.setToggleValue(selectedDays)

        val day3: DaysUICheckBox by findViewByIdLazy(R.id.day3)
        day3.setProgressColor(Color.parseColor("#${habitModel!!.habitColor!!}"))
        day3.setToggleListener(this)
        day3.setToggleValue(selectedDays)

        val day4: DaysUICheckBox by findViewByIdLazy(R.id.day4)
        day4.setProgressColor(Color.parseColor("#${habitModel!!.habitColor!!}"))
        day4.setToggleListener(this)
        day4.setToggleValue(selectedDays)

        val day5: DaysUICheckBox by findViewByIdLazy(R.id.day5)
        day5.setProgressColor(Color.parseColor("#${habitModel!!.habitColor!!}"))
        day5.setToggleListener(this)
        day5.setToggleValue(selectedDays)

        val day6: DaysUICheckBox by findViewByIdLazy(R.id.day6)
        day6.setProgressColor(Color.parseColor("#${habitModel!!.habitColor!!}"))
        day6.setToggleListener(this)
        day6.setToggleValue(selectedDays)
    }

    /**
     * Keeps selectedDays in step with the boxes; remove deletes only the first matching entry and
     * does nothing if the day is absent.
     */
    override fun onDaySelectionChanged(day: String, isCheck: Boolean) {
        if (isCheck) {
            selectedDays.add(day)
        } else {
            selectedDays.remove(day)
        }
    }

    /**
     * Sub-tab callback. On the weekly tab the label is the count itself, so "3" gives 3 and the
     * repeat text is refreshed; on the monthly tab the label maps to 0, 1 or 2. On the daily tab
     * nothing changes, and a label matching no case leaves monthPosition as it was.
     */
    override fun onTabSelected(tab: String, textView: AppCompatTextView) {
        this.hapticPerform(textView)
        when (frequencyTab) {
            1 -> {
                timesPerWeek = tab.toInt()
                updateRepeatText()
            }
            2 -> {
                when (tab) {
                    resources.getString(R.string.str_beginning) -> {
                        monthPosition = 0
                    }
                    resources.getString(R.string.str_middle) -> {
                        monthPosition = 1
                    }
                    resources.getString(R.string.str_end) -> {
                        monthPosition = 2
                    }
                }
            }
        }
    }

    fun showTab(tabName: String) {
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
        Log.d("HabitMinder Tab", tabName)
        // Daily branch: the reminder times are read from the model's JSON every time and a new
        // FrDailyReminderAdapter replaces the old one, so times edited before a switch away are
        // not kept when the tab is shown again, because only saveFrequency writes them to the
        // model.
        if (tabName == resources.getString(R.string.daily)) {
            bindDayBoxes()
            frequencyTab = 0
            repeatMenuText.text = getString(R.string.Fr_OnTheseDays)
            dailyCountLayout.visibility = View.VISIBLE
            subTabLayout.visibility = View.GONE

            val gson = Gson()
            // Both fields must hold JSON string arrays; the output of formatList, with its
            // trailing spaces inside the quotes, parses here.
            val reminderTimes: List<String> = gson.fromJson(
                habitModel!!.reminderTimes!!,
                Array<String>::class.java
            ).toList()
            val allReminderTimes: List<String> = gson.fromJson(
                habitModel!!.allReminderTimes!!,
                Array<String>::class.java
            ).toList()
            dailyAdapter =
                FrDailyReminderAdapter(
                    this@FrequencyActivity,
                    this@FrequencyActivity,
                    0,
                    habitModel!!.habitColor
                )
            val layoutManager = GridLayoutManager(this@FrequencyActivity, 1).also {
                reminderRecycler.setLayoutManager(it)
            }
            reminderRecycler.adapter = dailyAdapter
            // The full list goes first and the enabled list second; saveFrequency reads them back
            // as allReminderList and reminderList.
            dailyAdapter.addAll(allReminderTimes, reminderTimes)

        } else if (tabName == resources.getString(R.string.weekly)) {
            frequencyTab = 1
            // The model's frequency is overwritten as soon as this tab is shown, before any save.
            habitModel!!.frequency = timesPerWeek.toString()

            dailyCountLayout.visibility = View.GONE
            subTabLayout.visibility = View.VISIBLE

            val main = ArrayList<String>()
            main.add("1")
            main.add("2")
            main.add("3")
            main.add("4")
            main.add("5")
            main.add("6")

            // The sub-tabs "1" to "6" sit at indexes 0 to 5, so timesPerWeek 2 selects index 1.
            subTabLayout.selPosition = timesPerWeek - 1
            subTabLayout.populateTabs(main)
            updateRepeatText()
            adapter =
                FrWeeklyReminderAdapter(
                    this@FrequencyActivity,
                    monthlyOptions,
                    this@FrequencyActivity,
                    weeklyDayTime,
                    habitModel!!.habitColor,
                    checkMarkIcon
                )
            val layoutManager = GridLayoutManager(this@FrequencyActivity, 1).also {
                reminderRecycler.setLayoutManager(it)
            }
            reminderRecycler.adapter = adapter
        } else if (tabName == resources.getString(R.string.monthly)) {
            frequencyTab = 2
            habitModel!!.frequency = monthPosition.toString()

            dailyCountLayout.visibility = View.GONE
            subTabLayout.visibility = View.VISIBLE

            val main = ArrayList<String>()
            main.add(resources.getString(R.string.str_beginning))
            main.add(resources.getString(R.string.str_middle))
            main.add(resources.getString(R.string.str_end))

            // The three labels sit at indexes 0, 1 and 2, matching monthPosition directly.
            subTabLayout.selPosition = monthPosition
            subTabLayout.populateTabs(main)
            repeatMenuText.text = getString(R.string.Fr_TimeofMonth)
            adapter =
                FrMonthlyReminderAdapter(
                    this@FrequencyActivity,
                    monthlyOptions,
                    this@FrequencyActivity,
                    monthlyDayTime,
                    habitModel!!.habitColor,
                    checkMarkIcon
                )
            val layoutManager = GridLayoutManager(this@FrequencyActivity, 1).also {
                reminderRecycler.setLayoutManager(it)
            }
            reminderRecycler.adapter = adapter

        } else {
            // A label that is none of the main tabs is treated as a sub-tab label and sets the
            // same values as onTabSelected, without refreshing the repeat text; on the weekly tab
            // toInt throws for non-numeric text.
            when (frequencyTab) {
                1 -> {
                    timesPerWeek = tabName.toInt()
                }
                2 -> {
                    when (tabName) {
                        resources.getString(R.string.str_beginning) -> {
                            monthPosition = 0
                        }
                        resources.getString(R.string.str_middle) -> {
                            monthPosition = 1
                        }
                        resources.getString(R.string.str_end) -> {
                            monthPosition = 2
                        }
                    }
                }
            }
        }

    }
    /**
     * Builds the JSON-style array that showTab later reads back with Gson. For ["07:00", "21:30"]
     * it gives `[  "07:00 ", "21:30 " ] `. Each value keeps a space before its closing quote, so
     * parsed times carry it, and showTimePicker trims them before splitting. A value is trimmed
     * first, so saving again does not add a second space.
     */
    private fun formatList(array: ArrayList<String>): String {
        var returnStr = "[ "
        for (i in 0 until array.size) {
            returnStr += " \"" + array[i].trim() + " \""
            if (i < array.size - 1) returnStr += ","
        }
        returnStr += " ] "
        return returnStr
    }

    /**
     * Click handler: copies the active tab's state into the model and returns it.
     */
    fun saveFrequency(view: View) {
        this.hapticPerform(view)
        habitModel!!.frequencyType = frequencyTab
        var frequencyString = ""
        Log.d("HabitMinder Pos", "" + weeklyDayTime)
        when (frequencyTab) {
            0 -> {
                // Joins selectedDays with commas and no trailing comma: entries A, B, C give
                // "A,B,C", and no days give an empty frequency. The daily branch of onCreate
                // splits this string back apart.
                for (i in 0 until selectedDays.size) {
                    frequencyString += if (i <= selectedDays.size - 2) {
                        selectedDays[i] + ","
                    } else {
                        selectedDays[i]
                    }
                }
                habitModel!!.frequency = frequencyString
                // Reads the adapter created by the daily branch of showTab.
                habitModel!!.allReminderTimes = formatList(dailyAdapter.allReminderList)
                habitModel!!.reminderTimes = formatList(dailyAdapter.reminderList)
            }
            1 -> {
                habitModel!!.frequency = timesPerWeek.toString()
                habitModel!!.dayTime = weeklyDayTime
            }
            2 -> {
                habitModel!!.frequency = monthPosition.toString()
                habitModel!!.dayTime = monthlyDayTime
            }
        }

        // Returns the model under the same "habitmodel" key it arrived with, then finishes with
        // the slide-out animation.
        val returnIntent = Intent()
        returnIntent.putExtra("habitmodel", habitModel)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Opens a time picker preset to interval in "HH:mm" form; trim removes the trailing space that
     * formatList leaves. An empty interval opens nothing, and a value without ':' throws when
     * times[1] is read. The 24-hour mode follows is24HourFormat, and position and isAllReminder
     * pass unchanged to onTimeSet.
     */
    fun showTimePicker(interval: String, position: Int, isAllReminder: Boolean, view: View) {
        this.hapticPerform(view)
        this.is24Hour = this.is24HourFormat()
        if (interval.length > 0) {
            val times = interval.trim().split(":")
            TimePickerDialog(
                this,
                { mView, hours, minutes ->
                    onTimeSet(
                        isAllReminder,
                        this@FrequencyActivity,
                        position,
                        mView,
                        hours,
                        minutes
                    )
                },
                times[0].toInt(), times[1].toInt(),
                is24Hour
            ).show()
        }
    }

    /**
     * Pads hour and minute to two digits: 7 and 5 give "07:05", while 14 and 30 give "14:30". A
     * new time (isAllReminder) goes to addEnableList; otherwise updateEnableList replaces the
     * entry at position. The activity argument is always this activity here.
     */
    private fun onTimeSet(isAllReminder: Boolean, activity: FrequencyActivity, position: Int, view: TimePicker?, hourOfDay: Int, minute: Int) {

        val hourStr = hourOfDay.toString()
        val minuteStr = minute.toString()
        val formattedHour = if (hourStr.trim().length <= 1) "0$hourStr" else "$hourStr"
        val formattedMinutes = if (minuteStr.trim().length <= 1) "0${minute}" else "$minute"
        val time: String = "$formattedHour:$formattedMinutes"

        if (isAllReminder) activity.dailyAdapter.addEnableList(time.trim())
        else activity.dailyAdapter.updateEnableList(position, time.trim())
    }

    /**
     * A tap on a reminder row edits that time; the add row (position -1) adds a time, starting
     * from the current time of day.
     */
    override fun onMethodCallback(date: String, pos: Int) {
        if (pos == -1) showTimePicker(DateConvertHelper.convertDateToHHMM(Date()), pos, true, reminderRecycler)
        else showTimePicker(date, pos, false, reminderRecycler)
    }

    /**
     * Weekly summary built in code rather than from resources: timesPerWeek 3 shows "3 Times in a
     * Week".
     */
    fun updateRepeatText() {
        repeatMenuText.text = "$timesPerWeek Times in a Week"
    }
}
