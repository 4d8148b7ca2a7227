/*
 * One day's statistics: a date, three counts for not-done, started and completed, a progress
 * value, a completion rate, and skipped and paused flags. The overall...Progress methods give each
 * count as a percentage of the three counts' sum, rounded up, and overallCompletionRate scales the
 * stored rate to a percent. CalendarStatsModel fills its dailyData with these entries.
 */
package com.ralvotia.habitminder.model.stats;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class DailyStatisticsModel {
    public static final int $stable = 8;
    private Date date;
    private int notDoneCount;
    private int startedCount;
    private int completedCount;
    /**
     * progress is set only by the four-argument constructor and setProgress; none of the
     * percentage methods read it.
     */
    private float progress;
    private float completionRate;
    private boolean isSkipped;
    private boolean isPaused;

    /**
     * Defaults are the current date and time, zero counts and rates, and both flags false.
     */
    public DailyStatisticsModel() {
        this.date = new Date();
    }

    /**
     * This form stamps the current moment as the date and leaves completionRate at 0 and both
     * flags false.
     */
    public DailyStatisticsModel(int notDoneCount, int startedCount, int completedCount, float progress) {
        this.date = new Date();
        this.notDoneCount = notDoneCount;
        this.startedCount = startedCount;
        this.completedCount = completedCount;
        this.progress = progress;
    }

    public final int getCompletedCount() {
        return this.completedCount;
    }

    public final float getCompletionRate() {
        return this.completionRate;
    }

    public final Date getDate() {
        return this.date;
    }

    public final int getNotDoneCount() {
        return this.notDoneCount;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final int getStartedCount() {
        return this.startedCount;
    }

    public final boolean isPaused() {
        return this.isPaused;
    }

    public final boolean isSkipped() {
        return this.isSkipped;
    }

    /**
     * Example: 2 completed out of a total of 3 gives 200/3 ≈ 66.67, rounded up to 67. A zero or
     * negative sum returns 0.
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
     * Treats completionRate as a fraction and returns it as a percent rounded up, so 0.456 gives
     * 46. It returns 0 whenever the three counts sum to zero, even if a non-zero rate has been
     * set, so setting the rate alone does not make it show.
     */
    public final float overallCompletionRate() {
        if (overallTotalCount() <= 0) {
            return 0.0f;
        }
        try {
            return (float) Math.ceil((double) (this.completionRate * 100));
        } catch (Exception e) {
            return 0.0f;
        }
    }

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
     * This is the divisor for every percentage method here: the int sum of the three counts.
     */
    public final int overallTotalCount() {
        return this.completedCount + this.startedCount + this.notDoneCount;
    }

    public final void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public final void setCompletionRate(float completionRate) {
        this.completionRate = completionRate;
    }

    public final void setDate(Date date) {
        Intrinsics.checkNotNullParameter(date, "<set-?>");
        this.date = date;
    }

    public final void setNotDoneCount(int notDoneCount) {
        this.notDoneCount = notDoneCount;
    }

    public final void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public final void setProgress(float progress) {
        this.progress = progress;
    }

    public final void setSkipped(boolean isSkipped) {
        this.isSkipped = isSkipped;
    }

    public final void setStartedCount(int startedCount) {
        this.startedCount = startedCount;
    }

    /**
     * The full form used by the calendar models. It sets the date, counts, rate and flags but
     * never progress, which stays 0.
     */
    public DailyStatisticsModel(int notDoneCount, int startedCount, int completedCount, Date date, float completionRate, boolean isSkipped, boolean isPaused) {
        Intrinsics.checkNotNullParameter(date, "date");
        this.date = new Date();
        this.notDoneCount = notDoneCount;
        this.startedCount = startedCount;
        this.completedCount = completedCount;
        this.date = date;
        this.completionRate = completionRate;
        this.isSkipped = isSkipped;
        this.isPaused = isPaused;
    }
}
