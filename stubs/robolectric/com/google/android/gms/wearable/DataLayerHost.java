// Robolectric shadows, used by the tests, standing in for the Wear data layer's host, Google Play
// services, which is absent under Robolectric: it keeps each item the app builds to put on the data
// layer, hands an item to a listener service as one changed-item event, and answers the capability
// query with the phone's node. Tests register the shadows and instrument PutDataMapRequest,
// DataEventBuffer and the capability client (internal.zzan, what Wearable.getCapabilityClient makes).
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.util.reflector.Reflector.reflector;

public final class DataLayerHost {
    public static final List<PutDataRequest> items = new ArrayList<>();

    @Implements(PutDataMapRequest.class)
    public static class ShadowPutDataMapRequest {
        @RealObject PutDataMapRequest real;

        @Implementation
        protected PutDataRequest asPutDataRequest() {
            PutDataRequest item = reflector(Real.class, real).asPutDataRequest();
            items.add(item);
            return item;
        }

        @ForType(PutDataMapRequest.class)
        interface Real {
            @Direct PutDataRequest asPutDataRequest();
        }
    }

    /** The host's DataHolder does not load on the JVM; events() gives the buffer's rows instead. */
    @Implements(DataEventBuffer.class)
    public static class ShadowDataEventBuffer {
        @Implementation
        protected void __constructor__(DataHolder holder) {
        }
    }

    /** The phone, with the capability that the phone app declares (android_wear_capabilities). */
    @Implements(className = "com.google.android.gms.wearable.internal.zzan")
    public static class ShadowCapabilityClient {
        @Implementation
        protected Task<Map<String, CapabilityInfo>> getAllCapabilities(int filter) {
            Node phone = new Node() {
                public String getId() { return "phone"; }
                public String getDisplayName() { return "Phone"; }
                public boolean isNearby() { return true; }
            };
            CapabilityInfo info = new CapabilityInfo() {
                public String getName() { return "verify_remote_example_phone_app"; }
                public Set<Node> getNodes() { return Collections.singleton(phone); }
            };
            return Tasks.forResult(Collections.singletonMap(info.getName(), info));
        }
    }

    public static DataEventBuffer events(PutDataRequest item) {
        DataItem dataItem = new DataItem() {
            public Uri getUri() { return item.getUri(); }
            public byte[] getData() { return item.getData(); }
            public DataItem setData(byte[] data) { return this; }
            public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
            public DataItem freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        DataEvent event = new DataEvent() {
            public int getType() { return DataEvent.TYPE_CHANGED; }
            public DataItem getDataItem() { return dataItem; }
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        return new DataEventBuffer(null) {
            @Override public int getCount() { return 1; }
            @Override public Iterator<DataEvent> iterator() { return Collections.singletonList(event).iterator(); }
        };
    }
}
