package com.ralvotia.habitminder.helper

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.model.StatisticsModel
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication

/** Callbacks between screens. */
object ActivityActions {

    // After the data changed underneath (a sync): cached values and the statistics summary are
    // loaded anew.
    fun restartAll() {
        CacheRepository.cache.clear()
        Utility.setSummaryLoaded(false)
    }

    object ActivityNavigator {
        // No cloud sync to wait for: the screens go on with the data as it is now.
        fun navigateDefault() {
            restartAll()
        }

        // Works the statistics out again through StatsHelperLogic (from scratch when recalculate is
        // true) and tells the listener on the main thread once the summary is done. The Statistics
        // tab is then told to reload ("refersh_stats"), which also takes the stats callbacks back.
        @JvmStatic
        fun openStats(recalculate: Boolean, listener: StatsListener) {
            val app = HMApplication.getInstance()
            if (recalculate) {
                restartAll()
                StatsHelperLogic.isWeek7dayTrend = false
                StatsHelperLogic.isWeekCalendar = false
            }
            val done = Runnable {
                LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("refersh_stats"))
                listener.onStatsRecalculated()
            }
            if (Utility.isSummaryLoaded()) {
                Handler(Looper.getMainLooper()).post(done)
                return
            }
            StatsHelperLogic.fetchAllHabits(app, false, object : StatsHelperLogic.WaitResultHabit {
                override fun onFetchAllHabits(arrayHabit: ArrayList<HabitModel>, arrStatistics: ArrayList<StatisticsModel>?) {
                    // The first call carries no statistics yet; with no habits (only the "all"
                    // entry) it is the only call.
                    if (arrStatistics != null || arrayHabit.size <= 1) {
                        Handler(Looper.getMainLooper()).post(done)
                    }
                }

                override fun onFetchStreakHabits() {
                }
            })
        }
    }

    // Told when the statistics have been recalculated.
    interface StatsListener {
        fun onStatsRecalculated()
    }
}
