/*
 * A serializable record of one item's statistics: a string id and value, a completion rate, and
 * boxed counts for current streak, longest streak, completed, started and not-done.
 */
package com.ralvotia.habitminder.model.stats;

import java.io.Serializable;

public final class StatisticsModel implements Serializable {
    /**
     * Stored only; no method here derives it from the counts.
     */
    private double completionRate;
    /**
     * id and value have no initial value and stay null until their setters run, since there is no
     * constructor that takes them.
     */
    private String id;
    private String value;
    /**
     * The boxed counts start at 0, yet each setter accepts null, so a getter can return null and
     * unboxing that result throws NullPointerException.
     */
    private Integer currentStreak = Integer.valueOf(0);
    private Integer longestStreak = Integer.valueOf(0);
    private Integer completed = Integer.valueOf(0);
    private Integer started = Integer.valueOf(0);
    private Integer notDone = Integer.valueOf(0);

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final double getCompletionRate() {
        return this.completionRate;
    }

    public final void setCompletionRate(double completionRate) {
        this.completionRate = completionRate;
    }

    public final Integer getCurrentStreak() {
        return this.currentStreak;
    }

    public final void setCurrentStreak(Integer currentStreak) {
        this.currentStreak = currentStreak;
    }

    public final Integer getLongestStreak() {
        return this.longestStreak;
    }

    public final void setLongestStreak(Integer longestStreak) {
        this.longestStreak = longestStreak;
    }

    public final Integer getCompleted() {
        return this.completed;
    }

    public final void setCompleted(Integer completed) {
        this.completed = completed;
    }

    public final Integer getStarted() {
        return this.started;
    }

    public final void setStarted(Integer started) {
        this.started = started;
    }

    public final Integer getNotDone() {
        return this.notDone;
    }

    public final void setNotDone(Integer notDone) {
        this.notDone = notDone;
    }
}
