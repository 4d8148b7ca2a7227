/*
 * Groups statistics habits into several lists: an overall list of habits to achieve, plus lists
 * for daily, weekly, monthly and skipped habits, along with a single maxFrequency number. No
 * method fills, sorts or checks these lists; they are set through the constructor or the setters
 * and read back unchanged.
 */
package com.ralvotia.habitminder.model.stats;

import java.util.ArrayList;

public final class HabitToAchieveModel {
    /**
     * Each list field starts empty, but the only constructor replaces all of them with its
     * arguments, so a null argument leaves that list null.
     */
    private ArrayList<StatisticsHabitModel> dailyHabits = new ArrayList();
    private ArrayList<StatisticsHabitModel> habitsToAchieve = new ArrayList();
    /**
     * Stored without any check against the lists; nothing here computes it from the habits.
     */
    private int maxFrequency;
    private ArrayList<StatisticsHabitModel> monthlyHabits = new ArrayList();
    private ArrayList<StatisticsHabitModel> skippedHabits = new ArrayList();
    private ArrayList<StatisticsHabitModel> weeklyHabits = new ArrayList();

    public final ArrayList<StatisticsHabitModel> getHabitsToAchieve() {
        // Returns the stored list itself rather than a copy, so adding or removing through the
        // result changes this model.
        return this.habitsToAchieve;
    }

    public final void setHabitsToAchieve(ArrayList<StatisticsHabitModel> habitsToAchieve) {
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // up here.
        this.habitsToAchieve = habitsToAchieve;
    }

    public final int getMaxFrequency() {
        return this.maxFrequency;
    }

    public final void setMaxFrequency(int maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public final ArrayList<StatisticsHabitModel> getDailyHabits() {
        return this.dailyHabits;
    }

    public final void setDailyHabits(ArrayList<StatisticsHabitModel> dailyHabits) {
        this.dailyHabits = dailyHabits;
    }

    public final ArrayList<StatisticsHabitModel> getWeeklyHabits() {
        return this.weeklyHabits;
    }

    public final void setWeeklyHabits(ArrayList<StatisticsHabitModel> weeklyHabits) {
        this.weeklyHabits = weeklyHabits;
    }

    public final ArrayList<StatisticsHabitModel> getMonthlyHabits() {
        return this.monthlyHabits;
    }

    public final void setMonthlyHabits(ArrayList<StatisticsHabitModel> monthlyHabits) {
        this.monthlyHabits = monthlyHabits;
    }

    public final ArrayList<StatisticsHabitModel> getSkippedHabits() {
        return this.skippedHabits;
    }

    public final void setSkippedHabits(ArrayList<StatisticsHabitModel> skippedHabits) {
        this.skippedHabits = skippedHabits;
    }

    public HabitToAchieveModel(ArrayList<StatisticsHabitModel> habitsToAchieve, int maxFrequency, ArrayList<StatisticsHabitModel> dailyHabits, ArrayList<StatisticsHabitModel> weeklyHabits, ArrayList<StatisticsHabitModel> monthlyHabits, ArrayList<StatisticsHabitModel> skippedHabits) {
        this.habitsToAchieve = habitsToAchieve;
        this.maxFrequency = maxFrequency;
        this.dailyHabits = dailyHabits;
        this.weeklyHabits = weeklyHabits;
        this.monthlyHabits = monthlyHabits;
        this.skippedHabits = skippedHabits;
    }
}
