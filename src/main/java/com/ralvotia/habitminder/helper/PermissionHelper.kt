package com.ralvotia.habitminder.helper

import android.app.Activity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.util.HMApplication
import permission.ReminderPermissionStatus

/**
 * Decides how to go on with a runtime permission: granted already; ask (first time); denied before
 * (the system would show a rationale); or blocked (denied for good, only the system settings help).
 */
object PermissionHelper {

    interface PermissionCallback {
        fun onPermissionGranted(requestCode: Int)
        fun onPermissionRequest()
        fun onPermissionDenied()
        fun onPermissionBlocked()
    }

    /**
     * A screen that asks for the notification permission through
     * BaseFireStoreActivity.checkNotificationPermission; a grant comes back as
     * onNotificationPermissionChanged with the GRANTED value.
     */
    interface Listener : PermissionCallback {
        fun onRefresh()
        fun onSyncRequested()
        fun onSyncCompleted()
        fun onNotificationPermissionChanged(status: Int)

        override fun onPermissionGranted(requestCode: Int) {
            onNotificationPermissionChanged(ReminderPermissionStatus.GRANTED.value)
        }
        override fun onPermissionRequest() {}
        override fun onPermissionDenied() {}
        override fun onPermissionBlocked() {}
    }

    fun requestPermission(activity: Activity, app: HMApplication, permission: String, callback: PermissionCallback, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(app, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(requestCode)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callback.onPermissionDenied()
        } else if (PrefrenceHelper.isFirstTimeAskingPermission(permission)) {
            PrefrenceHelper.firstTimeAskingPermission(permission, false)
            callback.onPermissionRequest()
        } else {
            callback.onPermissionBlocked()
        }
    }
}
