/*
 * Gson-mapped wrapper whose only content is the iconlist JSON array, parsed into IconData entries
 * and exposed as items; the field is null when that key is absent.
 */
package com.ralvotia.habitminder.model.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public final class Icon implements Serializable {
    public static final int $stable = 8;
    @SerializedName("iconlist")
    private ArrayList<IconData> items;

    public final ArrayList<IconData> getItems() {
        return this.items;
    }

    public final void setItems(ArrayList<IconData> items) {
        this.items = items;
    }
}
