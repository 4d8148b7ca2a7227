package model

import com.google.gson.annotations.SerializedName

/**
 * The icon list of assets habits/habiticon.json and habiticon_old.json.
 */
class Icon2 {
    @SerializedName("iconlist")
    var icons: ArrayList<IconItem>? = null
}
