/*
 * Sends requestCode to the wearable service through a WearableClient handle, with a
 * RequestCallback wrapping this request; results built from a status alone are NodeResultImpl
 * objects carrying no node map.
 */
package wearable.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import api.ApiClient;
import api.ApiDescriptor;
import api.ApiResult;
import client.ServiceClient;

final class StatusErrorRequest
extends ApiRequest {
    final int requestCode;

    StatusErrorRequest(WearableApi wearableApi, ApiClient apiClient, int requestCode) {
        super(apiClient);
        this.requestCode = requestCode;
    }

    @Override
    protected final ApiResult resultForStatus(Status status) {
        // getNodes on this result returns null, not an empty map.
        return new NodeResultImpl(status, null);
    }

    @Override
    protected final void execute(ApiDescriptor.ClientHandle handle) throws RemoteException {
        // Throws ClassCastException if the handle is not a WearableClient.
        ServiceClient client = (WearableClient) handle;
        int requestCode = this.requestCode;
        ((WearableService) client.getService()).request(new RequestCallback(this), requestCode);
    }
}
