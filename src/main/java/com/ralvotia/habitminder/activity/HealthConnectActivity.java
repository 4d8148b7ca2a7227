package com.ralvotia.habitminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.compose.ui.platform.ComposeView;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.util.HMApplication;

import dc.Unit;

import g0.ComposableLambdaKt;

import java.util.LinkedHashMap;
import java.util.Map;

import n4.HabitStatsComposable;

import oc.Function2;

import pc.Intrinsics;
import pc.Lambda;

import z.Composer;
import z.ComposerKt;

/**
 * Hosts a Compose view that renders habit stats for the key passed in the launching intent.
 */
public final class HealthConnectActivity extends BaseActivity {
    private HMApplication app;
    public Map<Integer, View> viewCache;
    /**
     * Stays empty when the intent has no "key" extra, so the composable always gets a non-null
     * key.
     */
    private String intentKey = "";

    public HealthConnectActivity() {
        viewCache = new LinkedHashMap<>();
    }

    public final HMApplication getApp() {
        return this.app;
    }

    public final String getIntentKey() {
        return this.intentKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = HMApplication.Companion.getInstance();
        setContentView(R.layout.activity_notification_permision);
        Intent intent = getIntent();
        if (intent.hasExtra("key")) {
            // If the extra exists but is not a string, getStringExtra yields null and
            // String.valueOf turns it into the text "null", not "".
            this.intentKey = String.valueOf(intent.getStringExtra("key"));
        }
        // Reads the app and key through the activity's getters at render time, so recomposition
        // sees the values set earlier in onCreate.
        final class ContentLambda extends Lambda implements Function2 {
            ContentLambda() {
                super(2);
            }

            public final void renderContent(Composer $composer, int $changed) {
                // The stats are rendered unless the changed flags equal 2 and o() returns true; in
                // that case only u() is called.
                if (($changed & 11) != 2 || !$composer.o()) {
                    if (ComposerKt.O()) {
                        // Uses the same key as the ComposableLambdaKt.c registration below, so the
                        // two literals must be changed together.
                        ComposerKt.Z(-376684915, $changed, -1, "com.ralvotia.habitminder.activity.HealthConnectActivity.onCreate.<anonymous>.<anonymous> (HealthConnectActivity.kt:32)");
                    }

                    HMApplication application = HealthConnectActivity.this.getApp();
                    Intrinsics.d(application);
                    String key = HealthConnectActivity.this.getIntentKey();
                    HabitStatsComposable.HabitStats(application, key, $composer, 8);
                    if (ComposerKt.O()) {
                        ComposerKt.Y();
                    }

                } else {
                    $composer.u();
                }
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                renderContent((Composer) p1, ((Number) p2).intValue());
                return Unit.a;
            }
        }
        ((ComposeView) findViewById(R.id.heal_connect_composeView)).setContent(
                (Function2) ComposableLambdaKt.c(-376684915, true, new ContentLambda())
        );
    }
}
