package com.ralvotia.habitminder.helper

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.BaseFireStoreActivity
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.util.HMApplication

/**
 * The one-time notice, before the notification permission is asked for, that reminders need it.
 * Either answer records that the notice was shown.
 */
class AlertDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity() as BaseFireStoreActivity
        HMApplication.instance.saveBoolean(true, Utility.getSyncPreferenceKey())
        return AlertDialog.Builder(activity)
            .setMessage(R.string.notification_alert_message)
            .setPositiveButton(R.string.notification_alert_allow) { _, _ ->
                activity.checkNotificationPermission(object : PermissionHelper.PermissionCallback {
                    override fun onPermissionGranted(requestCode: Int) {}
                    override fun onPermissionRequest() {}
                    override fun onPermissionDenied() {}
                    override fun onPermissionBlocked() {}
                }, 1)
            }
            .setNegativeButton(R.string.notification_alert_later, null)
            .create()
    }
}
