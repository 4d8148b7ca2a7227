/*
 * Mutable counters and labels for one period of habit activity: completed, skipped, started and
 * streak counts, month-day, week-of-year and weekly-time numbers, and two string labels. Every
 * field has a default: the ints start at 0 and the two strings start empty. Only the string
 * setters check their argument, so those two fields are never null, and no int setter checks its
 * range.
 */
package com.ralvotia.habitminder.model.stats;

import kotlin.jvm.internal.Intrinsics;

public final class HabitStateCountModel {
    public static final int $stable = 8;
    private int completedCount;
    private int monthDay;
    private int skippedCount;
    private int startedCount;
    private int weekOfyear;
    private int weeklyTime;
    /**
     * Both strings start empty rather than null, so their getters can be read before any setter
     * runs.
     */
    private String str_weekYear = "";
    private String year = "";
    private int streakCount;

    public final int getCompletedCount() {
        return this.completedCount;
    }

    public final int getMonthDay() {
        return this.monthDay;
    }

    public final int getSkippedCount() {
        return this.skippedCount;
    }

    public final int getStartedCount() {
        return this.startedCount;
    }

    public final String getStr_weekYear() {
        return this.str_weekYear;
    }

    public final int getStreakCount() {
        return this.streakCount;
    }

    public final int getWeekOfyear() {
        return this.weekOfyear;
    }

    public final int getWeeklyTime() {
        return this.weeklyTime;
    }

    public final String getYear() {
        return this.year;
    }

    public final void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public final void setMonthDay(int monthDay) {
        this.monthDay = monthDay;
    }

    public final void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }

    public final void setStartedCount(int startedCount) {
        this.startedCount = startedCount;
    }

    public final void setStr_weekYear(String str_weekYear) {
        Intrinsics.checkNotNullParameter(str_weekYear, "<set-?>");
        this.str_weekYear = str_weekYear;
    }

    /**
     * Setting one counter never updates another, so any relation between the streak and completed
     * counts is kept by the caller.
     */
    public final void setStreakCount(int streakCount) {
        this.streakCount = streakCount;
    }

    public final void setWeekOfyear(int weekOfyear) {
        this.weekOfyear = weekOfyear;
    }

    public final void setWeeklyTime(int weeklyTime) {
        this.weeklyTime = weeklyTime;
    }

    public final void setYear(String year) {
        Intrinsics.checkNotNullParameter(year, "<set-?>");
        this.year = year;
    }
}
