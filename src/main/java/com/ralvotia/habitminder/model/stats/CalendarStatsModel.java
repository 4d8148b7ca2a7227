/*
 * Month-level statistics: a list of per-day DailyStatisticsModel entries, two lists of dates for
 * started and completed days, and three totals for not-done, started and completed. The companion
 * builds two ready-made instances: a blank one with an all-zero entry for each day of the month,
 * and a mock one with a fixed 31-day pattern. The three overall...Progress methods turn the totals
 * into percentages of their sum, rounded up. All lists are mutable and handed out directly, so
 * callers share them with this object.
 */
package com.ralvotia.habitminder.model.stats;

import java.util.ArrayList;
import java.util.Date;

import com.ralvotia.habitminder.helper.utils.DateConvertHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;

public final class CalendarStatsModel {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public static final int $stable = 8;
    private ArrayList<DailyStatisticsModel> dailyData;
    private ArrayList<Date> startedHabitsDate;
    private ArrayList<Date> completedHabitsDate;
    private int notDoneCount;
    private int startedCount;
    private int completedCount;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Walks forward from the given month start one day per step, adding an all-zero entry for
         * each index from 0 through lastDayIndex inclusive. If getLastDayIndex gives 29, the list
         * gets 30 entries, and a negative index leaves it empty. The totals are zero and both date
         * lists are empty.
         */
        public final CalendarStatsModel getBlankModel(Date date) {
            Intrinsics.checkNotNullParameter(date, "monthStartDate");
            ArrayList dailyData = new ArrayList();
            int lastDayIndex = DateConvertHelper.Companion.getLastDayIndex(date);
            // This check guards the loop below, which adds an entry before it tests the index and
            // so would otherwise always add at least one.
            if (lastDayIndex >= 0) {
                int i = 0;
                while (true) {
                    dailyData.add(new DailyStatisticsModel(0, 0, 0, date, 0.0f, false, false));
                    // Reassigning the local parameter moves the cursor to the next date. The break
                    // test comes after the add, so the entry for lastDayIndex itself is included.
                    date = DateConvertHelper.Companion.nextDay(date);
                    if (i == lastDayIndex) {
                        break;
                    }
                    i++;
                }
            }
            return new CalendarStatsModel(0, 0, 0, dailyData, new ArrayList(), new ArrayList());
        }

        /**
         * Started days get notDoneCount 10 and a random startedCount from 1 to 7, because the
         * upper bound 8 of nextInt is exclusive. Completed days get completedCount 1, and all
         * other days are zero. Six indices fall in the started group, eighteen in the completed
         * group and seven in the default group, which together match the 31 iterations.
         */
        public final CalendarStatsModel getMockModel(Date date) {
            Intrinsics.checkNotNullParameter(date, "monthStartDate");
            ArrayList startedDates = new ArrayList();
            ArrayList completedDates = new ArrayList();
            ArrayList dailyData = new ArrayList();
            int i = 0;
            // Fills 31 days with a fixed pattern of started, completed and empty days
            do {
                DailyStatisticsModel dailyStatisticsModel;
                switch (i) {
                    case 0:
                    case 14:
                    case 15:
                    case 17:
                    case 20:
                    case 21:
                        startedDates.add(date);
                        dailyStatisticsModel = new DailyStatisticsModel(10, Random.Default.nextInt(1, 8), 0, date, 0.0f, false, false);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 18:
                    case 19:
                    case 22:
                    case 24:
                    case 25:
                    case 26:
                        completedDates.add(date);
                        dailyStatisticsModel = new DailyStatisticsModel(0, 0, 1, date, 0.0f, false, false);
                        break;
                    default:
                        dailyStatisticsModel = new DailyStatisticsModel(0, 0, 0, date, 0.0f, false, false);
                        break;
                }
                dailyData.add(dailyStatisticsModel);
                date = DateConvertHelper.Companion.nextDay(date);
                i++;
            } while (i < 31);
            // The totals 28, 33 and 56 are fixed literals, not counted from the lists built above,
            // so overallTotalCount gives 117 whatever the random values were.
            return new CalendarStatsModel(28, 33, 56, dailyData, startedDates, completedDates);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The no-argument form gives empty lists and zero totals, the same shape as a blank model with
     * no days.
     */
    public CalendarStatsModel() {
        this.dailyData = new ArrayList<>();
        this.startedHabitsDate = new ArrayList<>();
        this.completedHabitsDate = new ArrayList<>();
    }

    /**
     * The lists passed in are stored by reference, not copied, so later edits by the caller change
     * this model.
     */
    public CalendarStatsModel(int notDoneCount, int startedCount, int completedCount, ArrayList<DailyStatisticsModel> dailyData, ArrayList<Date> startedHabitsDate, ArrayList<Date> completedHabitsDate) {
        Intrinsics.checkNotNullParameter(dailyData, "dailyData");
        Intrinsics.checkNotNullParameter(startedHabitsDate, "startedHabitsDate");
        Intrinsics.checkNotNullParameter(completedHabitsDate, "completedHabitsDate");
        this.dailyData = new ArrayList<>();
        this.startedHabitsDate = new ArrayList<>();
        this.completedHabitsDate = new ArrayList<>();
        this.notDoneCount = notDoneCount;
        this.startedCount = startedCount;
        this.completedCount = completedCount;
        this.dailyData = dailyData;
        this.startedHabitsDate = startedHabitsDate;
        this.completedHabitsDate = completedHabitsDate;
    }

    public final int getCompletedCount() {
        return this.completedCount;
    }

    public final ArrayList<Date> getCompletedHabitsDate() {
        return this.completedHabitsDate;
    }

    public final ArrayList<DailyStatisticsModel> getDailyData() {
        return this.dailyData;
    }

    public final int getNotDoneCount() {
        return this.notDoneCount;
    }

    public final int getStartedCount() {
        return this.startedCount;
    }

    public final ArrayList<Date> getStartedHabitsDate() {
        return this.startedHabitsDate;
    }

    /**
     * Returns the completed total as a percentage of the sum of all three totals, rounded up with
     * Math.ceil. With the mock totals, 56*100/117 is about 47.86, so it returns 48. It returns 0
     * when the sum is zero or negative, so an empty month never divides by zero.
     */
    public final float overallCompletedProgress() {
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount <= 0) {
            return 0.0f;
        }
        try {
            return (float) Math.ceil((double) ((((float) this.completedCount) * 100) / ((float) overallTotalCount)));
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Uses the same formula with notDoneCount: for the mock totals, 2800/117 is about 23.93,
     * giving 24. Because each share is rounded up on its own, the three percentages can add up to
     * more than 100 (48 + 29 + 24 = 101 here).
     */
    public final float overallNotDoneProgress() {
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount <= 0) {
            return 0.0f;
        }
        try {
            return (float) Math.ceil((double) ((((float) this.notDoneCount) * 100) / ((float) overallTotalCount)));
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Uses the same formula with startedCount: the mock totals give 3300/117, about 28.21, so 29.
     */
    public final float overallStartedProgress() {
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount <= 0) {
            return 0.0f;
        }
        try {
            return (float) Math.ceil((double) ((((float) this.startedCount) * 100) / ((float) overallTotalCount)));
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * This is the divisor for every percentage method. It is an int sum, so very large counts
     * would wrap around.
     */
    public final int overallTotalCount() {
        return this.completedCount + this.startedCount + this.notDoneCount;
    }

    /**
     * Each setter changes one value without touching the others or the lists, so callers must keep
     * the counts and date lists consistent themselves.
     */
    public final void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public final void setCompletedHabitsDate(ArrayList<Date> completedHabitsDate) {
        Intrinsics.checkNotNullParameter(completedHabitsDate, "<set-?>");
        this.completedHabitsDate = completedHabitsDate;
    }

    public final void setDailyData(ArrayList<DailyStatisticsModel> dailyData) {
        Intrinsics.checkNotNullParameter(dailyData, "<set-?>");
        this.dailyData = dailyData;
    }

    public final void setNotDoneCount(int notDoneCount) {
        this.notDoneCount = notDoneCount;
    }

    public final void setStartedCount(int startedCount) {
        this.startedCount = startedCount;
    }

    public final void setStartedHabitsDate(ArrayList<Date> startedHabitsDate) {
        Intrinsics.checkNotNullParameter(startedHabitsDate, "<set-?>");
        this.startedHabitsDate = startedHabitsDate;
    }
}
