/*
 * Pairs a habit identifier with a starting date. Both are non-null from construction on, because
 * the constructor and both setters reject null with Kotlin's checkNotNullParameter.
 */
package com.ralvotia.habitminder.model.stats;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class HabitStatUpdate {
    public static final int $stable = 8;
    private String habitUniqueId;
    private Date startingDate;

    public HabitStatUpdate(String habitUniqueId, Date startingDate) {
        Intrinsics.checkNotNullParameter(habitUniqueId, "habitUniqueId");
        Intrinsics.checkNotNullParameter(startingDate, "startingDate");
        this.habitUniqueId = "";
        this.startingDate = new Date();
        // The placeholder values set just above are overwritten here, so the final state is
        // exactly the two arguments.
        this.habitUniqueId = habitUniqueId;
        this.startingDate = startingDate;
    }

    public final String getHabitUniqueId() {
        return this.habitUniqueId;
    }

    /**
     * Returns the stored Date object itself, and Date is mutable, so changing it changes this
     * update.
     */
    public final Date getStartingDate() {
        return this.startingDate;
    }

    public final void setHabitUniqueId(String habitUniqueId) {
        Intrinsics.checkNotNullParameter(habitUniqueId, "<set-?>");
        this.habitUniqueId = habitUniqueId;
    }

    public final void setStartingDate(Date startingDate) {
        Intrinsics.checkNotNullParameter(startingDate, "<set-?>");
        this.startingDate = startingDate;
    }
}
