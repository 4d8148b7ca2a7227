/*
 * Holds the data for one habit reminder and can travel either as Serializable or as Parcelable.
 * That data is an id, title, habit name, repeat settings, sound, habit identifiers, goal and
 * weight values, a time string and a schedule Date. writeToParcel and the Parcel constructor
 * handle the same fourteen fields in the same order. scheduleTime is not among those fourteen, so
 * an object rebuilt through CREATOR has a null scheduleTime, whereas Java serialization carries
 * it. Any change to the parcel sequence must be made on both sides at once.
 */
package com.ralvotia.habitminder.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Every field is mutable and nullable, with setters that store the value as given.
 */
public final class NotificationModel implements Serializable, Parcelable {
    public static final int $stable= 8;

    public static final CREATOR CREATOR =new CREATOR(null);
    /**
     * Starts at 0 for the no-argument constructor. The Parcel constructor overwrites it, and may
     * set it to null if null was written.
     */
    private Integer notifyId = 0;
    private String notificationTitle;
    private String notifiHabitName;
    private Boolean isRepeat;
    private String repeatUnit;
    private String soundName;
    private String habitUniqueId;
    private String habitId;
    private Float habitGoal;
    private String unitType;
    private String screenType;
    private Float  currentWeight;
    private Float weightGoal;
    private String notificationTime;
    /**
     * Kept only in memory and through Java serialization; it does not take part in parcelling.
     */
    private Date scheduleTime;

    public NotificationModel() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A mismatch would shift every
     * later value onto the wrong field.
     */
    public NotificationModel(Parcel parcel) {
        this();

        // readValue returns the boxed value written by writeValue, or null. The instanceof guard
        // maps null, or an unexpected type, to null rather than throwing.
        Object readValue = parcel.readValue(Integer.TYPE.getClassLoader());
        notifyId = readValue instanceof Integer ? (Integer) readValue : null;
        notificationTitle = parcel.readString();
        notifiHabitName = parcel.readString();
        // isRepeat comes back as a Boolean, or null if null was written, so callers must handle
        // three states.
        readValue = parcel.readValue(Boolean.TYPE.getClassLoader());
        isRepeat = readValue instanceof Boolean ? (Boolean) readValue : null;
        repeatUnit = parcel.readString();
        soundName = parcel.readString();
        habitUniqueId = parcel.readString();
        habitId = parcel.readString();
        // The three Float fields use the same guarded read: a written 2.0f comes back as 2.0f, and
        // a written null comes back as null.
        readValue = parcel.readValue(Float.TYPE.getClassLoader());
        habitGoal = readValue instanceof Float ? (Float) readValue : null;
        unitType = parcel.readString();
        screenType = parcel.readString();
        readValue = parcel.readValue(Float.TYPE.getClassLoader());
        currentWeight = readValue instanceof Float ? (Float) readValue : null;
        readValue = parcel.readValue(Float.TYPE.getClassLoader());
        weightGoal = readValue instanceof Float ? (Float) readValue : null;
        notificationTime = parcel.readString();

    }

    public final Float getCurrentWeight() {
        return currentWeight;
    }

    public final Float getHabitGoal() {
        return this.habitGoal;
    }

    public final String getHabitId() {
        return this.habitId;
    }

    public final String getHabitUniqueId() {
        return this.habitUniqueId;
    }

    public final String getNotifiHabitName(){
        return notifiHabitName;
    }

    public final String getNotificationTime() {
        return notificationTime;
    }

    public final String getNotificationTitle() {
        return this.notificationTitle;
    }

    public final Integer getNotifyId() {
        return this.notifyId;
    }

    public final String getRepeatUnit() {
        return this.repeatUnit;
    }

    public final Date getScheduleTime(){
        return scheduleTime;
    }

    public final String getScreenType() {
        return this.screenType;
    }

    public final String getSoundName() {
        return this.soundName;
    }

    public final String getUnitType() {
        return this.unitType;
    }

    public final Float getWeightGoal() {
        return this.weightGoal;
    }

    public final Boolean isRepeat() {
        return this.isRepeat;
    }

    public final void setCurrentWeight(Float f) {
        currentWeight = f;
    }

    public final void setHabitGoal(Float f) {
        habitGoal = f;
    }

    public final void setHabitId(String str) {
        habitId = str;
    }

    public final void setHabitUniqueId(String str) {
        habitUniqueId = str;
    }

    public final void setNotifiHabitName(String str) {
        notifiHabitName = str;
    }

    public final void setNotificationTime(String str) {
        notificationTime = str;
    }

    public final void setNotificationTitle(String str) {
        notificationTitle = str;
    }

    public final void setNotifyId(Integer num) {
        notifyId = num;
    }

    public final void setRepeat(Boolean bool) {
        isRepeat = bool;
    }

    public final void setRepeatUnit(String str) {
        repeatUnit = str;
    }

    public final void setScheduleTime(Date dt){
        scheduleTime=dt;
    }

    public final void setScreenType(String str) {
        screenType = str;
    }

    public final void setSoundName(String str) {
        soundName = str;
    }

    public final void setUnitType(String str) {
        unitType = str;
    }

    public final void setWeightGoal(Float f) {
        weightGoal = f;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the parcel; only strings and boxed values are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Throws if parcel is null. The flags argument is not used. The field order here is the
        // layout the reader depends on.
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // writeValue is used for the boxed fields so that null survives the round trip.
        parcel.writeValue(notifyId);
        parcel.writeString(notificationTitle);
        parcel.writeString(notifiHabitName);
        parcel.writeValue(isRepeat);
        parcel.writeString(repeatUnit);
        parcel.writeString(soundName);
        parcel.writeString(habitUniqueId);
        parcel.writeString(habitId);
        parcel.writeValue(habitGoal);
        parcel.writeString(unitType);
        parcel.writeString(screenType);
        parcel.writeValue(currentWeight);
        parcel.writeValue(weightGoal);
        parcel.writeString(notificationTime);
    }


    /**
     * Factory that Android looks up by the name CREATOR to rebuild instances and arrays.
     */
    public static final class CREATOR implements Creator<NotificationModel> {
        private CREATOR() {}

        public CREATOR(DefaultConstructorMarker constructorMarker) {
            this();
        }

        @Override // android.os.Parcelable.Creator
        public NotificationModel createFromParcel(Parcel parcel) {
            // Throws on a null parcel, and otherwise builds a new instance by reading the fields
            // in writeToParcel order.
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new NotificationModel(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public NotificationModel[] newArray(int i) {
            // Returns an array of i null slots for the platform to fill.
            return new NotificationModel[i];
        }
    }


}
