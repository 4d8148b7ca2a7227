/*
 * Carries completed, started and skipped counts, a longest streak and a weekly time value, and
 * derives nothing from them.
 */
package com.ralvotia.habitminder.model.stats;

public final class ProgressData {
    private int completedCount;
    private int longestStreakCount;
    private int skippedCount;
    private int startedCount;
    /**
     * No unit is stated here; the value is stored and returned as an int without conversion.
     */
    private int weeklyTime;

    public final int getCompletedCount() {
        return this.completedCount;
    }

    public final void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public final int getStartedCount() {
        return this.startedCount;
    }

    public final void setStartedCount(int startedCount) {
        this.startedCount = startedCount;
    }

    public final int getSkippedCount() {
        return this.skippedCount;
    }

    public final void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }

    public final int getWeeklyTime() {
        return this.weeklyTime;
    }

    public final void setWeeklyTime(int weeklyTime) {
        this.weeklyTime = weeklyTime;
    }

    /**
     * Leaves every field at 0.
     */
    public ProgressData() {
    }

    /**
     * Sets four of the five fields; weeklyTime stays 0 until setWeeklyTime is called.
     */
    public ProgressData(int completedCount, int startedCount, int skippedCount, int longestStreakCount) {
        this.completedCount = completedCount;
        this.startedCount = startedCount;
        this.skippedCount = skippedCount;
        this.longestStreakCount = longestStreakCount;
    }

    public final int getLongestStreakCount() {
        return this.longestStreakCount;
    }

    public final void setLongestStreakCount(int longestStreakCount) {
        this.longestStreakCount = longestStreakCount;
    }
}
