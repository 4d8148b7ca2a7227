/*
 * Holds one habit's display values for a widget: id, name, icon, unit, two colors, and the current
 * and goal amounts. It is a mutable, Serializable holder with no logic beyond storing what the
 * setters give it.
 */
package com.ralvotia.habitminder.model;

import java.io.Serializable;

public final class WidgetModel  implements Serializable {
    public static final int $stable= 8;

    private String habitId;
    private String habitName;
    /**
     * dataValue and goalValue start at 0, so a fresh object reads zero instead of null; the
     * setters can still store null.
     */
    private Float dataValue =Float.valueOf(0.0f);
    private Float goalValue =Float.valueOf(0.0f);
    private String habitIcon;
    private String habitUnit;
    /**
     * Colors are boxed Integers and stay null until set, so a reader must check them before
     * unboxing.
     */
    private Integer habitBgColor;
    private Integer habitColor;
    public WidgetModel() {

    }

    public final Float getDataValue() {
        return dataValue;
    }

    public final Float getGoalValue() {
        return goalValue;
    }

    public final Integer getHabitBgColor() {
        return habitBgColor;
    }

    public final Integer getHabitColor() {
        return habitColor;
    }

    public final String getHabitIcon() {
        return habitIcon;
    }

    public final String getHabitId() {
        return habitId;
    }

    public final String getHabitName() {
        return habitName;
    }

    public final String getHabitUnit() {
        return habitUnit;
    }

    public final void setDataValue(Float f) {
        dataValue = f;
    }

    public final void setGoalValue(Float f) {
        goalValue = f;
    }

    public final void setHabitBgColor(Integer num) {
        habitBgColor = num;
    }

    public final void setHabitColor(Integer num) {
        habitColor = num;
    }

    public final void setHabitIcon(String str) {
        habitIcon = str;
    }

    public final void setHabitId(String str) {
        habitId = str;
    }

    public final void setHabitName(String str) {
        habitName = str;
    }

    public final void setHabitUnit(String str) {
        habitUnit = str;
    }
}
