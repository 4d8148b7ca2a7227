/*
 * Declares one callback per response payload; WearableCallbacksStub turns each handled transaction
 * code into exactly one of these calls, such as code 34 into onBlob or code 11 into onStatus.
 * Extending IInterface lets an implementation be handed across a binder.
 */
package wearable.internal;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public interface WearableCallbacks
extends IInterface {
    public void onBlob(BlobParcel response);

    public void onResponse13(Response13 response);

    public void onResponse14(Response14 response);

    public void onDataHolder(DataHolder response);

    public void onDescriptorParcel(DescriptorParcel response);

    public void onDescriptorParcelB(DescriptorParcelB response);

    public void onResponse10(Response10 response);

    public void onResponse4(Response4 response);

    public void onResponse6(Response6 response);

    public void onResponse35(Response35 response);

    public void onResponse36(Response36 response);

    public void onIntAndObject(IntAndObjectParcel response);

    public void onIntBool(IntBoolParcel response);

    public void onIntPair(IntPairParcel response);

    public void onIntParcelA(IntParcelA response);

    public void onIntParcelB(IntParcelB response);

    /**
     * This and onIntParcelCList both take an IntParcelC; the stub sends code 16 here and code 15
     * to onIntParcelCList, so only the code tells them apart.
     */
    public void onIntParcelC(IntParcelC response);

    public void onIntParcelCList(IntParcelC response);

    public void onIntValue(IntValueParcel response);

    public void onResponse23(Response23 response);

    public void onResponse8(Response8 response);

    public void onResponse3(Response3 response);

    public void onNestedData(NestedDataParcel response);

    /**
     * Takes the platform Status type directly, decoded for code 11.
     */
    public void onStatus(Status response);

    public void onResponse12(Response12 response);

    public void onResponse30(Response30 response);

    public void onResponse29(Response29 response);

    public void onResponse26(Response26 response);

    public void onResponse37(Response37 response);

    /**
     * Reached for code 2, the lowest code the stub handles.
     */
    public void onResponse2(Response2 response);
}
