/*
 * Holds one habit's summary statistics: a stored completion rate, current and longest streaks, and
 * counts of completed, started, not-done and skipped entries. The three progress methods turn the
 * completed, started and not-done counts into whole-number percentages of overallTotalCount().
 * They read whatever the setters last stored, so no call order is needed. Skipped entries are kept
 * but never enter that total.
 */
package com.ralvotia.habitminder.model.stats;

public final class HabitSummaryModel {
    /**
     * Stored as given; nothing here derives it from the counts, so it can disagree with
     * overallCompletedProgress().
     */
    private double overallCompletionRate;
    private int currentStreakCount = 0;
    private int longestStreakCount = 0;
    private int overallCompletedCount = 0;
    private int overallStartedCount = 0;
    private int overallNotDoneCount = 0;
    /**
     * Kept with the other counts but left out of overallTotalCount(), so it never affects any of
     * the three percentages.
     */
    private int overallSkippedCount = 0;
    private String habitUniqueId = "";

    public final double getOverallCompletionRate() {
        return this.overallCompletionRate;
    }

    public final void setOverallCompletionRate(double overallCompletionRate) {
        this.overallCompletionRate = overallCompletionRate;
    }

    public final int getCurrentStreakCount() {
        return this.currentStreakCount;
    }

    public final void setCurrentStreakCount(int currentStreakCount) {
        this.currentStreakCount = currentStreakCount;
    }

    public final int getLongestStreakCount() {
        return this.longestStreakCount;
    }

    public final void setLongestStreakCount(int longestStreakCount) {
        this.longestStreakCount = longestStreakCount;
    }

    public final int getOverallCompletedCount() {
        return this.overallCompletedCount;
    }

    public final void setOverallCompletedCount(int overallCompletedCount) {
        this.overallCompletedCount = overallCompletedCount;
    }

    public final int getOverallStartedCount() {
        return this.overallStartedCount;
    }

    public final void setOverallStartedCount(int overallStartedCount) {
        this.overallStartedCount = overallStartedCount;
    }

    public final int getOverallNotDoneCount() {
        return this.overallNotDoneCount;
    }

    public final void setOverallNotDoneCount(int overallNotDoneCount) {
        this.overallNotDoneCount = overallNotDoneCount;
    }

    public final int getOverallSkippedCount() {
        return this.overallSkippedCount;
    }

    public final void setOverallSkippedCount(int overallSkippedCount) {
        this.overallSkippedCount = overallSkippedCount;
    }

    public final String getHabitUniqueId() {
        return this.habitUniqueId;
    }

    public final void setHabitUniqueId(String habitUniqueId) {
        this.habitUniqueId = habitUniqueId;
    }

    /* Share of the total in percent, rounded up; 0 when there is nothing counted. */
    public final float overallCompletedProgress() {
        int overallTotalCount = overallTotalCount();
        if (overallTotalCount > 0) {
            try {
                // Casting to float before multiplying keeps the fraction: with 1 completed out of
                // 3 in total, 100/3 gives 33.33 and ceil makes it 34. Because each share is
                // rounded up, the three percentages can add to more than 100 (34 + 34 + 34 = 102).
                return (float) Math.ceil((float) this.overallCompletedCount * 100 / overallTotalCount);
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
                // Uses the same rounding as the completed share; 2 started out of 3 in total gives
                // 200/3 = 66.67, returned as 67.
                return (float) Math.ceil((float) this.overallStartedCount * 100 / overallTotalCount);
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
                // A whole result stays unchanged under ceil, so 3 not-done out of 4 in total gives
                // exactly 75.
                return (float) Math.ceil((float) this.overallNotDoneCount * 100 / overallTotalCount);
            } catch (Exception e) {
                return 0.0f;
            }
        }
        return 0.0f;
    }

    public final int overallTotalCount() {
        // Sums only completed, started and not-done, so a model whose only entries are skipped has
        // a total of 0 and every progress method returns 0.
        return (this.overallCompletedCount + this.overallStartedCount) + this.overallNotDoneCount;
    }

    /**
     * This is the only constructor, and it overwrites every field initializer, so a null id passed
     * here is kept as null.
     */
    public HabitSummaryModel(double overallCompletionRate, int currentStreakCount, int longestStreakCount, int overallCompletedCount, int overallStartedCount, int overallNotDoneCount, int overallSkippedCount, String habitUniqueId) {
        this.overallCompletionRate = overallCompletionRate;
        this.currentStreakCount = currentStreakCount;
        this.longestStreakCount = longestStreakCount;
        this.overallCompletedCount = overallCompletedCount;
        this.overallStartedCount = overallStartedCount;
        this.overallNotDoneCount = overallNotDoneCount;
        this.overallSkippedCount = overallSkippedCount;
        this.habitUniqueId = habitUniqueId;
    }
}
