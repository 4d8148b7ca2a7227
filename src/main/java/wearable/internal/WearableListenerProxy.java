/*
 * Connects an IBinder to the wearable listener interface descriptor through its superclass and
 * adds no calls of its own.
 */
package wearable.internal;

import android.os.IBinder;

import com.google.android.gms.internal.wearable.a_2;

public final class WearableListenerProxy
extends a_2
implements WearableListener {
    WearableListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.wearable.internal.IWearableListener");
    }
}
