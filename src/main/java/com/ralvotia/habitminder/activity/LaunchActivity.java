/*
 * Shows a launch screen, starts background setup and, after a one-second delay, moves on to the
 * main screen or the tutorial. onCreate colours the system bars and keeps the item id when the
 * intent came from a widget item. It then starts a fitness data sync, clears the shared cache,
 * posts the delayed navigation and installs a fresh AppStateManager on the application.
 * navigateNext picks the destination from the tutorial-completed preference and then finishes this
 * activity. onDestroy removes the pending runnable so it cannot fire after the activity is gone.
 */
package com.ralvotia.habitminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.fit.FitDataProvider;
import com.ralvotia.habitminder.helper.ActivityActions;
import com.ralvotia.habitminder.helper.AppStateManager;
import com.ralvotia.habitminder.helper.CacheRepository;
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper;
import com.ralvotia.habitminder.util.HMApplication;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class LaunchActivity extends AppCompatActivity implements ActivityActions.StatsListener {
    /**
     * Set only when the action extra is "widgetitem"; otherwise it stays null and no "uniqueid"
     * extra is forwarded.
     */
    private String uniqueId;
    public Map<Integer, View> viewCache;
    private Handler navigationHandler;
    /**
     * One Runnable instance is kept so that onDestroy can remove exactly the callback that was
     * posted.
     */
    private final Runnable navigationRunnable = () -> navigateNext(this);

    public LaunchActivity() {
        viewCache = new LinkedHashMap<>();
    }

    private final void setSystemBarsColor(int color) {
        // 8192 is the light-status-bar flag, which asks for dark status-bar icons. Setting it
        // replaces any visibility flags set earlier.
        getWindow().getDecorView().setSystemUiVisibility(8192);
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
    }

    private final void scheduleNavigation() {
        // new Handler() binds to the looper of the calling thread, here the main thread, so
        // navigateNext runs on the UI thread.
        navigationHandler = new Handler();
        navigationHandler.postDelayed(navigationRunnable, 1000L);
    }

    private static final void navigateNext(LaunchActivity activity) {
        Intent intent;
        Intrinsics.checkNotNullParameter(activity, "activity");
        // A completed tutorial leads to MainActivity and carries the widget item id when there is
        // one. Otherwise the tutorial opens and the id is dropped.
        if (PrefrenceHelper.Companion.isTutorialShowCompleted(HMApplication.Companion.getInstance())) {
            intent = new Intent(activity, MainActivity.class);
            String str = activity.uniqueId;
            if (str != null) {
                intent.putExtra("uniqueid", str);
            }
        } else {
            intent = new Intent(activity, TutorialActivity.class);
        }
        activity.startActivity(intent);
        // Must come right after startActivity so the fade applies to this transition.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        setSystemBarsColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // The null check and areEqual keep a missing intent or a missing extra from throwing,
        // because areEqual treats null as not equal to the literal.
        if (getIntent() != null && Intrinsics.areEqual(getIntent().getStringExtra("action"), "widgetitem")) {
            this.uniqueId = getIntent().getStringExtra("uniqueid");
        }
        new FitDataProvider().syncsFitnessData(getApplicationContext(), null);
        CacheRepository.INSTANCE.getCache().clear();
        scheduleNavigation();
        HMApplication.Companion companion = HMApplication.Companion;
        // Each launch replaces any earlier AppStateManager. It must be stored before
        // getSyncManager reads it back for init.
        companion.getInstance().setSyncManager(new AppStateManager());
        AppStateManager appStateManager = companion.getInstance().getSyncManager();
        Intrinsics.checkNotNull(appStateManager);
        appStateManager.init(companion.getInstance());
    }

    @Override
    protected void onDestroy() {
        // navigationHandler is set only in scheduleNavigation, so this guards a destroy that
        // happens before it ran.
        if (navigationHandler != null) {
            navigationHandler.removeCallbacks(navigationRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onStatsRecalculated() {
    }
}
