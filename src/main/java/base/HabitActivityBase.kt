package base

import android.content.Intent
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Base of the watch screens.
 */
open class HabitActivityBase : AppCompatActivity() {

    // The screen's configuration, e.g. isScreenRound for round watch faces.
    fun getScreenConfiguration(): Configuration = resources.configuration

    // After a log is written: the "refresh_wear" broadcast makes the open screens reload.
    fun onHabitLogged() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("refresh_wear"))
    }
}
