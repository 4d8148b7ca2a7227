/*
 * Header row of a sticky list, carrying its section number, a habit log, an archived flag, a
 * summed value and a note; the note is the only value that can change after construction.
 */
package com.ralvotia.habitminder.model.sticky;

import com.ralvotia.habitminder.model.dbmodel.HabitLog;
import com.ralvotia.habitminder.model.dbmodel.NoteModel;

public class SectionHeader implements Section {
    private HabitLog habitLog;
    /**
     * Archived state is kept as the int the caller passes, not a boolean, matching
     * Section.isArchived.
     */
    private int isArchived;
    private NoteModel noteModel;
    private int section;
    private float sumVal;

    public SectionHeader(int section, HabitLog habitLog, int isArchived, float sumVal, NoteModel noteModel) {
        this.section = section;
        this.habitLog = habitLog;
        this.isArchived = isArchived;
        this.sumVal = sumVal;
        this.noteModel = noteModel;
    }

    @Override
    public HabitLog getHabitLog() {
        return this.habitLog;
    }

    @Override
    public NoteModel getNote() {
        return this.noteModel;
    }

    @Override
    public float getSumVal() {
        return this.sumVal;
    }

    @Override
    public int isArchived() {
        return this.isArchived;
    }

    @Override
    public int sectionPosition() {
        return this.section;
    }

    @Override
    public void setNoteModel(NoteModel noteModel) {
        this.noteModel = noteModel;
    }

    @Override
    public int type() {
        // Always 0, the value of Section.HEADER, so every instance of this class is laid out as a
        // header.
        return 0;
    }
}
