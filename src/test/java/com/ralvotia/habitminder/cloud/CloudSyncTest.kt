/*
 * Robolectric tests of the Google sign-in and Firestore sync behind the settings tab's sync
 * switch: gating by purchase, upload of habits, logs and notes, the return of a change made in the
 * store, a restore onto an empty Habit table, and sign-out. Helpers open MainActivity, switch
 * tabs, toggle the switch and hand back a built sign-in account. awaitSync polls the sync helper's
 * private running flag while draining the main looper, and it is called after each step that
 * starts syncing. closeMain tears the activity down after every test.
 */
package com.ralvotia.habitminder.cloud

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.MainActivity
import com.ralvotia.habitminder.activity.PremiumAPPActivity
import com.ralvotia.habitminder.cloudhelper.FireStoreSyncsHelper
import com.ralvotia.habitminder.fragment.homefragment.SettingsFragment
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.model.dbmodel.NoteModel
import com.ralvotia.habitminder.storeHabit
import com.ralvotia.habitminder.util.HMApplication
import com.suke.widget.SwitchButton
import org.jetbrains.anko.doAsync
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {

    private val app get() = RuntimeEnvironment.getApplication() as HMApplication
    private var main: ActivityController<MainActivity>? = null

    // Closing the screen runs BaseFireStoreActivity.onDestroy, which stops the snapshot listeners.
    @After
    fun closeMain() {
        // The safe calls skip teardown for a test that never opened MainActivity.
        main?.pause()?.stop()?.destroy()
    }

    // Paid is set here, in test code only: the flag InAppPurchaseHelper reads.
    private fun setPaid(paid: Boolean) = app.sharedPref.edit().putBoolean("is_app_purchased", paid).commit()

    private fun tab(item: Int) {
        // Setting selectedItemId selects the tab as a tap would, so the tab's fragment is shown.
        main!!.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
    }

    private fun openSettings(): SettingsFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        tab(R.id.navigation_settings)
        return main!!.get().supportFragmentManager.fragments.first { it is SettingsFragment } as SettingsFragment
    }

    /**
     * sw_button is looked up inside the sync row, so a switch with the same id in another row is
     * not picked.
     */
    private fun syncSwitch(settings: SettingsFragment) =
        settings.requireView().findViewById<View>(R.id.ll_hb_gsyncs).findViewById<SwitchButton>(R.id.sw_button)

    private fun toggle(switch: SwitchButton) {
        switch.toggle()
        // A second of looper time lets the handlers posted by the toggle run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** The sync starts on a thread of its own and goes on through the main looper: run both until it rests. */
    private fun awaitSync() {
        // The private field is read by reflection on the helper's shared instance.
        val running = FireStoreSyncsHelper::class.java.getDeclaredField("isSyncRunning").apply { isAccessible = true }
        // quiet counts consecutive polls with the flag down. Ten of them, about 200 ms at 20 ms
        // each, end the wait, and so does the 20 s deadline. The deadline returns without failing,
        // so a sync that is still running shows up only in later assertions.
        var quiet = 0
        val deadline = System.currentTimeMillis() + 20_000
        while (quiet < 10 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            quiet = if (running.getBoolean(FireStoreSyncsHelper.getInstance())) 0 else quiet + 1
        }
    }

    /** What Google Play services hands back from its sign-in screen: the signed-in account. */
    private fun signInResult(idToken: String): Intent {
        val parcel = Parcel.obtain()
        val header = SafeParcelWriter.beginObjectHeader(parcel)
        SafeParcelWriter.writeInt(parcel, 1, 3)
        SafeParcelWriter.writeString(parcel, 2, "user-$idToken", false)
        SafeParcelWriter.writeString(parcel, 3, idToken, false)
        SafeParcelWriter.writeString(parcel, 4, "user@mail.example", false)
        SafeParcelWriter.writeString(parcel, 9, "user-$idToken", false)
        SafeParcelWriter.finishObjectHeader(parcel, header)
        // Writing leaves the position at the end; without the rewind the creator would read past
        // the data.
        parcel.setDataPosition(0)
        val account = GoogleSignInAccount.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        return Intent().putExtra("googleSignInAccount", account)
    }

    private fun signInFromSettings(idToken: String): SettingsFragment {
        // Paid comes first; when the flag is unset, the sync row is hidden and the switch leads to
        // the premium screen.
        setPaid(true)
        val settings = openSettings()
        val switch = syncSwitch(settings)
        assertEquals(View.VISIBLE, settings.requireView().findViewById<View>(R.id.ll_hb_gsyncs).visibility)
        toggle(switch)
        val request = shadowOf(main!!.get()).nextStartedActivityForResult
        // Google Sign-In's own screen, which Play services would show
        assertTrue(request.intent.action!!.startsWith("com.google.android.gms.auth."))
        // The built account goes back as the result of that same request, as if the user had
        // picked an account.
        shadowOf(main!!.get()).receiveResult(request.intent, Activity.RESULT_OK, signInResult(idToken))
        ShadowLooper.idleMainLooper()
        return settings
    }

    private fun habit(id: String) = storeHabit(id)

    private fun userDocument(): DocumentReference =
        FirebaseFirestore.getInstance().document("HabitMinder/" + FirebaseAuth.getInstance().uid!!)

    /**
     * result is read at once without waiting on the task, so the task must already be complete
     * when get returns, or result throws.
     */
    private fun ids(collection: String) = userDocument().collection(collection).get().result!!.map { it.id }

    /** Another device renames the habit: its upload is stamped by the store. */
    private fun renameInStore(user: DocumentReference, uniqueId: String, name: String) {
        val habits = user.collection("Habit")
        val server = habits.get().result!!.first { it.id == uniqueId }.toObject(HabitModel::class.java)
        server.habitName = name
        server.serverTimeStamp = null
        FirebaseFirestore.getInstance().batch().set(habits.document(uniqueId), server).commit()
    }

    @Test
    fun syncStaysBehindPremium() {
        // Free install: the sync row is hidden, and a stored sign-in starts no sync.
        PrefrenceHelper.setGoogleSignIn(app, true)
        // setPaid is not called, so the purchase flag keeps its default while a user is signed in.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-free", null))
        val walk = habit("System_Walk")
        val settings = openSettings()
        awaitSync()
        assertEquals(View.GONE, settings.requireView().findViewById<View>(R.id.ll_hb_gsyncs).visibility)
        // The habit still shows up as awaiting sync, so nothing was uploaded.
        assertEquals(listOf(walk.uniqueId), FetchRecords.getSyncsLocalActiveHabits().map { it.uniqueId })

        // A purchase that has lapsed by the time the switch is turned on leads to the premium screen.
        PrefrenceHelper.setGoogleSignIn(app, false)
        setPaid(true)
        // Paid is true when this result reaches the fragment and false by the time the switch is
        // toggled. The toggle then starts PremiumAPPActivity rather than the sign-in screen.
        settings.onActivityResult(1110, Activity.RESULT_OK, null)
        setPaid(false)
        toggle(syncSwitch(settings))
        val started = shadowOf(main!!.get()).nextStartedActivityForResult
        assertEquals(PremiumAPPActivity::class.java.name, started.intent.component!!.className)
    }

    @Test
    fun signInUploadsHabitsLogsAndNotesAndBringsBackAChangedDocument() {
        val walk = habit("System_Walk")
        val today = DateConvertHelper.getCurrentDate()
        AddRecords.addHabitLogRecords(app, walk, today, false, 3f, 0f, "", "", "chart")
        val note = NoteModel()
        note.habitUniqueId = walk.uniqueId
        note.noteText = "felt good"
        note.datesString = today
        AddRecords.addNoteRecords(app, note)

        signInFromSettings("token-sync")
        assertTrue(PrefrenceHelper.getGoogleSignIn(app))
        awaitSync()

        assertEquals(listOf(walk.uniqueId), ids("Habit"))
        assertEquals(1, ids("HabitLog").size)
        assertEquals(1, ids("AddNote").size)
        // The three local queries return what still awaits upload; empty lists mean every record
        // was sent.
        assertTrue(FetchRecords.getSyncsLocalActiveHabits().isEmpty())
        assertTrue(FetchRecords.getSyncsLocalActiveHabitsLog().isEmpty())
        assertTrue(FetchRecords.getSyncsLocalActiveNote().isEmpty())
        // Each sync's own thread ends once the sync is under way
        val syncThreads = Thread.getAllStackTraces().keys.filter { it.javaClass.simpleName == "SyncThread" }
        // Each join waits at most five seconds.
        syncThreads.forEach { it.join(5_000) }
        assertTrue(syncThreads.none { it.isAlive })

        // The snapshot listener brings a change made elsewhere back into the database.
        renameInStore(userDocument(), walk.uniqueId!!, "Evening walk")
        awaitSync()
        assertEquals("Evening walk", FetchRecords.getHabitById("System_Walk")!!.habitName)
    }

    @Test
    fun aRestoreOnAFreshInstallShowsOnTheHomeTabOnceTheSyncEnds() {
        // What an earlier install uploaded for the account; this install's database has no habit
        val walk = habit("System_Walk")
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-restore", null))
        FirebaseFirestore.getInstance().batch().set(userDocument().collection("Habit").document(walk.uniqueId!!), walk).commit()
        // The habit now exists only in the store, so anything the home tab lists must come from
        // the sync.
        app.dbManager.writableDatabase.delete("Habit", null, null)

        // Signed in on the settings tab; once the sync is through, the home tab lists the habit
        signInFromSettings("token-restore")
        awaitSync()
        tab(R.id.navigation_home)
        // Blocks until an empty task on Anko's background executor has run, then drains the main
        // looper so work posted back to it takes effect.
        Any().doAsync { }.get()
        ShadowLooper.idleMainLooper()
        // The habit's row is looked up by the habit's name as its tag.
        assertNotNull(main!!.get().findViewById<LinearLayout>(R.id.ll_habit_container).findViewWithTag<View>(walk.habitName))
    }

    @Test
    fun signOutStopsTheSync() {
        val walk = habit("System_Walk")
        val settings = signInFromSettings("token-signout")
        awaitSync()
        // Taken while signed in, because after sign-out uid is null and userDocument() would throw
        // on the !!.
        val userDocument = userDocument()

        toggle(syncSwitch(settings))
        awaitSync()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(PrefrenceHelper.getGoogleSignIn(app))

        renameInStore(userDocument, walk.uniqueId!!, "Changed elsewhere")
        awaitSync()
        // storeHabit's default name equals the id, so the unchanged name shows that the rename did
        // not come back after sign-out.
        assertEquals("System_Walk", FetchRecords.getHabitById("System_Walk")!!.habitName)
    }
}
