package jsonmodel

import com.google.gson.annotations.SerializedName

/**
 * One category of assets habits/habits.json with its default habits (id and name).
 */
class HabitData2 {
    @SerializedName("items")
    var items: ArrayList<Item>? = null

    class Item {
        @SerializedName("id")
        var id: String? = null
        @SerializedName("name")
        var name: String? = null
    }
}
