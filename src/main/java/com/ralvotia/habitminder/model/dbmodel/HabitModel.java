/*
 * Stores one habit as a mutable bean that Firestore's class mapper can read and write and that
 * Java serialization can carry, since every field is a String, a boxed number or a Date. Most
 * fields are nullable and start as null; only frequency starts as an empty string and refuses
 * null. The four flags (archived, cloud sync, cloud update, hidden) are Integers exposed twice:
 * once through is-prefixed getters that the mapper uses, and once through get-prefixed getters
 * marked @Exclude. The companion's converter seeds a new instance from a Habit template, and the
 * static method at the end forwards to it.
 */
package com.ralvotia.habitminder.model.dbmodel;

import com.ralvotia.habitminder.model.jsonmodel.Habit;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class HabitModel implements Serializable {
   /**
    * Shared holder for the converter; it carries no state of its own.
    */
   public static final HabitModel.Companion Companion = new HabitModel.Companion((DefaultConstructorMarker)null);
   public static final int $stable;
   private String allReminderTimes;
   private String creationDate;
   private Float currentWeight;
   private Integer dayTime;
   private String deleteDate;
   /**
    * Unlike every other field here, this one starts as an empty string and its setter rejects
    * null, so getFrequency never returns null while the other getters can.
    */
   private String frequency = "";
   private Integer frequencyType;
   private String habitCategory;
   private String habitColor;
   private Float habitGoal;
   private String habitIcon;
   private String habitId;
   private String habitName;
   private String habitSound;
   /**
    * The flags are Integers rather than booleans, so null, 0 and any other number are all distinct
    * states, and nothing here limits the range.
    */
   private Integer isArchived;
   private Integer isCloudKitSync;
   private Integer isCloudKitUpdate;
   private Integer isHidden;
   private String lastUpdatedDate;
   private String reminderTimes;
   private String screenType;
   /**
    * Firestore fills this with the server's write time when the field is null at the moment the
    * document is written, and a value set locally is sent unchanged.
    */
   @ServerTimestamp
   private Date serverTimeStamp;
   private String sortOrder;
   private String uniqueId;
   private String unitType;
   private Float weightGoal;

   static {
      $stable = 8;
   }

   public final String getAllReminderTimes() {
      return this.allReminderTimes;
   }

   public final String getCreationDate() {
      return this.creationDate;
   }

   public final Float getCurrentWeight() {
      return this.currentWeight;
   }

   public final Integer getDayTime() {
      return this.dayTime;
   }

   public final String getDeleteDate() {
      return this.deleteDate;
   }

   public final String getFrequency() {
      return this.frequency;
   }

   public final Integer getFrequencyType() {
      return this.frequencyType;
   }

   public final String getHabitCategory() {
      return this.habitCategory;
   }

   public final String getHabitColor() {
      return this.habitColor;
   }

   public final Float getHabitGoal() {
      return this.habitGoal;
   }

   public final String getHabitIcon() {
      return this.habitIcon;
   }

   public final String getHabitId() {
      return this.habitId;
   }

   public final String getHabitName() {
      return this.habitName;
   }

   public final String getHabitSound() {
      return this.habitSound;
   }

   public final String getLastUpdatedDate() {
      return this.lastUpdatedDate;
   }

   public final String getReminderTimes() {
      return this.reminderTimes;
   }

   public final String getScreenType() {
      return this.screenType;
   }

   public final Date getServerTimeStamp() {
      return this.serverTimeStamp;
   }

   public final String getSortOrder() {
      return this.sortOrder;
   }

   public final String getUniqueId() {
      return this.uniqueId;
   }

   public final String getUnitType() {
      return this.unitType;
   }

   public final Float getWeightGoal() {
      return this.weightGoal;
   }

   /**
    * Firestore's mapper also treats is-prefixed methods as getters, so this method exposes the
    * field under the property name archived, which matches setArchived.
    */
   public final Integer isArchived() {
      return this.isArchived;
   }

   public final Integer isCloudKitSync() {
      return this.isCloudKitSync;
   }

   public final Integer isCloudKitUpdate() {
      return this.isCloudKitUpdate;
   }

   public final Integer isHidden() {
      return this.isHidden;
   }

   @Exclude
   public final Integer getArchived() {
      return this.isArchived;
   }

   @Exclude
   public final Integer getCloudKitSync() {
      return this.isCloudKitSync;
   }

   @Exclude
   public final Integer getCloudKitUpdate() {
      return this.isCloudKitUpdate;
   }

   @Exclude
   public final Integer getHidden() {
      return this.isHidden;
   }

   public final void setAllReminderTimes(String allReminderTimes) {
      this.allReminderTimes = allReminderTimes;
   }

   public final void setArchived(Integer isArchived) {
      this.isArchived = isArchived;
   }

   public final void setCloudKitSync(Integer isCloudKitSync) {
      this.isCloudKitSync = isCloudKitSync;
   }

   public final void setCloudKitUpdate(Integer isCloudKitUpdate) {
      this.isCloudKitUpdate = isCloudKitUpdate;
   }

   public final void setCreationDate(String creationDate) {
      this.creationDate = creationDate;
   }

   public final void setCurrentWeight(Float currentWeight) {
      this.currentWeight = currentWeight;
   }

   public final void setDayTime(Integer dayTime) {
      this.dayTime = dayTime;
   }

   public final void setDeleteDate(String deleteDate) {
      this.deleteDate = deleteDate;
   }

   public final void setFrequency(String frequency) {
      Intrinsics.checkNotNullParameter(frequency, "<set-?>");
      this.frequency = frequency;
   }

   public final void setFrequencyType(Integer frequencyType) {
      this.frequencyType = frequencyType;
   }

   public final void setHabitCategory(String habitCategory) {
      this.habitCategory = habitCategory;
   }

   public final void setHabitColor(String habitColor) {
      this.habitColor = habitColor;
   }

   public final void setHabitGoal(Float habitGoal) {
      this.habitGoal = habitGoal;
   }

   public final void setHabitIcon(String habitIcon) {
      this.habitIcon = habitIcon;
   }

   public final void setHabitId(String habitId) {
      this.habitId = habitId;
   }

   public final void setHabitName(String habitName) {
      this.habitName = habitName;
   }

   public final void setHabitSound(String habitSound) {
      this.habitSound = habitSound;
   }

   public final void setHidden(Integer isHidden) {
      this.isHidden = isHidden;
   }

   public final void setLastUpdatedDate(String lastUpdatedDate) {
      this.lastUpdatedDate = lastUpdatedDate;
   }

   public final void setReminderTimes(String reminderTimes) {
      this.reminderTimes = reminderTimes;
   }

   public final void setScreenType(String screenType) {
      this.screenType = screenType;
   }

   public final void setServerTimeStamp(Date serverTimeStamp) {
      this.serverTimeStamp = serverTimeStamp;
   }

   public final void setSortOrder(String sortOrder) {
      this.sortOrder = sortOrder;
   }

   public final void setUniqueId(String uniqueId) {
      this.uniqueId = uniqueId;
   }

   public final void setUnitType(String unitType) {
      this.unitType = unitType;
   }

   public final void setWeightGoal(Float weightGoal) {
      this.weightGoal = weightGoal;
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The marker argument is ignored; this public constructor only delegates to the private one,
       * which lets the static Companion field be built from the outer class.
       */
      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      /**
       * Builds a fresh model from a Habit template. Id, unit, color, icon and name are copied
       * unchanged, and the default goal text is parsed into both goal fields. Every other field,
       * including the flags and dates, stays null, and frequency stays empty.
       */
      public final HabitModel convertHabitToHabitModel(Habit habit) {
         Intrinsics.checkNotNullParameter(habit, "habit");
         HabitModel habitModel = new HabitModel();
         habitModel.setHabitId(habit.getId());
         habitModel.setUnitType(habit.getDefaultUnit());
         habitModel.setHabitColor(habit.getDefaultColor());
         String defaultGoal = habit.getDefaultGoal();
         // Throws when the template has no default goal, before any parsing happens, and the
         // partly filled model is then discarded.
         Intrinsics.checkNotNull(defaultGoal);
         // Float.parseFloat turns "2.5" into 2.5f and ignores leading or trailing whitespace,
         // while non-numeric text such as "abc" throws NumberFormatException.
         habitModel.setHabitGoal(Float.parseFloat(defaultGoal));
         // The goal is read and checked a second time instead of reusing the first parse, so
         // habitGoal and weightGoal start out equal: a default of "10" sets both to 10.0f.
         defaultGoal = habit.getDefaultGoal();
         Intrinsics.checkNotNull(defaultGoal);
         habitModel.setWeightGoal(Float.parseFloat(defaultGoal));
         habitModel.setHabitIcon(habit.getIcon());
         habitModel.setHabitName(habit.getName());
         return habitModel;
      }
   }

   /**
    * Kotlin resolves HabitModel.Companion to the nested class, not the static field, so Kotlin
    * callers reach the Companion's converter through this static method.
    */
   public static HabitModel convertHabitToHabitModel(Habit habit) {
      return Companion.convertHabitToHabitModel(habit);
   }
}
