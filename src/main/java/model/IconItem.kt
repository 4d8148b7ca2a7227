package model

import com.google.gson.annotations.SerializedName

/**
 * One entry of assets habits/habiticon.json (and habiticon_old.json): the icon's name and its
 * glyph code ("0x..." hex) in the icon font.
 */
class IconItem {
    @SerializedName("name")
    var name: String = ""
    @SerializedName("icon")
    var value: String = ""
}
