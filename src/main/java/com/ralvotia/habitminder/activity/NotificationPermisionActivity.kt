/*
 * Shows a screen for the app's notification permission, hosted in a ComposeView inside the
 * activity's layout. onCreate stores the application object, the activity itself as listener, and
 * the NotificationManager. Each onResume posts a short-delayed task that sets new Compose content.
 * NotificationInitView then reads whether notifications are enabled and the status stored in the
 * application object, and picks between an allow prompt and a manage panel. The manage panel
 * writes GRANTED or DENIED back to that stored status and offers a button to the app's system
 * settings.
 */
package com.ralvotia.habitminder.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonSkippableComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.util.HMApplication
import components.HeaderSpacer
import components.NavigationTitleBar
import components.SeparatorLine
import components.TitleMessageView
import com.ralvotia.habitminder.helper.PermissionHelper
import permission.ReminderPermissionStatus as NotificationPermissionStatus

class NotificationPermisionActivity : BaseFireStoreActivity(), PermissionHelper.Listener {
    /**
     * Set once in onCreate and read in onResume; the private setter keeps assignment inside this
     * class.
     */
    var appData: HMApplication? = null
        private set
    /**
     * Holds this activity itself; it is passed down to the allow button, which hands it to
     * checkNotificationPermission.
     */
    var listener: PermissionHelper.Listener? = null
        private set
    /**
     * Source of areNotificationsEnabled, which the screen reads again each time its content is
     * set.
     */
    var notificationManager: NotificationManager? = null
        private set
    override fun onRefresh() { }
    /**
     * Plays the slide-out-to-bottom animation after finishing; the title bar's close action uses
     * the same pair of animations.
     */
    override fun onBackPressed()
    {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }
    override fun onSyncRequested() { }
    override fun onSyncCompleted() { }
    /**
     * Left empty, so a status reported through the listener does not redraw anything; the screen
     * shows the change only on the next onResume.
     */
    override fun onNotificationPermissionChanged(status: Int) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain the ComposeView that onResume looks up by id.
        setContentView(R.layout.activity_notification_permision)

        appData = HMApplication.getInstance()
        listener = this
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    override fun onResume() {
        super.onResume()
        // If any of the three is null, no content is set for this resume.
        if (appData != null && listener != null && notificationManager != null) {

            // The content is set on the main thread about 30 ms after onResume returns, not inside
            // onResume itself.
            Handler(Looper.getMainLooper()).postDelayed({
                val composeView = findViewById<ComposeView>(R.id.heal_connect_composeView)

                // Setting content again on every resume rebuilds the screen, so coming back from
                // the settings page shows the current permission.
                composeView.setContent {
                    NotificationInitView(appData!!, listener!!, this@NotificationPermisionActivity, notificationManager!!)
                }
            }, 30L)

        }
    }

    // Not skippable: its arguments stay the same objects on every resume, and the compiler's strong
    // skipping would otherwise keep the old content instead of reading the permission again.
    @NonSkippableComposable
    @Composable
    fun NotificationInitView(
        appData: HMApplication,
        listener: PermissionHelper.Listener,
        activity: NotificationPermisionActivity,
        notificationManager: NotificationManager
    ) {
        Column {
            // Read directly during composition with no state behind it, so a change while the
            // screen is visible is not seen until the content is set again.
            val isGranted = notificationManager.areNotificationsEnabled()
            // Ask for the permission only while it has never been decided
            val title = if (isGranted) {
                stringResource(R.string.str_manager_permission)
            } else {
                stringResource(
                    if (appData.notificationPermissionStatus == NotificationPermissionStatus.NOT_DETERMINE.value)
                        R.string.notificationPermission
                    else
                        R.string.str_manager_permission
                )
            }
            // The trailing lambda is the close action, and it finishes with the same exit
            // animation as the back button.
            NavigationTitleBar(title) {
                finish()
                activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
            }
            // These branches follow the same conditions as the title choice, so the title and the
            // body always match.
            if (isGranted)
            {
                ManageNotificationPermissionView(appData, activity, isGranted)
            }
            else
            {
                if(appData.notificationPermissionStatus == NotificationPermissionStatus.NOT_DETERMINE.value){
                    // This is not granted
                    AllowNotificationPermissionView(appData, activity, listener)
                } else {
                    // Not granted but  已被拒絕过
                    ManageNotificationPermissionView(appData, activity, isGranted)
                }
            }
        }
    }

    @Composable
    fun AllowNotificationPermissionView(
        appdata: HMApplication,
        activity: NotificationPermisionActivity,
        listener: PermissionHelper.Listener,
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            HeaderSpacer()
            TitleMessageView(
                stringResource(R.string.notificationPermission),
                stringResource(R.string.notification_message),
                20.dp
            )
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val view = LocalView.current
                // What the click does depends on checkNotificationPermission; nothing here reads
                // the permission again afterwards, so the view changes only when the content is
                // set on a later resume.
                Button(
                    onClick = { activity.checkNotificationPermission(listener, 0) },
                    colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.colorPrimary)),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp)
                ) {
                    Text(text = "Allow")
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
        }
    }

    @Composable
    fun ManageNotificationPermissionView(
        appdata: HMApplication,
        activity: NotificationPermisionActivity,
        isGranted: Boolean
    ) {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(vertical = 20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Runs on every composition of this view. After a disabled case passes through here,
            // the stored status is DENIED rather than NOT_DETERMINE, so NotificationInitView will
            // not show the allow view again unless other code resets the status.
            val status = if (isGranted) NotificationPermissionStatus.GRANTED else NotificationPermissionStatus.DENIED
            appdata.setNotificationPermissionStatus(status.value)
            // Reads back the value just stored, so the text is "Granted" exactly when isGranted is
            // true.
            val statusText = if (appdata.notificationPermissionStatus == NotificationPermissionStatus.GRANTED.value) "Granted" else "Denied"
            HeaderSpacer()
            Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
                // The card holds three 40 dp rows separated by lines: the notification heading,
                // the status line, and the settings button.
                Card(
                    shape = RoundedCornerShape(10.dp),
                    backgroundColor = colorResource(R.color.cell_bg),
                    border = BorderStroke(0.2.dp, colorResource(R.color.seperator_color)),
                    elevation = 1.dp
                ) {
                    Column(modifier = Modifier.padding(vertical = 4.dp)) {
                        Row(
                            modifier = Modifier
                                .background(colorResource(R.color.cell_bg))
                                .height(40.dp)
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp)
                        ) {
                            Text(
                                text = stringResource(R.string.str_notification),
                                modifier = Modifier.align(Alignment.CenterVertically),
                                color = colorResource(R.color.dark_grey_text),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        SeparatorLine()
                        Row(
                            modifier = Modifier
                                .background(colorResource(R.color.cell_bg))
                                .height(40.dp)
                                .padding(horizontal = 12.dp)
                                .fillMaxWidth()
                        ) {
                            Text(
                                text = "Status: ",
                                modifier = Modifier.align(Alignment.CenterVertically),
                                color = colorResource(R.color.dark_grey_text),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal
                            )
                            Text(
                                text = statusText,
                                modifier = Modifier.align(Alignment.CenterVertically),
                                color = colorResource(R.color.dark_grey_text),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                        SeparatorLine()
                        Row(
                            modifier = Modifier
                                .background(colorResource(R.color.cell_bg))
                                .height(40.dp)
                                .fillMaxWidth()
                                .padding(horizontal = 4.dp)
                        ) {
                            TextButton(onClick = {
                                // Open the app's system settings page
                                val intent = Intent()
                                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                val uri = Uri.fromParts(
                                    "package",
                                    activity.packageName,
                                    null
                                )
                                intent.data = uri
                                activity.startActivity(intent)
                            }) {
                                Text(text = "Open Settings")
                            }
                        }
                    }
                }
            }
        }
    }
}
