package permission

/**
 * Where the notification (reminder) permission stands; `value` is what is kept in the preference
 * "notificationPermissionStatus".
 */
enum class ReminderPermissionStatus(val value: Int) {
    NOT_DETERMINE(0),
    GRANTED(1),
    DENIED(2)
}
