/*
 * Stores one note linked to a habit through habitUniqueId, as a bean that Firestore can map and
 * Java serialization can carry. Every field starts null and every setter accepts null. The three
 * Integer flags are each exposed twice: the is-prefixed getters give Firestore the properties
 * archived, cloudKitSync and cloudKitUpdate, while the get-prefixed copies are marked @Exclude so
 * that each flag is mapped only once.
 */
package com.ralvotia.habitminder.model.dbmodel;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

public final class NoteModel implements Serializable {
   public static final int $stable = 8;
   private String creationDate;
   private String datesString;
   private String deletedDate;
   private String habitUniqueId;
   private Integer isArchived;
   private Integer isCloudKitSync;
   private Integer isCloudKitUpdate;
   private String lastUpdatedDate;
   private String noteText;
   /**
    * When the note is written to Firestore with this field still null, the server fills in its own
    * write time.
    */
   @ServerTimestamp
   private Date serverTimeStamp;
   private String uniqueId;

   public final String getCreationDate() {
      return this.creationDate;
   }

   public final String getDatesString() {
      return this.datesString;
   }

   public final String getDeletedDate() {
      return this.deletedDate;
   }

   public final String getHabitUniqueId() {
      return this.habitUniqueId;
   }

   public final String getLastUpdatedDate() {
      return this.lastUpdatedDate;
   }

   public final String getNoteText() {
      return this.noteText;
   }

   public final Date getServerTimeStamp() {
      return this.serverTimeStamp;
   }

   public final String getUniqueId() {
      return this.uniqueId;
   }

   public final Integer isArchived() {
      return this.isArchived;
   }

   public final Integer isCloudKitSync() {
      return this.isCloudKitSync;
   }

   public final Integer isCloudKitUpdate() {
      return this.isCloudKitUpdate;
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

   /**
    * Held as one string; nothing here parses it or checks its format.
    */
   public final void setDatesString(String datesString) {
      this.datesString = datesString;
   }

   public final void setDeletedDate(String deletedDate) {
      this.deletedDate = deletedDate;
   }

   public final void setHabitUniqueId(String habitUniqueId) {
      this.habitUniqueId = habitUniqueId;
   }

   public final void setLastUpdatedDate(String lastUpdatedDate) {
      this.lastUpdatedDate = lastUpdatedDate;
   }

   public final void setNoteText(String noteText) {
      this.noteText = noteText;
   }

   public final void setServerTimeStamp(Date serverTimeStamp) {
      this.serverTimeStamp = serverTimeStamp;
   }

   public final void setUniqueId(String uniqueId) {
      this.uniqueId = uniqueId;
   }
}
