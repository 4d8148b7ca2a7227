package com.ralvotia.habitminder.helper

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseFireStoreActivity
import com.ralvotia.habitminder.activity.NotificationPermisionActivity
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.util.HMApplication

/**
 * The one-time notice, before the notification permission is asked for, that reminders need it.
 * Either answer records that the notice was shown. Allow opens the notification permission screen,
 * which asks for the permission (or, once it was answered, shows it and links to the system settings).
 */
class AlertDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity() as BaseFireStoreActivity
        HMApplication.instance.saveBoolean(true, Utility.getSyncPreferenceKey())
        return AlertDialog.Builder(activity)
            .setMessage(R.string.notification_alert_message)
            .setPositiveButton(R.string.notification_alert_allow) { _, _ ->
                activity.startActivity(Intent(activity, NotificationPermisionActivity::class.java))
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }
            .setNegativeButton(R.string.notification_alert_later, null)
            .create()
    }
}
