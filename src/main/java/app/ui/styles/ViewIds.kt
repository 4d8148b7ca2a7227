package app.ui.styles

import com.ralvotia.habitminder.R

/**
 * The view ids of the watch screens under the names the screens use (the buttons are the
 * R.id.tv_btn1..4 that their onClick handlers compare against).
 */
object ViewIds {
    val VIEW_BTN_1 = R.id.tv_btn1
    val VIEW_BTN_2 = R.id.tv_btn2
    val VIEW_BTN_3 = R.id.tv_btn3
    val VIEW_BTN_4 = R.id.tv_btn4
    val btn1 = R.id.tv_btn1
    val btn2 = R.id.tv_btn2
    val btn3 = R.id.tv_btn3
    val firstButton = R.id.tv_btn1
    val secondButton = R.id.tv_btn2
    val thirdButton = R.id.tv_btn3
    val primaryButton = R.id.tv_btn1
    val secondaryButton = R.id.tv_btn2
    val okButton = R.id.tv_btn1
    val TITLE = R.id.tv_habit_name
    val habitName = R.id.tv_habit_name
    val habitTitle = R.id.tv_title
    val headerDate = R.id.tv_header_date
    val TV_PROGRESS_VALUE = R.id.tv_progress_value
    val TV_ACHIEVED_VALUE = R.id.tv_achieved_value
    val valueText = R.id.tv_value
    val counterText = R.id.tv_value
    val timerText = R.id.tv_timer
    val numberPicker = R.id.number_picker
}
