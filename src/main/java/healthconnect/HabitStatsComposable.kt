/*
 * Names the file's class HabitStatsComposable for Java callers. By key it picks from the model the
 * type's permission set, granted flag and label; any key other than the four single-type keys uses
 * the activity-session set. A result launcher is registered once for this content and unregistered
 * when it leaves composition; its callback writes the flag and closes the activity. The flag
 * chooses between the granted text and the Allow button, and below the message each matching
 * habit's stored total for today is listed.
 */
@file:JvmName("HabitStatsComposable")

package healthconnect

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.health.connect.client.PermissionController
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.fragment.homefragment.HomeFragment
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.model.healthConnect.HealthConnectModel
import com.ralvotia.habitminder.util.HMApplication
import components.HeaderSpacer
import components.NavigationTitleBar
import components.TitleMessageView
import constants.ExerciseType

/**
 * Content of HealthConnectActivity: for the type named by key (an ExerciseType key) it shows
 * whether Health Connect access is granted and today's stored total of each habit of that type,
 * and Allow asks Health Connect for that type's read and write permissions. The answer is stored
 * in the type's flag of the HealthConnectModel and closes the screen, with RESULT_OK only when all
 * of the type's permissions were granted.
 */
@Composable
fun HabitStats(app: HMApplication, key: String) {
    // Throws when the application holds no Health Connect model; this screen needs one.
    val model = app.healthConnectModel!!
    // Fails when the content is hosted by anything but a ComponentActivity, which the launcher and
    // result need.
    val activity = LocalContext.current as ComponentActivity
    val (permissions, grantedFlag, typeRes) = when (key) {
        ExerciseType.getHydrationKey() -> Triple(model.hydrationPermission, model.hydrationPermissionsGranted, R.string.health_type_hydration)
        ExerciseType.getStepsKey() -> Triple(model.stepPermission, model.stepPermissionsGranted, R.string.health_type_steps)
        ExerciseType.getCaloriesKey() -> Triple(model.totalCalorieBurnedPermission, model.totalCalorieBurnedPermissionGranted, R.string.health_type_calories)
        ExerciseType.getFloorsKey() -> Triple(model.floorsClimbedPermission, model.floorsClimbedPermissionGranted, R.string.health_type_floors)
        else -> Triple(model.activitySessionPermission, model.activitySessionPermissionsGranted, R.string.health_type_activity_session)
    }
    val typeName = stringResource(typeRes)

    // Registered with the activity's registry for as long as this content is shown
    val permissionLauncher = remember {
        // Registered by hand on the registry, and remember keeps one registration across
        // recompositions instead of one per pass.
        activity.activityResultRegistry.register(
            "healthConnectPermission",
            PermissionController.createRequestPermissionResultContract()
        ) { granted ->
            grantedFlag.value = granted.containsAll(permissions)
            // Result is set before finish, so the caller receives it; a partial grant counts as
            // cancelled.
            activity.setResult(if (grantedFlag.value) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            activity.finish()
            activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
    }
    // Unregisters when this content leaves composition, so the registry stops holding the callback
    // and its activity.
    DisposableEffect(permissionLauncher) {
        onDispose { permissionLauncher.unregister() }
    }

    Column {
        // Done closes without setting a result, so the caller gets the activity default,
        // RESULT_CANCELED.
        NavigationTitleBar(stringResource(R.string.health_connect_title)) {
            activity.finish()
            activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            HeaderSpacer()
            TitleMessageView(typeName, stringResource(R.string.health_connect_message, typeName), 20.dp)
            Text(
                text = stringResource(
                    if (grantedFlag.value) R.string.health_connect_granted else R.string.health_connect_not_granted
                ),
                color = colorResource(R.color.dark_grey_text),
                fontSize = 16.sp
            )
            // The activity-session key lists its three habits; any other key is itself a habit id.
            // Habits not found are skipped.
            val habitIds = if (key == ExerciseType.getActivitySessionKey()) ExerciseType.getActivityIds() else listOf(key)
            for (habit in habitIds.mapNotNull { FetchRecords.getHabitById(it) }) {
                // Sums today's logs of the habit by its uniqueId; valueText formats the total for
                // that habit.
                val today = app.dbManager.getSumHabitLogHistoryByDate(habit.uniqueId!!, DateConvertHelper.getCurrentDate())
                Text(
                    text = stringResource(R.string.health_connect_today, app.resolveHabitName(habit.habitId!!, habit.habitName!!), HomeFragment.valueText(habit, today)),
                    color = colorResource(R.color.dark_grey_text),
                    fontSize = 16.sp
                )
            }
            // Shows the error of the model's last call, using toString when it has no localized
            // message.
            val uiState = model.uiState
            if (uiState is HealthConnectModel.UiState.Error) {
                Text(
                    text = uiState.exception.localizedMessage ?: uiState.exception.toString(),
                    color = colorResource(R.color.dark_grey_text),
                    fontSize = 14.sp
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            // Allow is shown only while the type's permissions are not yet granted.
            if (!grantedFlag.value) {
                Button(
                    onClick = { permissionLauncher.launch(permissions) },
                    colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.colorPrimary)),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp)
                ) {
                    // Uses the same Allow label as the notification permission screen.
                    Text(text = stringResource(R.string.notification_alert_allow))
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}
