/*
 * Serializable, open row model that bundles a habit, its log, colours and header text with a list
 * position and view type.
 */
package com.ralvotia.habitminder.model.dbmodel

import java.io.Serializable

open class HabitAdapterModel : Serializable {
    var position: Int = 0
    var viewType: Int = 0
    var habitType: Int = 0
    var habitModel: HabitModel? = null
    var habitLog: HabitLog? = null
    var habitTextColor: Int = 0
    var habitColor: String? = null
    var headerText: String? = null


}
