/*
 * Plain item row that holds only its section position and habit log. The header-only accessors
 * return fixed values, 0 for the archive flag, 0.0 for the sum and null for the note, and
 * setNoteModel ignores its argument, so callers should check type() before relying on them.
 */
package com.ralvotia.habitminder.sticky;

import com.ralvotia.habitminder.model.dbmodel.HabitLog;
import com.ralvotia.habitminder.model.dbmodel.NoteModel;

public class SectionItem implements Section {

    private int section;
    private HabitLog habitLog;

    public SectionItem(int section, HabitLog habitLog) {
        this.section = section;
        this.habitLog = habitLog;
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
        return 0;
    }

    @Override
    public float getSumVal() {
        return 0.0f;
    }

    @Override
    public NoteModel getNote() {
        return null;
    }

    @Override
    public void setNoteModel(NoteModel note) {

    }

    @Override
    public int type() {
        return ITEM;
    }
}
