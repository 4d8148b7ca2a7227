/*
 * Carries one habit's stored attributes as nullable string and boxed-number fields, so a habit can
 * be handed between Android components either by Java serialization or as a Parcelable. The
 * attributes are identity, display, goal, weight, reminders, sort order, Integer flags and date
 * strings. writeToParcel writes every field in one fixed sequence, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence. The two lists must change
 * together: reordering, adding or dropping an entry on one side shifts every later read onto the
 * wrong field. Strings use writeString and readString, and numbers use writeValue and readValue,
 * so null survives the round trip for every field.
 */
package com.ralvotia.habitminder.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

 public class HabitModelParceable implements Serializable, Parcelable {

    /**
     * Android finds the unparcelling factory through a public static field with exactly this name,
     * so the field must keep it.
     */
    public static final CREATOR CREATOR =new CREATOR(null);
    private  String habitCategory;
    private  String habitId;
    private  String habitName;
    private  String habitIcon;
    private  String habitColor;
    private  String habitSound;
    /**
     * Numeric values are boxed so that null can stand for "not set"; for the same reason they
     * travel as parcel values rather than as primitive floats.
     */
    private  Float habitGoal;
    private  String unitType;
    private  String screenType;
    private   String frequency;
    private Integer frequencyType;
    private String uniqueId;
    private Integer dayTime;
    private  Float currentWeight;
    private  Float weightGoal;
    private  String allReminderTimes;
    private  String reminderTimes;
    private  String sortOrder;
    /**
     * Flags are held as Integer rather than Boolean, and each one may be null.
     */
    private Integer isArchived;
    private Integer isCloudKitSync;
    private  Integer isCloudKitUpdate;
    private  Integer isHidden;
    private  String creationDate;
    private  String deleteDate;
    private String lastUpdatedDate;
    public static final int $stable =8;

    public HabitModelParceable() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, which differs from the
     * declaration order. Reading in declaration order would misassign every field from the point
     * where the two orders first diverge.
     */
    public HabitModelParceable(Parcel parcel) {
        this();

        habitCategory=parcel.readString();
        habitId=parcel.readString();
        habitName=parcel.readString();
        habitIcon=parcel.readString();
        habitColor=parcel.readString();
        habitSound=parcel.readString();
        // readValue returns the boxed Float that writeValue stored, or null when null was written.
        // The instanceof test turns null, or a value of any other type, into null instead of
        // throwing a ClassCastException. Example: a goal of 3.5f comes back as 3.5f, and a null
        // goal comes back as null.
        Object readValue = parcel.readValue(Float.TYPE.getClassLoader());
        habitGoal = readValue instanceof Float ? (Float) readValue : null;
        unitType=parcel.readString();
        screenType=parcel.readString();
        frequency=parcel.readString();
        // Same pattern for Integer fields: a stored 2 comes back as 2, and a stored null comes
        // back as null.
        readValue = parcel.readValue(Integer.TYPE.getClassLoader());
        frequencyType = readValue instanceof Integer ? (Integer) readValue : null;
        uniqueId=parcel.readString();
        readValue = parcel.readValue(Float.TYPE.getClassLoader());
        currentWeight = readValue instanceof Float ? (Float) readValue : null;
        readValue = parcel.readValue(Float.TYPE.getClassLoader());
        weightGoal = readValue instanceof Float ? (Float) readValue : null;
        allReminderTimes=parcel.readString();
        reminderTimes=parcel.readString();
        sortOrder=parcel.readString();
        readValue = parcel.readValue(Integer.TYPE.getClassLoader());
        isArchived = readValue instanceof Integer ? (Integer) readValue : null;
        readValue = parcel.readValue(Integer.TYPE.getClassLoader());
        isCloudKitSync = readValue instanceof Integer ? (Integer) readValue : null;
        readValue = parcel.readValue(Integer.TYPE.getClassLoader());
        isCloudKitUpdate = readValue instanceof Integer ? (Integer) readValue : null;
        readValue = parcel.readValue(Integer.TYPE.getClassLoader());
        isHidden = readValue instanceof Integer ? (Integer) readValue : null;
        creationDate=parcel.readString();
        // dayTime is read here, between creationDate and deleteDate, because that is the slot
        // writeToParcel gives it.
        readValue = parcel.readValue(Integer.TYPE.getClassLoader());
        dayTime = readValue instanceof Integer ? (Integer) readValue : null;
        deleteDate=parcel.readString();
        lastUpdatedDate=parcel.readString();
    }

    public final String getAllReminderTimes() {
        return allReminderTimes;
    }

    public final String getCreationDate() {
        return creationDate;
    }

    public final Float getCurrentWeight() {
        return currentWeight;
    }

    public final Integer getDayTime() {
        return dayTime;
    }

    public final String getDeleteDate() {
        return deleteDate;
    }

    public final String getFrequency() {
        return frequency;
    }

    public final Integer getFrequencyType() {
        return frequencyType;
    }

    public final String getHabitCategory() {
        return habitCategory;
    }

    public final String getHabitColor() {
        return habitColor;
    }

    public final Float getHabitGoal() {
        return habitGoal;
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

    public final String getHabitSound() {
        return habitSound;
    }

    public final String getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public final String getReminderTimes() {
        return reminderTimes;
    }

    public final String getScreenType() {
        return screenType;
    }

    public final String getSortOrder() {
        return sortOrder;
    }

    public final String getUniqueId() {
        return uniqueId;
    }

    public final String getUnitType() {
        return unitType;
    }

    public final Float getWeightGoal() {
        return weightGoal;
    }

    public final Integer isArchived() {
        return isArchived;
    }

    public final Integer isCloudKitSync() {
        return isCloudKitSync;
    }

    public final Integer isCloudKitUpdate() {
        return isCloudKitUpdate;
    }

    public final Integer isHidden() {
        return isHidden;
    }

    public final void setAllReminderTimes(String str) {
        allReminderTimes = str;
    }

    public final void setArchived(Integer num) {
        isArchived = num;
    }

    public final void setCloudKitSync(Integer num) {
        isCloudKitSync = num;
    }

    public final void setCloudKitUpdate(Integer num) {
        isCloudKitUpdate = num;
    }

    public final void setCreationDate(String str) {
        creationDate = str;
    }

    public final void setCurrentWeight(Float f) {
        currentWeight = f;
    }

    public final void setDayTime(Integer num) {
        dayTime = num;
    }

    public final void setDeleteDate(String str) {
        deleteDate = str;
    }

    public final void setFrequency(String str) {
        frequency = str;
    }

    public final void setFrequencyType(Integer num) {
        frequencyType = num;
    }

    public final void setHabitCategory(String str) {
        habitCategory = str;
    }

    public final void setHabitColor(String str) {
        habitColor = str;
    }

    public final void setHabitGoal(Float f) {
        habitGoal = f;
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

    public final void setHabitSound(String str) {
        habitSound = str;
    }

    public final void setHidden(Integer num) {
        isHidden = num;
    }

    public final void setLastUpdatedDate(String str) {
        lastUpdatedDate = str;
    }

    public final void setReminderTimes(String str) {
        reminderTimes = str;
    }

    public final void setScreenType(String str) {
        screenType = str;
    }

    public final void setSortOrder(String str) {
        sortOrder = str;
    }

    public final void setUniqueId(String str) {
        uniqueId = str;
    }

    public final void setUnitType(String str) {
        unitType = str;
    }

    public final void setWeightGoal(Float f) {
        weightGoal = f;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which is true because only strings and
        // boxed numbers are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(habitCategory);
        parcel.writeString(habitId);
        parcel.writeString(habitName);
        parcel.writeString(habitIcon);
        parcel.writeString(habitColor);
        parcel.writeString(habitSound);
        // writeValue rather than writeFloat, so a null goal is written as null instead of failing
        // on unboxing.
        parcel.writeValue(habitGoal);
        parcel.writeString(unitType);
        parcel.writeString(screenType);
        parcel.writeString(frequency);
        parcel.writeValue(frequencyType);
        parcel.writeString(uniqueId);
        parcel.writeValue(currentWeight);
        parcel.writeValue(weightGoal);
        parcel.writeString(allReminderTimes);
        parcel.writeString(reminderTimes);
        parcel.writeString(sortOrder);
        parcel.writeValue(isArchived);
        parcel.writeValue(isCloudKitSync);
        parcel.writeValue(isCloudKitUpdate);
        parcel.writeValue(isHidden);
        parcel.writeString(creationDate);
        // dayTime is written after creationDate, out of declaration order, and the reader expects
        // it exactly here.
        parcel.writeValue(dayTime);
        parcel.writeString(deleteDate);
        parcel.writeString(lastUpdatedDate);
    }

    /**
     * Factory that Android calls to rebuild instances and arrays from a parcel.
     */
    public static final class CREATOR implements Creator<HabitModelParceable> {
        private CREATOR() {}

        public CREATOR(DefaultConstructorMarker constructorMarker) {
            this();
        }

        @Override // android.os.Parcelable.Creator
        public HabitModelParceable createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new HabitModelParceable(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public HabitModelParceable[] newArray(int i) {
            return new HabitModelParceable[i];
        }
    }

}
