/*
 * Shows the habit list for the current date on a Wear screen and opens a type-specific detail
 * screen when a habit is tapped. onCreate picks a round or square layout callback for the
 * recycler, loads today's habits, listens for "refresh_wear" local broadcasts and starts a
 * background capability sync. The load passes this activity as the listener, so rows come back
 * through onHabitsLoaded. That method switches to the UI thread before handing the rows to the
 * adapter and hiding the scroll view when there are no habits. The receiver registered in onCreate
 * is unregistered in onDestroy.
 */
package com.ralvotia.habitminder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.utils.HMApplication;

import java.util.ArrayList;

import adapter.HabitAdapter;

import app.habits.HabitListBuilder;

import app.util.AppUtils;

import app.util.DateHelper;

import base.HabitActivityBase;

import kotlin.text.StringsKt;

import model.Habit2;

import model.HabitListRow;

public final class NewMainActivity extends HabitActivityBase implements HabitAdapter.OnHabitClickListener, HabitListBuilder.HabitListListener {

    private HMApplication application;
    private HabitAdapter habitAdapter;
    private WearableRecyclerView recyclerView;
    private NestedScrollView scrollView;

    /**
     * Results are not returned here; they arrive later through onHabitsLoaded, because this
     * activity is passed as the listener.
     */
    public final void loadHabits(HMApplication application, String selectedDate) {

        HabitListBuilder.Companion.loadHabitList(application, selectedDate, this);
    }

    // Opens the detail screen that matches the habit's type
    @Override
    public void onHabitClick(Habit2 habitModel) {

        // Branches are checked in order and the first match wins, using exact, case-sensitive
        // comparisons. A null screen type or id fails every test. For example, screen type
        // "player" opens the meditate screen, while habit id "System_Stand" opens the yes/no
        // screen only when no earlier branch matched.
        Intent intent = null;
        if (StringsKt.equals(habitModel.getScreenType(), "hydrate", false) || StringsKt.equals(habitModel.getHabitId(), "System_Exercise", false)) {
            intent = new Intent(this, HydrateDetailActivity.class);
        } else if (StringsKt.equals(habitModel.getScreenType(), "sessionTrack", false) ||
                StringsKt.equals(habitModel.getScreenType(), "player", false) ||
                StringsKt.equals(habitModel.getScreenType(), "breath", false) ||
                StringsKt.equals(habitModel.getScreenType(), "relax", false)) {
            intent = new Intent(this, MeditateDetailActivity.class);
        } else if (StringsKt.equals(habitModel.getScreenType(), "iDidit", false) || StringsKt.equals(habitModel.getHabitId(), "System_Stand", false)) {
            intent = new Intent(this, YesNoDetailActivity.class);
        } else if (StringsKt.equals(habitModel.getScreenType(), "weightchart", false)) {
            intent = new Intent(this, WeightDetailActivity.class);
        } else if (StringsKt.equals(habitModel.getScreenType(), "chart", false) || StringsKt.equals(habitModel.getScreenType(), "caloriechart", false)) {
            intent = new Intent(this, WalkDetailActivity.class);
        }

        // Habits whose type matches no branch leave intent null, so tapping them does nothing.
        if (intent != null) {
            intent.putExtra("habitmodel", habitModel);
            // The detail screen gets the date at the moment of the tap, not a date stored with the
            // list.
            intent.putExtra("selectedDate", DateHelper.Companion.getCurrentDate());
            startActivity(intent);
        }
    }

    private final void syncData() {

        // Runs on the worker thread started in onCreate. Any exception is printed and swallowed,
        // so a failed sync cannot crash the activity.
        try {
            AppUtils.companion.fetchCapabilities(this, AppUtils.companion.getRemoteCapability());
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHabitsLoaded(ArrayList<HabitListRow> habitList, boolean nohabit) {

        // The adapter and views are only touched on the main thread, whichever thread the builder
        // reports from.
        this.runOnUiThread(() -> this.updateHabitList(NewMainActivity.this, habitList, nohabit));
    }

    private final void updateHabitList(NewMainActivity activity, final ArrayList habitList, final boolean nohabit) {

        if (activity.habitAdapter != null) {
            habitAdapter.setData(habitList);
        }
        if (this.scrollView != null) {
            // When nohabit is true the whole scroll area is GONE rather than showing an empty
            // list.
            this.scrollView.setVisibility(nohabit ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_main);
        application = HMApplication.Companion.getInstance();
        this.recyclerView = findViewById(R.id.recyclerview);
        this.scrollView = findViewById(R.id.scrollview);
        habitAdapter = new HabitAdapter(this, this, application, getScreenConfiguration());
        WearableLinearLayoutManager.LayoutCallback callback;
        // Round screens get the round callback and also edge-item centering below, so the first
        // and last rows can scroll to the middle of the display.
        if (getScreenConfiguration().isScreenRound()) {
            callback = new RoundLayoutCallback();
        } else {
            callback = new SquareLayoutCallback();
        }
        WearableLinearLayoutManager layoutManager = new WearableLinearLayoutManager(this, callback);
        recyclerView.setLayoutManager(layoutManager);
        if (getScreenConfiguration().isScreenRound()) {
            recyclerView.setEdgeItemsCenteringEnabled(true);
        }
        recyclerView.setAdapter(habitAdapter);
        recyclerView.requestFocus();
        loadHabits(HMApplication.Companion.getInstance(), DateHelper.Companion.getCurrentDate());
        // Any "refresh_wear" local broadcast triggers a fresh load for the current date through
        // refreshReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new android.content.IntentFilter("refresh_wear"));
        Runnable runnable = () -> this.syncData();
        // Keeps the capability lookup off the main thread so it cannot block the UI.
        new Thread(runnable).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHabits(HMApplication.Companion.getInstance(), DateHelper.Companion.getCurrentDate());
        }
    };
}
