package com.ralvotia.habitminder.model.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the icon lists in assets habits/habiticon.json and habiticon_old.json: the icon's
 * name and its glyph code ("0x..." hex) in the icon font.
 */
public final class IconData implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;

    public final String getName() {
        return this.name;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }
}
