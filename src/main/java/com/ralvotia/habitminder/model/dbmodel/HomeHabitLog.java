/*
 * Carries a measured value and its goal as nullable Floats, both null until set, so a caller must
 * check for null before unboxing or a NullPointerException follows.
 */
package com.ralvotia.habitminder.model.dbmodel;

import java.io.Serializable;

public final class HomeHabitLog implements Serializable {
   public static final int $stable = 8;
   private Float dataValue;
   private Float goalValue;

   public final Float getDataValue() {
      return this.dataValue;
   }

   public final Float getGoalValue() {
      return this.goalValue;
   }

   public final void setDataValue(Float dataValue) {
      this.dataValue = dataValue;
   }

   public final void setGoalValue(Float goalValue) {
      this.goalValue = goalValue;
   }
}
