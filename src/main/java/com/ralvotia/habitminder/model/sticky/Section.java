/*
 * Common view of a row in a sticky list: type() tells whether the row is a HEADER (0), ITEM (1) or
 * CUSTOM_HEADER (2), and sectionPosition() names its section.
 */
package com.ralvotia.habitminder.model.sticky;

import com.ralvotia.habitminder.model.dbmodel.HabitLog;
import com.ralvotia.habitminder.model.dbmodel.NoteModel;

public interface Section {
    public static final int CUSTOM_HEADER = 2;
    public static final int HEADER = 0;
    public static final int ITEM = 1;

    HabitLog getHabitLog();

    NoteModel getNote();

    float getSumVal();

    int isArchived();

    int sectionPosition();

    void setNoteModel(NoteModel noteModel);

    int type();
}
