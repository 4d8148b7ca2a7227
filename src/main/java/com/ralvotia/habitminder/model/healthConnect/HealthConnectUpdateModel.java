/*
 * Mutable holder that carries a water-log identifier together with Health Connect and cloud-sync
 * values: four strings for the UUID, data origin, last-update date and water-log id, and three int
 * sync or update markers. Every field can be changed through a setter. The four string fields can
 * never be null, because the constructor and each string setter check their argument with Kotlin's
 * checkNotNullParameter and throw before assigning. Nothing here reads or writes storage; callers
 * fill the object and read it back.
 */
package com.ralvotia.habitminder.model.healthConnect;

import kotlin.jvm.internal.Intrinsics;

public final class HealthConnectUpdateModel {
    public static final int $stable = 8;
    private String healthConnectDataOrigin;
    private String healthConnectUUID;
    /**
     * The three sync and update markers are plain ints, not booleans. No method here checks or
     * limits their values, so any int passed in is stored as is.
     */
    private int isCloudKitSync;
    private int isCloudKitUpdate;
    private int isHealthConnectSync;
    private String lastUpdatedDate;
    private String waterLogUniqueId;

    /**
     * Argument order differs from field order: the int sync marker comes first, then the UUID and
     * origin strings, then the two cloud ints, the date and the water-log id. Swapping neighbours
     * of the same type compiles without error.
     */
    public HealthConnectUpdateModel(int isHealthConnectSync, String healthConnectUUID, String healthConnectDataOrigin, int isCloudKitSync, int isCloudKitUpdate, String lastUpdatedDate, String waterLogUniqueId) {
        Intrinsics.checkNotNullParameter(healthConnectUUID, "healthConnectUUID");
        Intrinsics.checkNotNullParameter(healthConnectDataOrigin, "healthConnectDataOrigin");
        Intrinsics.checkNotNullParameter(lastUpdatedDate, "lastUpdatedDate");
        Intrinsics.checkNotNullParameter(waterLogUniqueId, "waterLogUniqueId");
        this.isHealthConnectSync = isHealthConnectSync;
        this.healthConnectUUID = healthConnectUUID;
        this.healthConnectDataOrigin = healthConnectDataOrigin;
        this.isCloudKitSync = isCloudKitSync;
        this.isCloudKitUpdate = isCloudKitUpdate;
        this.lastUpdatedDate = lastUpdatedDate;
        this.waterLogUniqueId = waterLogUniqueId;
    }

    public final String getHealthConnectDataOrigin() {
        return this.healthConnectDataOrigin;
    }

    public final String getHealthConnectUUID() {
        return this.healthConnectUUID;
    }

    public final String getLastUpdatedDate() {
        return this.lastUpdatedDate;
    }

    public final String getWaterLogUniqueId() {
        return this.waterLogUniqueId;
    }

    /**
     * The is-prefixed getters return the raw int, so callers compare the value themselves instead
     * of getting a boolean.
     */
    public final int isCloudKitSync() {
        return this.isCloudKitSync;
    }

    public final int isCloudKitUpdate() {
        return this.isCloudKitUpdate;
    }

    public final int isHealthConnectSync() {
        return this.isHealthConnectSync;
    }

    public final void setCloudKitSync(int isCloudKitSync) {
        this.isCloudKitSync = isCloudKitSync;
    }

    public final void setCloudKitUpdate(int isCloudKitUpdate) {
        this.isCloudKitUpdate = isCloudKitUpdate;
    }

    public final void setHealthConnectDataOrigin(String healthConnectDataOrigin) {
        Intrinsics.checkNotNullParameter(healthConnectDataOrigin, "<set-?>");
        this.healthConnectDataOrigin = healthConnectDataOrigin;
    }

    public final void setHealthConnectSync(int isHealthConnectSync) {
        this.isHealthConnectSync = isHealthConnectSync;
    }

    public final void setHealthConnectUUID(String healthConnectUUID) {
        Intrinsics.checkNotNullParameter(healthConnectUUID, "<set-?>");
        this.healthConnectUUID = healthConnectUUID;
    }

    /**
     * The date is kept as a string, with no parsing or format check here.
     */
    public final void setLastUpdatedDate(String lastUpdatedDate) {
        Intrinsics.checkNotNullParameter(lastUpdatedDate, "<set-?>");
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public final void setWaterLogUniqueId(String waterLogUniqueId) {
        Intrinsics.checkNotNullParameter(waterLogUniqueId, "<set-?>");
        this.waterLogUniqueId = waterLogUniqueId;
    }
}
