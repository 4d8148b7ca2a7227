/*
 * Holds the list of IconData items that Gson fills from the "iconlist" JSON field.
 */
package com.ralvotia.habitminder.model

import com.ralvotia.habitminder.model.jsonmodel.IconData
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class Icon : Serializable{
    @SerializedName("iconlist")
    var items : ArrayList<IconData>? = null
}
