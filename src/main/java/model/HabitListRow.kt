package model

/**
 * One row of the watch's home list (app.habits.HabitListBuilder, adapter.HabitAdapter): viewType 0
 * is a section header with a title, any other value a habit with the day's log. color is the bar
 * colour as hex without '#'; backgroundColor is the row's text colour.
 */
class HabitListRow {
    var habit: Habit2? = null
    var log: HabitLog2? = null
    var position: Int = 0
    var color: String? = null
    var backgroundColor: Int = 0
    var viewType: Int = 0
    var title: String? = null
    var status: Int = 0
    var logCount: Int = 0
}
