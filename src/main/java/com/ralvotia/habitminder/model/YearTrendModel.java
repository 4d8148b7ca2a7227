package com.ralvotia.habitminder.model;

import java.io.Serializable;

/**
 * Holds one month's entry in a year trend: the month number and name, completed, started and
 * not-completed counts, an empty flag, and a not-done count. It is a mutable, Serializable holder.
 */
public final class YearTrendModel implements Serializable {
    public static final int $stable =8;

    private Integer month;
    private String monthName;
    /**
     * A primitive float, so it defaults to 0 and can never be null, unlike the boxed counts below.
     */
    private float completedCount;
    private Float startedCount;
    private Float notCompletedCount;
    private Boolean isEmpty;
    private Integer notDone;

    /**
     * Sets the boxed fields to 0 or false, so only monthName is null on a fresh object. Note that
     * isEmpty starts false, not true.
     */
    public YearTrendModel() {
        Integer tZero = 0;
        month = tZero;
        startedCount = Float.valueOf(0.0f);
        notCompletedCount = Float.valueOf(0.0f);
        isEmpty = Boolean.FALSE;
        notDone = tZero;
    }

    public final float getCompletedCount() {
        return completedCount;
    }

    public final Integer getMonth() {
        return month;
    }

    public final String getMonthName() {
        return monthName;
    }

    public final Float getNotCompletedCount() {
        return notCompletedCount;
    }

    public final Integer getNotDone() {
        return notDone;
    }

    public final Float getStartedCount() {
        return startedCount;
    }

    public final Boolean isEmpty() {
        return isEmpty;
    }

    public final void setCompletedCount(float f) {
        completedCount = f;
    }

    public final void setEmpty(Boolean bool) {
        isEmpty = bool;
    }

    public final void setMonth(Integer num) {
        month = num;
    }

    public final void setMonthName(String str) {
        monthName = str;
    }

    public final void setNotCompletedCount(Float f) {
        notCompletedCount = f;
    }

    public final void setNotDone(Integer num) {
        notDone = num;
    }

    public final void setStartedCount(Float f) {
        startedCount = f;
    }
}
