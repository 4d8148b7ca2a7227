package com.ralvotia.habitminder.helper.notification

import android.os.Parcel
import android.os.Parcelable

/**
 * Turns a Parcelable into bytes and back, so that a NotificationModel can ride in an Intent extra
 * of an alarm or notification action (a PendingIntent can't carry the app's own Parcelable classes
 * safely across processes).
 */
object ParcelHelper {

    @JvmStatic
    fun marshall(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    @JvmStatic
    fun <T> unmarshall(bytes: ByteArray, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        parcel.setDataPosition(0)
        val result = creator.createFromParcel(parcel)
        parcel.recycle()
        return result
    }
}
