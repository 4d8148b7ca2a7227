package com.ralvotia.habitminder.helper

import android.app.Activity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.util.HMApplication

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
