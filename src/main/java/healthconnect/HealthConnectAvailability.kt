package healthconnect

import android.content.Context
import androidx.health.connect.client.HealthConnectClient

/**
 * Whether Health Connect can be used on this device.
 */
object HealthConnectAvailability {

    fun isAvailable(context: Context): Boolean {
        return HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE
    }
}
