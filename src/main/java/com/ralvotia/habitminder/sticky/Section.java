/*
 * Row contract for a sectioned list: type() says whether a row is HEADER, ITEM or CUSTOM_HEADER,
 * and the other getters carry header data.
 */
package com.ralvotia.habitminder.sticky;

import com.ralvotia.habitminder.model.dbmodel.HabitLog;
import com.ralvotia.habitminder.model.dbmodel.NoteModel;

public interface Section {
    int HEADER = 0;
    int ITEM = 1;
    int CUSTOM_HEADER = 2;
    int sectionPosition();
    HabitLog getHabitLog();
    int isArchived();
    float getSumVal();
    NoteModel getNote();
    int type();
    void setNoteModel(NoteModel note);
}
