// Robolectric shadow standing in for the Health Connect provider app, which is absent on the test
// host: while a test has installed the in-memory provider (InMemoryHealthConnectClient.install),
// Health Connect answers available and every client is that provider; otherwise it is
// unavailable, as on a device without the provider.
package androidx.health.connect.client;

import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "androidx.health.connect.client.HealthConnectClient$Companion")
public class ShadowHealthConnectClientCompanion {

    @Implementation
    protected int getSdkStatus(Context context) {
        return InMemoryHealthConnectClient.INSTANCE.isInstalled() ? HealthConnectClient.SDK_AVAILABLE : HealthConnectClient.SDK_UNAVAILABLE;
    }

    @Implementation
    protected int getSdkStatus(Context context, String providerPackageName) {
        return InMemoryHealthConnectClient.INSTANCE.isInstalled() ? HealthConnectClient.SDK_AVAILABLE : HealthConnectClient.SDK_UNAVAILABLE;
    }

    @Implementation
    protected HealthConnectClient getOrCreate(Context context) {
        if (!InMemoryHealthConnectClient.INSTANCE.isInstalled()) throw new IllegalStateException("Service not available");
        return InMemoryHealthConnectClient.INSTANCE;
    }

    @Implementation
    protected HealthConnectClient getOrCreate(Context context, String providerPackageName) {
        if (!InMemoryHealthConnectClient.INSTANCE.isInstalled()) throw new IllegalStateException("Service not available");
        return InMemoryHealthConnectClient.INSTANCE;
    }
}
