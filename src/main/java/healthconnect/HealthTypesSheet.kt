/*
 * Builds the sheet's view in code: a title, one text row per habit id handed in through setItems,
 * and a connect button. Tapping the button maps each id to a permission set on the app's
 * healthConnectModel, merges the sets and launches Health Connect's request contract. Its result
 * handler then clears the dialog flag, starts a sync through SyncTypes and closes the sheet.
 * setItems has to run before the view is built, because onCreateView reads the list only once.
 */
package healthconnect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.health.connect.client.PermissionController
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.util.HMApplication
import constants.ExerciseType

/**
 * Lists the habits whose data Health Connect can sync (habit ids from ExerciseType) and asks
 * Health Connect for the permissions of those types. Afterwards the dialog is not due again.
 */
class HealthTypesSheet : BottomSheetDialogFragment() {

    private var items: ArrayList<String> = arrayListOf()

    /**
     * The launcher is registered in a property initializer, so it exists before the fragment
     * starts, as the Activity Result API requires. The granted set is ignored, so granting all,
     * some or none of the permissions ends the same way.
     */
    private val requestPermissions = registerForActivityResult(PermissionController.createRequestPermissionResultContract()) {
        HMApplication.instance.setHealthDialogNeeded(false)
        SyncTypes.get()!!.refreshHealthData()
        dismiss()
    }

    /**
     * The list lives only in this field; a fragment that the system rebuilds starts again with the
     * empty default.
     */
    fun setItems(items: ArrayList<String>) {
        this.items = items
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val app = HMApplication.instance
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 48, 48, 48)
        val title = TextView(requireContext())
        title.setText(R.string.health_types_title)
        layout.addView(title)
        for (id in items) {
            val row = TextView(requireContext())
            // When FetchRecords finds no habit with this id, the id itself is the fallback name
            // passed to resolveHabitName.
            row.text = app.resolveHabitName(id, FetchRecords.getHabitById(id)?.habitName ?: id)
            row.setPadding(0, 24, 0, 0)
            layout.addView(row)
        }
        val connect = Button(requireContext())
        connect.setText(R.string.health_types_connect)
        connect.setOnClickListener {
            val model = app.healthConnectModel!!
            // A set, so a permission shared by several habit types is requested only once.
            val permissions = HashSet<String>()
            for (id in items) {
                permissions.addAll(
                    when (id) {
                        // Any other id, unknown ones included, gets the activity session
                        // permissions.
                        ExerciseType.hydrationHabitId -> model.hydrationPermission
                        ExerciseType.stepsHabitId -> model.stepPermission
                        ExerciseType.burnedCaloriesHabitId -> model.totalCalorieBurnedPermission
                        ExerciseType.floorsClimbedHabitId -> model.floorsClimbedPermission
                        else -> model.activitySessionPermission
                    }
                )
            }
            requestPermissions.launch(permissions)
        }
        layout.addView(connect)
        return layout
    }
}
