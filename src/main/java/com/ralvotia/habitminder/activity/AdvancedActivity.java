/*
 * Shows an advanced-settings screen with a recalculate row that calls openStats with true.
 * onCreate inflates the layout and then calls bindViews, which has to run after setContentView
 * because it finds views by id. bindViews puts an icon character into the tick view and wires the
 * recalculate row. The activity is also a stats listener, so a recalculation notice makes it show
 * a confirmation dialog.
 */
package com.ralvotia.habitminder.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.customui.view.HMTextView;
import com.ralvotia.habitminder.helper.ActivityActions;
import com.ralvotia.habitminder.util.HMApplication;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AdvancedActivity extends BaseActivity implements ActivityActions.StatsListener {
    private HMTextView tickView;
    private HMApplication app;
    private LinearLayout recalculateLayout;
    /**
     * Starts as an empty LinkedHashMap, so any entries keep insertion order.
     */
    public Map<Integer, View> viewCache;

    public AdvancedActivity() {
        viewCache = new LinkedHashMap<>();
    }

    private final void bindViews() {
        this.app = HMApplication.Companion.getInstance();
        this.tickView = (HMTextView) findViewById(R.id.hm_tick);
        this.recalculateLayout = (LinearLayout) findViewById(R.id.linear_recalculate);

        TextView view = this.tickView;
        Intrinsics.checkNotNull(view);
        HMApplication application = this.app;
        Intrinsics.checkNotNull(application);
        // The icon name comes from a string resource, and the tick view shows whatever
        // getIconCharByName returns for that name.
        String string = getResources().getString(R.string.icon_forward);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.icon_forward)");
        view.setText(application.getIconCharByName(string));
        LinearLayout recalculateLayout = this.recalculateLayout;
        Intrinsics.checkNotNull(recalculateLayout);
        // The lambda captures this, so a tap passes the activity itself to startRecalculation.
        recalculateLayout.setOnClickListener(v -> startRecalculation(this, v));
    }

    private static final void startRecalculation(AdvancedActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        ActivityActions.ActivityNavigator.openStats(true, activity);
    }

    private static final void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onStatsRecalculated() {
        // The dialog is built on the activity context, and its Ok button only dismisses it; no
        // other state changes.
        new AlertDialog.Builder(this)
                .setMessage("All stats have been recalculated successfully")
                .setPositiveButton("Ok", (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    /**
     * Closes the screen with no other cleanup; the view is only checked for null.
     */
    public final void onBackClicked(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);
        bindViews();
    }
}
