/*
 * Holds a week of statistics: a list of per-day DailyStatisticsModel entries plus overall
 * completed, started and not-done counts, from which it derives whole-number percentages. The
 * overall counts are stored separately and are never summed from dailyData, so the two can differ.
 * The nested Companion builds ready-made seven-day models, one with zeroed days and one with fixed
 * sample values. Both step the date forward one day per entry from a given start date.
 */
package com.ralvotia.habitminder.model.stats;

import java.util.ArrayList;
import java.util.Date;

import com.ralvotia.habitminder.helper.utils.DateConvertHelper;

public final class SevenDayStatsModel {
    /**
     * This is the single Companion instance; its constructor is private, so the factory methods
     * are reached through this field.
     */
    public static final Companion Companion = new Companion();
    private ArrayList<DailyStatisticsModel> dailyData = new ArrayList();
    private int completedCount;
    private int notDoneCount;
    private int startedCount;

    /**
     * Leaves dailyData as an empty list and all counts at 0, so every progress method returns 0.
     */
    public SevenDayStatsModel() {
    }

    public final int getNotDoneCount() {
        return this.notDoneCount;
    }

    public final void setNotDoneCount(int notDoneCount) {
        this.notDoneCount = notDoneCount;
    }

    public final int getStartedCount() {
        return this.startedCount;
    }

    public final void setStartedCount(int startedCount) {
        this.startedCount = startedCount;
    }

    public final int getCompletedCount() {
        return this.completedCount;
    }

    public final void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public final ArrayList<DailyStatisticsModel> getDailyData() {
        return this.dailyData;
    }

    public final void setDailyData(ArrayList<DailyStatisticsModel> dailyData) {
        this.dailyData = dailyData;
    }

    /* Share of the total in percent, rounded up; 0 when there is nothing counted. */
    public final float overallCompletedProgress() {
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount > 0) {
            try {
                // Casting to float first keeps the fraction: 56 completed, 33 started and 28
                // not-done make 117 in total, and 5600/117 = 47.86 rounds up to 48.
                return (float) Math.ceil((float) this.completedCount * 100 / overallTotalCount);
            } catch (Exception e) {
                return 0.0f;
            }
        }
        return 0.0f;
    }

    public final float overallStartedProgress() {
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount > 0) {
            try {
                return (float) Math.ceil((float) this.startedCount * 100 / overallTotalCount);
            } catch (Exception e) {
                return 0.0f;
            }
        }
        return 0.0f;
    }

    public final float overallNotDoneProgress() {
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount > 0) {
            try {
                return (float) Math.ceil((float) this.notDoneCount * 100 / overallTotalCount);
            } catch (Exception e) {
                return 0.0f;
            }
        }
        return 0.0f;
    }

    public final int overallTotalCount() {
        // Adds only the three stored counts; the entries in dailyData play no part.
        return (this.completedCount + this.startedCount) + this.notDoneCount;
    }

    /**
     * The arguments come as not-done, started, completed. The passed list replaces the fresh one
     * created just before, so it is kept by reference and may be null.
     */
    public SevenDayStatsModel(int notDoneCount, int startedCount, int completedCount, ArrayList<DailyStatisticsModel> dailyData) {
        this.dailyData = new ArrayList();
        this.notDoneCount = notDoneCount;
        this.startedCount = startedCount;
        this.completedCount = completedCount;
        this.dailyData = dailyData;
    }

    public static final class Companion {
        private Companion() {
        }

        public final SevenDayStatsModel getMockModel(Date weekStartDate) {
            ArrayList<DailyStatisticsModel> dailyData = new ArrayList<>();
            int i = 0;
            // Runs exactly seven times, with i from 0 to 6 to match the switch cases.
            while (i < 7) {
                // A placeholder that the switch always replaces, since i only takes values that
                // have a case.
                DailyStatisticsModel dailyStatisticsModel = new DailyStatisticsModel();
                switch (i) {
                    case 0:
                        dailyStatisticsModel = new DailyStatisticsModel(5, 5, 10, weekStartDate, 0.5f, false, false);
                        break;
                    case 1:
                        dailyStatisticsModel = new DailyStatisticsModel(0, 0, 10, weekStartDate, 0.6f, false, false);
                        break;
                    case 2:
                        dailyStatisticsModel = new DailyStatisticsModel(0, 1, 10, weekStartDate, 0.7f, false, false);
                        break;
                    case 3:
                        dailyStatisticsModel = new DailyStatisticsModel(1, 1, 10, weekStartDate, 0.1f, false, false);
                        break;
                    case 4:
                        dailyStatisticsModel = new DailyStatisticsModel(10, 8, 8, weekStartDate, 0.8f, false, false);
                        break;
                    case 5:
                        dailyStatisticsModel = new DailyStatisticsModel(8, 8, 10, weekStartDate, 1.2f, false, false);
                        break;
                    case 6:
                        dailyStatisticsModel = new DailyStatisticsModel(8, 10, 8, weekStartDate, 1.0f, false, false);
                        break;
                }
                dailyData.add(dailyStatisticsModel);
                // Moves the local start date on through DateConvertHelper.addDays, so each later
                // entry gets the date produced from the one before.
                weekStartDate = DateConvertHelper.Companion.addDays(weekStartDate, 1);
                i++;
            }
            // The three totals are fixed numbers passed in directly, not computed from the seven
            // daily entries built above.
            return new SevenDayStatsModel(28, 33, 56, dailyData);
        }

        public final SevenDayStatsModel getBlankModel(Date weekStartDate) {
            ArrayList<DailyStatisticsModel> dailyData = new ArrayList<>();
            int i = 0;
            while (i < 7) {
                // Each day gets zeros for the counts and rate and false for both boolean
                // arguments, dated from the start date onward.
                dailyData.add(new DailyStatisticsModel(0, 0, 0, weekStartDate, 0.0f, false, false));
                weekStartDate = DateConvertHelper.Companion.addDays(weekStartDate, 1);
                i++;
            }
            return new SevenDayStatsModel(0, 0, 0, dailyData);
        }
    }
}
