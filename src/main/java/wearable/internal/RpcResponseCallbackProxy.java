/*
 * onResult gives the parcel from l() and the success flag to c1_2.a, appends the data bytes, and
 * passes the parcel to j with code 1.
 */
package wearable.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.wearable.a_2;
import com.google.android.gms.internal.wearable.c1_2;

public final class RpcResponseCallbackProxy
extends a_2 {
    RpcResponseCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.wearable.internal.IRpcResponseCallback");
    }

    public final void onResult(boolean success, byte[] data) throws RemoteException {
        Parcel parcel = this.l();
        c1_2.a(parcel, success);
        // Order matters: the receiver must read the flag before the array. Android's
        // writeByteArray also accepts null, writing a length of -1.
        parcel.writeByteArray(data);
        this.j(1, parcel);
    }
}
