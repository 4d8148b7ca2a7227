/*
 * Holds one year of habit statistics: three year-wide counts (not done, started, completed) and a
 * list of per-month entries, and turns each count into a whole-number percentage of their sum. The
 * Companion builds twelve-month lists from a start date, moving each later entry one month forward
 * with DateConvertHelper.nextMonth; getBlankModel fills them with zeros and getMockModel with
 * fixed sample numbers. Every percentage method divides by overallTotalCount, so results follow
 * whatever the setters last stored.
 */
package com.ralvotia.habitminder.model.stats;

import java.util.ArrayList;
import java.util.Date;

import com.ralvotia.habitminder.helper.utils.DateConvertHelper;

public final class YearByMonthStatsModel {
    /**
     * Single shared factory instance; the private Companion constructor means no other instance
     * can be made.
     */
    public static final Companion Companion = new Companion();
    private int completedCount;
    /**
     * Starts as an empty list for the no-arg constructor; the four-argument constructor and
     * setMonthlyData replace it with the reference they are given.
     */
    private ArrayList<MonthlyStatisticsModel> monthlyData = new ArrayList<>();
    private int notDoneCount;
    private int startedCount;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds twelve zeroed months, starting at the given date and moving forward one month per
         * entry with DateConvertHelper.nextMonth. The caller's own Date variable is not reassigned.
         */
        public final YearByMonthStatsModel getBlankModel(Date date) {
            ArrayList<MonthlyStatisticsModel> arrayList = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                arrayList.add(new MonthlyStatisticsModel(0, 0, 0, date));
                date = DateConvertHelper.Companion.nextMonth(date);
            }
            return new YearByMonthStatsModel(0, 0, 0, arrayList);
        }

        /**
         * Same twelve-month date walk as getBlankModel, but each month gets fixed numbers picked
         * by loop index.
         */
        public final YearByMonthStatsModel getMockModel(Date date) {
            ArrayList<MonthlyStatisticsModel> arrayList = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                MonthlyStatisticsModel monthlyStatisticsModel = new MonthlyStatisticsModel();
                // The index only runs 0 to 11, so one of the twelve cases always replaces the
                // placeholder built above and the default branch is never taken.
                switch (i) {
                    case 0:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(5, 0, 5, date);
                        break;
                    case 1:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(0, 0, 10, date);
                        break;
                    case 2:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(1, 1, 8, date);
                        break;
                    case 3:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(3, 2, 5, date);
                        break;
                    case 4:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(0, 0, 10, date);
                        break;
                    case 5:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(3, 1, 6, date);
                        break;
                    case 6:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(3, 4, 3, date);
                        break;
                    case 7:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(5, 5, 10, date);
                        break;
                    case 8:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(3, 3, 4, date);
                        break;
                    case 9:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(1, 1, 8, date);
                        break;
                    case 10:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(4, 2, 4, date);
                        break;
                    case 11:
                        monthlyStatisticsModel = new MonthlyStatisticsModel(8, 1, 1, date);
                        break;
                    default:
                        break;
                }
                arrayList.add(monthlyStatisticsModel);
                date = DateConvertHelper.Companion.nextMonth(date);
            }
            // Year totals are fixed literals, not sums of the monthly entries: 28 not done, 33
            // started, 56 completed, 117 in all.
            return new YearByMonthStatsModel(28, 33, 56, arrayList);
        }
    }

    public YearByMonthStatsModel() {
    }

    /**
     * Argument order is not done, started, completed, then the monthly list.
     */
    public YearByMonthStatsModel(int notDoneCount, int startedCount, int completedCount, ArrayList<MonthlyStatisticsModel> monthlyData) {
        this.notDoneCount = notDoneCount;
        this.startedCount = startedCount;
        this.completedCount = completedCount;
        this.monthlyData = monthlyData;
    }

    public final int getCompletedCount() {
        return this.completedCount;
    }

    public final ArrayList<MonthlyStatisticsModel> getMonthlyData() {
        return this.monthlyData;
    }

    public final int getNotDoneCount() {
        return this.notDoneCount;
    }

    public final int getStartedCount() {
        return this.startedCount;
    }

    /**
     * Computes completed times 100 over the total in float, then rounds up with ceil; with the
     * mock model, 5600 / 117 = 47.86 gives 48. A total of zero or less returns 0 instead of
     * dividing.
     */
    public final float overallCompletedProgress() {
        double progress;
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount > 0) {
            try {
                progress = Math.ceil((double) ((((float) this.completedCount) * 100.0f) / ((float) overallTotalCount)));
            } catch (Exception e) {
                return 0.0f;
            }
        } else {
            progress = 0.0d;
        }
        return (float) progress;
    }

    /**
     * Same rounding-up percentage for the not-done count; mock model 2800 / 117 = 23.93 gives 24,
     * so after rounding up the three percentages can add to more than 100 (24 + 29 + 48 = 101).
     */
    public final float overallNotDoneProgress() {
        double progress;
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount > 0) {
            try {
                progress = Math.ceil((double) ((((float) this.notDoneCount) * 100.0f) / ((float) overallTotalCount)));
            } catch (Exception e) {
                return 0.0f;
            }
        } else {
            progress = 0.0d;
        }
        return (float) progress;
    }

    /**
     * Same for the started count; mock model 3300 / 117 = 28.21 gives 29.
     */
    public final float overallStartedProgress() {
        double progress;
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount > 0) {
            try {
                progress = Math.ceil((double) ((((float) this.startedCount) * 100.0f) / ((float) overallTotalCount)));
            } catch (Exception e) {
                return 0.0f;
            }
        } else {
            progress = 0.0d;
        }
        return (float) progress;
    }

    /**
     * Sum of the three counts, used as the denominator by all three percentage methods.
     */
    public final int overallTotalCount() {
        return this.completedCount + this.startedCount + this.notDoneCount;
    }

    public final void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public final void setMonthlyData(ArrayList<MonthlyStatisticsModel> monthlyData) {
        this.monthlyData = monthlyData;
    }

    public final void setNotDoneCount(int notDoneCount) {
        this.notDoneCount = notDoneCount;
    }

    public final void setStartedCount(int startedCount) {
        this.startedCount = startedCount;
    }
}
