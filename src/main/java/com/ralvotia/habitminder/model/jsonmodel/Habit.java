/*
 * Gson-mapped description of one habit entry read from JSON. It has string fields for id, name,
 * icon, colour, goal, unit, notification type and screen type, plus two string lists for
 * reminders. It is Serializable, so a whole instance can be passed where Java serialization is
 * used. Fields start as null and stay null when the JSON lacks their key, and the getters return
 * them unchecked.
 */
package com.ralvotia.habitminder.model.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class Habit implements Serializable {
    public static final int $stable = 8;
    @SerializedName("defaultColor")
    private String defaultColor;
    @SerializedName("defaultGoal")
    private String defaultGoal;
    @SerializedName("defaultUnit")
    private String defaultUnit;
    @SerializedName("icon")
    private String Icon;
    private String iconvalue;
    @SerializedName("id")
    private String Id;
    @SerializedName("name")
    private String Name;
    @SerializedName("notificationType")
    private String notificationType;
    /**
     * reminderText and reminderTimes are separate lists, and nothing here ties their lengths or
     * order together.
     */
    @SerializedName("reminderText")
    private List<String> reminderText;
    @SerializedName("reminderTimes")
    private List<String> reminderTimes;
    @SerializedName("screenType")
    private String screenType;

    public final String getDefaultColor() {
        return this.defaultColor;
    }

    public final String getDefaultGoal() {
        return this.defaultGoal;
    }

    public final String getDefaultUnit() {
        return this.defaultUnit;
    }

    public final String getIcon() {
        return this.Icon;
    }

    public final String getIconvalue() {
        return this.iconvalue;
    }

    public final String getId() {
        return this.Id;
    }

    public final String getName() {
        return this.Name;
    }

    public final String getNotificationType() {
        return this.notificationType;
    }

    /**
     * The list getters return the stored list itself, so changes made through the returned list
     * show in this object.
     */
    public final List<String> getReminderText() {
        return this.reminderText;
    }

    public final List<String> getReminderTimes() {
        return this.reminderTimes;
    }

    public final String getScreenType() {
        return this.screenType;
    }

    public final void setDefaultColor(String defaultColor) {
        this.defaultColor = defaultColor;
    }

    public final void setDefaultGoal(String defaultGoal) {
        this.defaultGoal = defaultGoal;
    }

    public final void setDefaultUnit(String defaultUnit) {
        this.defaultUnit = defaultUnit;
    }

    public final void setIcon(String icon) {
        this.Icon = icon;
    }

    public final void setIconvalue(String iconvalue) {
        this.iconvalue = iconvalue;
    }

    public final void setId(String id) {
        this.Id = id;
    }

    public final void setName(String name) {
        this.Name = name;
    }

    public final void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public final void setReminderText(List<String> reminderText) {
        this.reminderText = reminderText;
    }

    public final void setReminderTimes(List<String> reminderTimes) {
        this.reminderTimes = reminderTimes;
    }

    public final void setScreenType(String screenType) {
        this.screenType = screenType;
    }
}
