/*
 * Describes one habit by id, creation date, name, icon, color, and a frequency given both as an
 * int type and as a string. Values are stored exactly as passed; nothing checks or converts them.
 */
package com.ralvotia.habitminder.model.stats;

import java.util.Date;

public final class StatisticsHabitModel {
    private int color;
    private Date creationDate;
    /**
     * Kept as a String separate from frequencyType; this class does not parse it or tie it to the
     * type.
     */
    private String frequency;
    private int frequencyType;
    private String habitUniqueId;
    private String icon;
    private String name;

    public final String getHabitUniqueId() {
        return this.habitUniqueId;
    }

    public final void setHabitUniqueId(String habitUniqueId) {
        this.habitUniqueId = habitUniqueId;
    }

    public final Date getCreationDate() {
        return this.creationDate;
    }

    public final void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getFrequencyType() {
        return this.frequencyType;
    }

    public final void setFrequencyType(int frequencyType) {
        this.frequencyType = frequencyType;
    }

    public final String getFrequency() {
        return this.frequency;
    }

    public final void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * This only constructor sets every field with no null checks, so any object field is null if
     * the caller passes null.
     */
    public StatisticsHabitModel(String habitUniqueId, Date creationDate, String name, String icon, int color, int frequencyType, String frequency) {
        this.habitUniqueId = habitUniqueId;
        this.creationDate = creationDate;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.frequencyType = frequencyType;
        this.frequency = frequency;
    }
}
