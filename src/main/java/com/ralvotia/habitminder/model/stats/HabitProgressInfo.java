/*
 * Mutable holder pairing a habit identifier with a total count, a completed count and a progress
 * value. Nothing here derives progress from the two counts or checks that completed stays within
 * total; callers set each value themselves. The identifier is never null, since the constructor
 * and its setter both check it.
 */
package com.ralvotia.habitminder.model.stats;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HabitProgressInfo {
    public static final int $stable = 8;
    private int completedCount;
    private String habitUniqueId;
    private float progress;
    private int totalCount;

    /**
     * All four values are stored as passed, and only the identifier is checked for null.
     */
    public HabitProgressInfo(String habitUniqueId, int totalCount, int completedCount, float progress) {
        Intrinsics.checkNotNullParameter(habitUniqueId, "habitUniqueId");
        this.habitUniqueId = habitUniqueId;
        this.totalCount = totalCount;
        this.completedCount = completedCount;
        this.progress = progress;
    }

    // Default-argument form: bit 8 of the mask makes progress default to 0
    public HabitProgressInfo(String habitUniqueId, int totalCount, int completedCount, float progress, int defaultsMask, DefaultConstructorMarker marker) {
        // Other bits in the mask are ignored, so the other three arguments always come from the
        // caller. For example, mask 8 with progress 0.7 stores 0.
        this(habitUniqueId, totalCount, completedCount, (defaultsMask & 8) != 0 ? 0.0f : progress);
    }

    public final int getCompletedCount() {
        return this.completedCount;
    }

    public final String getHabitUniqueId() {
        return this.habitUniqueId;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public final void setHabitUniqueId(String habitUniqueId) {
        Intrinsics.checkNotNullParameter(habitUniqueId, "<set-?>");
        this.habitUniqueId = habitUniqueId;
    }

    public final void setProgress(float progress) {
        this.progress = progress;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
