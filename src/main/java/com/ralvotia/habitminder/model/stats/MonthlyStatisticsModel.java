/*
 * Holds completed, started and not-done counts for one dated period and derives a whole-number
 * percentage for each from their sum. The date is carried along but never used in any calculation.
 * The progress methods read only the three counts as they stand when called.
 */
package com.ralvotia.habitminder.model.stats;

import java.util.Date;

public final class MonthlyStatisticsModel {
    private int completedCount;
    private Date date = new Date();
    private int notDoneCount;
    private int startedCount;

    /**
     * Counts start at 0 and the date is the moment of construction, so every progress method
     * returns 0 until counts are set.
     */
    public MonthlyStatisticsModel() {
    }

    /**
     * The arguments come in the order not-done, started, completed, then date, which differs from
     * the field order. The date argument replaces the one assigned just before and is stored as
     * given.
     */
    public MonthlyStatisticsModel(int notDoneCount, int startedCount, int completedCount, Date date) {
        this.date = new Date();
        this.notDoneCount = notDoneCount;
        this.startedCount = startedCount;
        this.completedCount = completedCount;
        this.date = date;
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

    public final Date getDate() {
        return this.date;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    /* Share of the total in percent, rounded up; 0 when there is nothing counted. */
    public final float overallCompletedProgress() {
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount > 0) {
            try {
                // Float arithmetic keeps the fraction before rounding up: 2 completed, 1 started
                // and 0 not-done gives 200/3 = 66.67, returned as 67.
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
        return (this.completedCount + this.startedCount) + this.notDoneCount;
    }
}
