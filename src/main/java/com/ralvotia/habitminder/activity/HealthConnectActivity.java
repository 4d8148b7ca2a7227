/*
 * Hosts a Compose stats view inside a classic layout and passes it the application instance and an
 * optional key from the launching intent. onCreate stores the application, inflates the layout and
 * reads the "key" extra before it calls setContent. The content lambda reads both fields through
 * the getters each time it renders, so it sees the values set in onCreate. ContentLambda turns the
 * untyped two-argument Kotlin call into renderContent, which either draws HabitStats or skips its
 * group.
 */
package com.ralvotia.habitminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.compose.ui.platform.ComposeView;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.util.HMApplication;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import java.util.LinkedHashMap;
import java.util.Map;

import healthconnect.HabitStatsComposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HealthConnectActivity extends BaseActivity {
    private HMApplication app;
    public Map<Integer, View> viewCache;
    /**
     * Defaults to an empty string, so the composable gets a non-null key even when the intent has
     * no "key" extra.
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
            // String.valueOf turns a null extra into the text "null", so intentKey never becomes
            // null.
            this.intentKey = String.valueOf(intent.getStringExtra("key"));
        }
        // Extends Lambda with arity 2, so it can be passed where a Function2 is expected.
        final class ContentLambda extends Lambda implements Function2 {
            ContentLambda() {
                super(2);
            }

            public final void renderContent(Composer $composer, int $changed) {
                // The stats are rendered unless the changed flags equal 2 and getSkipping() returns
                // true; in that case only skipToGroupEnd() is called.
                if (($changed & 11) != 2 || !$composer.getSkipping()) {
                    if (ComposerKt.isTraceInProgress()) {
                        // Uses the same key as the composableLambdaInstance registration below, so the
                        // two literals must be changed together.
                        ComposerKt.traceEventStart(-376684915, $changed, -1, "com.ralvotia.habitminder.activity.HealthConnectActivity.onCreate.<anonymous>.<anonymous> (HealthConnectActivity.kt:32)");
                    }

                    // The application is fetched at render time and must already be set by
                    // onCreate; otherwise checkNotNull throws.
                    HMApplication application = HealthConnectActivity.this.getApp();
                    Intrinsics.checkNotNull(application);
                    String key = HealthConnectActivity.this.getIntentKey();
                    HabitStatsComposable.HabitStats(application, key, $composer, 8);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }

                } else {
                    $composer.skipToGroupEnd();
                }
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                // p1 is the Composer and p2 is a boxed number holding the changed flags. Unit is
                // returned because the function type yields no value.
                renderContent((Composer) p1, ((Number) p2).intValue());
                return Unit.INSTANCE;
            }
        }
        ((ComposeView) findViewById(R.id.heal_connect_composeView)).setContent(
                (Function2) ComposableLambdaKt.composableLambdaInstance(-376684915, true, new ContentLambda())
        );
    }
}
