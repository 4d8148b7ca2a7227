/*
 * Robolectric tests that drive two Compose permission screens from start to finish: the
 * notification-permission screen reached through the main screen's one-time notice, and the Health
 * Connect screen opened for a steps habit. The helpers flatten the Compose semantics tree of the
 * screen's ComposeView, collect its texts, and click by visible label by climbing to the nearest
 * clickable ancestor. After each click they drain the main looper so the next read sees the
 * recomposed UI. Robolectric shows no system permission dialog, so each test reads the shadow's
 * last permission request and feeds an answer back through onRequestPermissionsResult.
 */
package com.ralvotia.habitminder.compose

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.HealthConnectActivity
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.NotificationPermisionActivity
import com.ralvotia.habitminder.helper.AlertDialogFragment
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import constants.ExerciseType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ComposeScreensTest {

    /**
     * A getter rather than a stored value, so each access returns the application Robolectric
     * built for the running test, cast to the app's own class.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HMApplication

    /**
     * Collects every node of the unmerged tree depth-first, each parent before its children, so a
     * Text nested inside a button shows up as its own node; assumes the activity's layout holds
     * this ComposeView.
     */
    private fun nodes(activity: Activity): List<SemanticsNode> {
        val view = activity.findViewById<ComposeView>(R.id.heal_connect_composeView)
        val all = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all.add(node)
            node.children.forEach(::walk)
        }
        // The ComposeView's first child is the composition's root view, and casting it to
        // RootForTest exposes the semantics owner; the cast throws if the content has not been set
        // yet.
        walk((view.getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode)
        return all
    }

    /**
     * Each Text value of each node becomes one entry; orEmpty makes nodes without text add
     * nothing.
     */
    private fun texts(activity: Activity) =
        nodes(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun click(activity: Activity, label: String) {
        // Picks the first node whose text equals the label exactly and throws
        // NoSuchElementException if there is none; such a text node is often not clickable itself.
        var node: SemanticsNode? = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
        // Walks up until a node has an OnClick action, for example from a label to its button; if
        // no ancestor has one, node becomes null and the !! throws.
        while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node.config[SemanticsActions.OnClick].action!!.invoke()
        // Lets the click's state change recompose before the next texts or click reads the tree.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun notificationPermissionScreenAsksOnceThenOpensTheSystemSettings() {
        // The one-time notice on the main screen leads to the permission screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advances the main clock by one second so delayed work posted during setup runs; by then
        // the notice's dialog fragment is expected to be attached.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val notice = main.supportFragmentManager.fragments.first { it is AlertDialogFragment } as AlertDialogFragment
        (notice.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Pops the most recent intent passed to startActivity; Robolectric records it but does not
        // launch it.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(NotificationPermisionActivity::class.java.name, started.component!!.className)

        // With notifications off before creation, the screen starts in its not-granted state and
        // offers "Allow".
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // Builds the permission screen from the exact intent MainActivity sent.
        val controller = Robolectric.buildActivity(NotificationPermisionActivity::class.java, started).setup()
        val screen = controller.get()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(texts(screen).containsAll(listOf(
            screen.getString(R.string.notificationPermission), screen.getString(R.string.notification_message), "Allow")))

        click(screen, "Allow")
        // The request recorded by the shadow stands in for the system dialog; the test answers it
        // by passing a denial back to the screen.
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        // Once answered, the screen shows the status and links to the app's system settings.
        controller.pause().resume()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val shown = texts(screen)
        assertTrue(shown.toString(), shown.containsAll(listOf(screen.getString(R.string.str_manager_permission), "Denied", "Open Settings")))
        click(screen, "Open Settings")
        val settings = shadowOf(screen).nextStartedActivity
        // This action is Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and its data is a package:
        // URI naming this app.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }

    @Test
    fun healthConnectScreenAsksForTheTypesPermissionsAndReturnsTheAnswer() {
        val key = ExerciseType.getStepsKey()
        // A habit under the steps key plus a 1200-step log for today give the screen the habit
        // name and amount for its "today" line.
        val walk = storeHabit(key, "Walk", 10000f, "steps", created = DateConvertHelper.getCurrentDate())
        AddRecords.addHabitLogRecords(app, walk, DateConvertHelper.getCurrentDate(), false, 1200f, 10000f, "", "", "chart")
        // The screen looks up the habit type through the "key" extra.
        val intent = Intent(app, HealthConnectActivity::class.java).putExtra("key", key)
        val screen = Robolectric.buildActivity(HealthConnectActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val steps = screen.getString(R.string.health_type_steps)
        // The rendered texts serve as the failure message, so a mismatch shows what was actually
        // on screen.
        assertTrue(texts(screen).toString(), texts(screen).containsAll(listOf(screen.getString(R.string.health_connect_title), steps,
            screen.getString(R.string.health_connect_message, steps), screen.getString(R.string.health_connect_not_granted),
            screen.getString(R.string.health_connect_today, app.resolveHabitName(key, "Walk"), "1200"))))

        click(screen, screen.getString(R.string.notification_alert_allow))
        val request = shadowOf(screen).lastRequestedPermission
        // Comparing as sets ignores the order of the request.
        val model = app.healthConnectModel!!
        assertEquals(model.stepPermission, request.requestedPermissions.toSet())
        // Grants every requested permission, using an array sized to match the request.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ShadowLooper.idleMainLooper()

        // The grant must reach the shared model held by the application, and the screen must
        // report RESULT_OK and close.
        assertTrue(model.stepPermissionsGranted.value)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }
}
