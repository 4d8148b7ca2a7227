/*
 * Holds summary counts for completed, started, skipped and paused, plus a longest streak. All five
 * are set together by the one constructor and can be changed through the setters.
 */
package com.ralvotia.habitminder.model.stats;

public final class SummaryInfo {
    /**
     * No total or percentage is derived here, unlike HabitSummaryModel and the other counted
     * models in this package.
     */
    private int completedCount;
    private int longestStreakCount;
    private int pausedCount;
    private int skippedCount;
    private int startedCount;

    /**
     * The parameter order is completed, started, skipped, paused, then longest streak. This
     * differs from the field declaration order, so positional calls must follow this list.
     */
    public SummaryInfo(int completedCount, int startedCount, int skippedCount, int pausedCount, int longestStreakCount) {
        this.completedCount = completedCount;
        this.startedCount = startedCount;
        this.skippedCount = skippedCount;
        this.pausedCount = pausedCount;
        this.longestStreakCount = longestStreakCount;
    }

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

    public final int getPausedCount() {
        return this.pausedCount;
    }

    public final void setPausedCount(int pausedCount) {
        this.pausedCount = pausedCount;
    }

    public final int getLongestStreakCount() {
        return this.longestStreakCount;
    }

    public final void setLongestStreakCount(int longestStreakCount) {
        this.longestStreakCount = longestStreakCount;
    }
}
