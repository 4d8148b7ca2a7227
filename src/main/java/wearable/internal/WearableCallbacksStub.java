/*
 * Receives binder transactions for the wearable callbacks interface and turns each one into a
 * single WearableCallbacks call. The descriptor passed to the superclass names that interface, and
 * f picks a case by transaction code, passes the incoming parcel and the matching type's CREATOR
 * to c1_2.b, and gives the result to the callback. Subclasses supply the callback bodies; this
 * class only routes, and every handled code is answered with an empty, exception-free reply.
 */
package wearable.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.b0_2;
import com.google.android.gms.internal.wearable.c1_2;

public abstract class WearableCallbacksStub
extends b0_2
implements WearableCallbacks {
    public WearableCallbacksStub() {
        super("com.google.android.gms.wearable.internal.IWearableCallbacks");
    }

    @Override
    protected final boolean f(int code, Parcel parcel, Parcel reply, int flags) {
        switch (code) {
            default: {
                return false;
            }
            case 37: {
                this.onResponse37(c1_2.b(parcel, Response37.CREATOR));
                break;
            }
            case 36: {
                this.onResponse36(c1_2.b(parcel, Response36.CREATOR));
                break;
            }
            case 35: {
                this.onResponse35(c1_2.b(parcel, Response35.CREATOR));
                break;
            }
            case 34: {
                // Code 34 carries a BlobParcel, whose fields are ids 1 to 3 rather than 2 and 3.
                this.onBlob(c1_2.b(parcel, BlobParcel.CREATOR));
                break;
            }
            case 30: {
                this.onResponse30(c1_2.b(parcel, Response30.CREATOR));
                break;
            }
            case 29: {
                this.onResponse29(c1_2.b(parcel, Response29.CREATOR));
                break;
            }
            case 28: {
                this.onIntBool(c1_2.b(parcel, IntBoolParcel.CREATOR));
                break;
            }
            case 27: {
                this.onIntValue(c1_2.b(parcel, IntValueParcel.CREATOR));
                break;
            }
            case 26: {
                this.onResponse26(c1_2.b(parcel, Response26.CREATOR));
                break;
            }
            case 23: {
                this.onResponse23(c1_2.b(parcel, Response23.CREATOR));
                break;
            }
            case 22: {
                this.onNestedData(c1_2.b(parcel, NestedDataParcel.CREATOR));
                break;
            }
            case 20: {
                this.onIntParcelB(c1_2.b(parcel, IntParcelB.CREATOR));
                break;
            }
            case 19: {
                this.onIntParcelA(c1_2.b(parcel, IntParcelA.CREATOR));
                break;
            }
            case 18: {
                this.onDescriptorParcelB(c1_2.b(parcel, DescriptorParcelB.CREATOR));
                break;
            }
            case 17: {
                this.onDescriptorParcel(c1_2.b(parcel, DescriptorParcel.CREATOR));
                break;
            }
            case 16: {
                // Codes 16 and 15 both decode with IntParcelC.CREATOR but go to different
                // callbacks, so a new handler must check the code, not the payload type.
                this.onIntParcelC(c1_2.b(parcel, IntParcelC.CREATOR));
                break;
            }
            case 15: {
                this.onIntParcelCList(c1_2.b(parcel, IntParcelC.CREATOR));
                break;
            }
            case 14: {
                this.onResponse14(c1_2.b(parcel, Response14.CREATOR));
                break;
            }
            case 13: {
                this.onResponse13(c1_2.b(parcel, Response13.CREATOR));
                break;
            }
            case 12: {
                this.onResponse12(c1_2.b(parcel, Response12.CREATOR));
                break;
            }
            case 11: {
                // Status is decoded with the platform's own CREATOR, not a creator from this
                // package.
                this.onStatus(c1_2.b(parcel, Status.CREATOR));
                break;
            }
            case 10: {
                this.onResponse10(c1_2.b(parcel, Response10.CREATOR));
                break;
            }
            case 9: {
                this.onIntAndObject(c1_2.b(parcel, IntAndObjectParcel.CREATOR));
                break;
            }
            case 8: {
                this.onResponse8(c1_2.b(parcel, Response8.CREATOR));
                break;
            }
            case 7: {
                this.onIntPair(c1_2.b(parcel, IntPairParcel.CREATOR));
                break;
            }
            case 6: {
                this.onResponse6(c1_2.b(parcel, Response6.CREATOR));
                break;
            }
            case 5: {
                // DataHolder comes from the common data library and is decoded with its own
                // CREATOR.
                this.onDataHolder(c1_2.b(parcel, DataHolder.CREATOR));
                break;
            }
            case 4: {
                this.onResponse4(c1_2.b(parcel, Response4.CREATOR));
                break;
            }
            case 3: {
                this.onResponse3(c1_2.b(parcel, Response3.CREATOR));
                break;
            }
            case 2: {
                // As the last case this needs no break; a case added after it would need one
                // first.
                this.onResponse2(c1_2.b(parcel, Response2.CREATOR));
            }
        }
        // Reached after every handled case, so each callback returns before the reply is written.
        reply.writeNoException();
        return true;
    }
}
