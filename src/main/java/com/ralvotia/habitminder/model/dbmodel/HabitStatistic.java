/*
 * Holds one statistics record for a habit: counts, measured and goal values, a status code,
 * several calendar breakdowns (year, week of year, week of month, day of month, weekday) and six
 * boolean flags. Numeric and boolean fields start at 0 and false. The eight text fields start as
 * empty strings, and their setters reject null, so no getter here returns null. The class does no
 * calculation and does not tie fields together, so a caller filling it must keep the date-related
 * fields consistent with one another. Unlike the other models shown, it does not implement
 * Serializable.
 */
package com.ralvotia.habitminder.model.dbmodel;

import kotlin.jvm.internal.Intrinsics;

public final class HabitStatistic {
   public static final int $stable = 8;
   private int completedCount;
   /**
    * Measured and goal values are doubles here, while HabitModel keeps its goals as Float; copying
    * a Float goal into this class widens it exactly, but copying it back narrows it and may round.
    */
   private double dataValue;
   private String dateString = "";
   private double goalValue;
   private int habitStatus;
   private String habitUniqueId = "";
   /**
    * The flags are plain booleans, unlike the nullable Integer flags in HabitModel and NoteModel,
    * so there is no unset state and a fresh record reads false for all six.
    */
   private boolean isArchived;
   private boolean isCloudKitSync;
   private boolean isCloudKitUpdate;
   private boolean isDayToConsider;
   private boolean isSkipped;
   private boolean isUpdate;
   private String lastUpdatedTime = "";
   private int monthDay;
   private int monthSection;
   private int startedCount;
   private int streakCount;
   private int timeGroup;
   private String timestamp = "";
   private String uniqueId = "";
   private int weekOfMonth;
   private int weekdayOfWeek;
   /**
    * weekDay is text while weekdayOfWeek is an int, so the same day can be held in both forms, and
    * nothing here checks that they agree.
    */
   private String weekDay = "";
   /**
    * A float, so it can hold fractional values such as 2.5, whereas the other counters in this
    * class are ints.
    */
   private float weeklyTimes;
   /**
    * The lowercase "of" in weekofYear is carried into getWeekofYear and setWeekofYear, so renaming
    * the field means renaming both accessors with it.
    */
   private int weekofYear;
   /**
    * weekYear and year are strings while the week numbers are ints, so comparing them numerically
    * needs a parse by the caller.
    */
   private String weekYear = "";
   private String year = "";

   public final int getCompletedCount() {
      return this.completedCount;
   }

   public final double getDataValue() {
      return this.dataValue;
   }

   public final String getDateString() {
      return this.dateString;
   }

   public final double getGoalValue() {
      return this.goalValue;
   }

   public final int getHabitStatus() {
      return this.habitStatus;
   }

   public final String getHabitUniqueId() {
      return this.habitUniqueId;
   }

   public final String getLastUpdatedTime() {
      return this.lastUpdatedTime;
   }

   public final int getMonthDay() {
      return this.monthDay;
   }

   public final int getMonthSection() {
      return this.monthSection;
   }

   public final int getStartedCount() {
      return this.startedCount;
   }

   public final int getStreakCount() {
      return this.streakCount;
   }

   public final int getTimeGroup() {
      return this.timeGroup;
   }

   public final String getTimestamp() {
      return this.timestamp;
   }

   public final String getUniqueId() {
      return this.uniqueId;
   }

   public final String getWeekDay() {
      return this.weekDay;
   }

   public final int getWeekOfMonth() {
      return this.weekOfMonth;
   }

   public final String getWeekYear() {
      return this.weekYear;
   }

   public final int getWeekdayOfWeek() {
      return this.weekdayOfWeek;
   }

   public final float getWeeklyTimes() {
      return this.weeklyTimes;
   }

   public final int getWeekofYear() {
      return this.weekofYear;
   }

   public final String getYear() {
      return this.year;
   }

   public final boolean isArchived() {
      return this.isArchived;
   }

   public final boolean isCloudKitSync() {
      return this.isCloudKitSync;
   }

   public final boolean isCloudKitUpdate() {
      return this.isCloudKitUpdate;
   }

   public final boolean isDayToConsider() {
      return this.isDayToConsider;
   }

   public final boolean isSkipped() {
      return this.isSkipped;
   }

   public final boolean isUpdate() {
      return this.isUpdate;
   }

   /**
    * Boolean setters drop the is prefix, so setArchived writes isArchived; setCloudKitSync,
    * setSkipped and the other boolean setters follow the same pattern.
    */
   public final void setArchived(boolean isArchived) {
      this.isArchived = isArchived;
   }

   public final void setCloudKitSync(boolean isCloudKitSync) {
      this.isCloudKitSync = isCloudKitSync;
   }

   public final void setCloudKitUpdate(boolean isCloudKitUpdate) {
      this.isCloudKitUpdate = isCloudKitUpdate;
   }

   public final void setCompletedCount(int completedCount) {
      this.completedCount = completedCount;
   }

   public final void setDataValue(double dataValue) {
      this.dataValue = dataValue;
   }

   public final void setDateString(String dateString) {
      // Rejects null before assigning, so a failed call leaves the previous value in place, which
      // at first is the empty string.
      Intrinsics.checkNotNullParameter(dateString, "<set-?>");
      this.dateString = dateString;
   }

   public final void setDayToConsider(boolean isDayToConsider) {
      this.isDayToConsider = isDayToConsider;
   }

   public final void setGoalValue(double goalValue) {
      this.goalValue = goalValue;
   }

   public final void setHabitStatus(int habitStatus) {
      this.habitStatus = habitStatus;
   }

   public final void setHabitUniqueId(String habitUniqueId) {
      Intrinsics.checkNotNullParameter(habitUniqueId, "<set-?>");
      this.habitUniqueId = habitUniqueId;
   }

   public final void setLastUpdatedTime(String lastUpdatedTime) {
      Intrinsics.checkNotNullParameter(lastUpdatedTime, "<set-?>");
      this.lastUpdatedTime = lastUpdatedTime;
   }

   public final void setMonthDay(int monthDay) {
      this.monthDay = monthDay;
   }

   public final void setMonthSection(int monthSection) {
      this.monthSection = monthSection;
   }

   public final void setSkipped(boolean isSkipped) {
      this.isSkipped = isSkipped;
   }

   public final void setStartedCount(int startedCount) {
      this.startedCount = startedCount;
   }

   public final void setStreakCount(int streakCount) {
      this.streakCount = streakCount;
   }

   public final void setTimeGroup(int timeGroup) {
      this.timeGroup = timeGroup;
   }

   public final void setTimestamp(String timestamp) {
      Intrinsics.checkNotNullParameter(timestamp, "<set-?>");
      this.timestamp = timestamp;
   }

   public final void setUniqueId(String uniqueId) {
      Intrinsics.checkNotNullParameter(uniqueId, "<set-?>");
      this.uniqueId = uniqueId;
   }

   public final void setUpdate(boolean isUpdate) {
      this.isUpdate = isUpdate;
   }

   public final void setWeekDay(String weekDay) {
      Intrinsics.checkNotNullParameter(weekDay, "<set-?>");
      this.weekDay = weekDay;
   }

   public final void setWeekOfMonth(int weekOfMonth) {
      this.weekOfMonth = weekOfMonth;
   }

   public final void setWeekYear(String weekYear) {
      Intrinsics.checkNotNullParameter(weekYear, "<set-?>");
      this.weekYear = weekYear;
   }

   public final void setWeekdayOfWeek(int weekdayOfWeek) {
      this.weekdayOfWeek = weekdayOfWeek;
   }

   public final void setWeeklyTimes(float weeklyTimes) {
      this.weeklyTimes = weeklyTimes;
   }

   public final void setWeekofYear(int weekofYear) {
      this.weekofYear = weekofYear;
   }

   public final void setYear(String year) {
      Intrinsics.checkNotNullParameter(year, "<set-?>");
      this.year = year;
   }
}
