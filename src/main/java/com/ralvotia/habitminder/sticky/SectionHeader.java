/*
 * Header row of a section, holding the section position, its habit log, an int archive flag, a
 * float sum and a note, all passed to the constructor. Only the note can change later, through
 * setNoteModel. type() always reports HEADER, so list code can read every header getter from this
 * row.
 */
package com.ralvotia.habitminder.sticky;

import com.ralvotia.habitminder.model.dbmodel.HabitLog;
import com.ralvotia.habitminder.model.dbmodel.NoteModel;

public class SectionHeader implements Section {

    private int section;
    private HabitLog habitLog;
    /**
     * Int flag stored and returned unchanged by isArchived().
     */
    private int isArchived;
    private float sumVal;
    private NoteModel noteModel;

    public SectionHeader(int section, HabitLog habitLog, int isArchived, float sumVal, NoteModel noteModel) {
        this.section = section;
        this.habitLog = habitLog;
        this.isArchived = isArchived;
        this.sumVal = sumVal;
        this.noteModel = noteModel;
    }

    @Override
    public int sectionPosition() {
        return section;
    }

    @Override
    public HabitLog getHabitLog() {
        return habitLog;
    }

    @Override
    public int isArchived() {
        return this.isArchived;
    }

    @Override
    public float getSumVal() {
        return sumVal;
    }

    public NoteModel getNote() {
        return noteModel;
    }

    /**
     * Replaces the note in place, so the header row need not be rebuilt when its note changes.
     */
    public void setNoteModel(NoteModel noteModel) {
        this.noteModel = noteModel;
    }

    @Override
    public int type() {
        return HEADER;
    }
}
