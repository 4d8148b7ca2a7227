/*
 * Gson-mapped group of habits: a category name from the category key and the Habit entries from
 * the items array. Either field stays null when its key is missing.
 */
package com.ralvotia.habitminder.model.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public final class HabitData implements Serializable {
    public static final int $stable = 8;
    @SerializedName("category")
    private String Category;
    @SerializedName("items")
    private ArrayList<Habit> items;

    public final String getCategory() {
        return this.Category;
    }

    public final ArrayList<Habit> getItems() {
        return this.items;
    }

    public final void setCategory(String category) {
        this.Category = category;
    }

    public final void setItems(ArrayList<Habit> items) {
        this.items = items;
    }
}
