/*
 * Item row of a sticky list that holds only a section number and a habit log; note, summed value
 * and archived flag always read as null, 0 and 0, and setNoteModel ignores its argument.
 */
package com.ralvotia.habitminder.model.sticky;

import com.ralvotia.habitminder.model.dbmodel.HabitLog;
import com.ralvotia.habitminder.model.dbmodel.NoteModel;

public class SectionItem implements Section {
    private HabitLog habitLog;
    private int section;

    public SectionItem(int section, HabitLog habitLog) {
        this.section = section;
        this.habitLog = habitLog;
    }

    @Override
    public HabitLog getHabitLog() {
        return this.habitLog;
    }

    @Override
    public NoteModel getNote() {
        return null;
    }

    @Override
    public float getSumVal() {
        return 0.0f;
    }

    @Override
    public int isArchived() {
        return 0;
    }

    @Override
    public int sectionPosition() {
        return this.section;
    }

    @Override
    public void setNoteModel(NoteModel noteModel) {
    }

    @Override
    public int type() {
        // Always 1, the value of Section.ITEM.
        return 1;
    }
}
