/*
 * Lets the user pick a light, dark or system-following theme, stored in preferences as "0", "1"
 * and "2". bindViews runs after setContentView: it finds the switch and the three radio buttons,
 * tints the switch, checks the radio that matches the stored code, and routes each radio click to
 * selectTheme with its code. selectTheme compares the choice with the stored code and the system
 * dark mode. When the visible theme would stay the same it calls changeTheme; otherwise it calls
 * persistTheme, which raises the restart, summary and health-dialog flags and then saves the code.
 */
package com.ralvotia.habitminder.activity;

import com.ralvotia.habitminder.helper.ThemeHelper;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper;
import com.ralvotia.habitminder.helper.utils.Utility;
import com.ralvotia.habitminder.util.HMApplication;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeActivity extends BaseActivity {
    private HMApplication app;
    private AppCompatRadioButton autoRadio;
    private AppCompatRadioButton darkRadio;
    private AppCompatRadioButton lightRadio;
    private SwitchCompat themeSwitch;
    public Map<Integer, View> viewCache;

    public ThemeActivity() {
        viewCache = new LinkedHashMap<>();
    }

    private final void bindViews() {
        this.app = HMApplication.Companion.getInstance();
        this.themeSwitch = (SwitchCompat) findViewById(R.id.sw_button);
        this.lightRadio = (AppCompatRadioButton) findViewById(R.id.rdbLight);
        this.darkRadio = (AppCompatRadioButton) findViewById(R.id.rdbDark);
        this.autoRadio = (AppCompatRadioButton) findViewById(R.id.rdbAuto);

        ThemeHelper.Companion companion = ThemeHelper.Companion;
        SwitchCompat switchCompat = this.themeSwitch;
        Intrinsics.checkNotNull(switchCompat);
        HMApplication application = this.app;
        Intrinsics.checkNotNull(application);
        // The green colour is resolved through the application context before the switch is
        // tinted.
        companion.setSwitchColor(switchCompat, ContextCompat.getColor(application, R.color.green));
        updateRadioStates();

        AppCompatRadioButton radioButton = this.lightRadio;
        Intrinsics.checkNotNull(radioButton);
        // Each lambda captures this, so the static handler receives the activity and forwards a
        // fixed code: light "0", dark "1", auto "2".
        radioButton.setOnClickListener(view -> onLightClicked(this, view));
        AppCompatRadioButton radioButton2 = this.darkRadio;
        Intrinsics.checkNotNull(radioButton2);
        radioButton2.setOnClickListener(view -> onDarkClicked(this, view));
        AppCompatRadioButton radioButton3 = this.autoRadio;
        Intrinsics.checkNotNull(radioButton3);
        radioButton3.setOnClickListener(view -> onAutoClicked(this, view));
    }

    private static final void onLightClicked(ThemeActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.selectTheme("0");
    }

    private static final void onDarkClicked(ThemeActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.selectTheme("1");
    }

    private static final void onAutoClicked(ThemeActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.selectTheme("2");
    }

    private final void updateRadioStates() {
        PrefrenceHelper.Companion themePreferencesCompanion = PrefrenceHelper.Companion;
        HMApplication application = this.app;
        Intrinsics.checkNotNull(application);

        String str = themePreferencesCompanion.getDarkMode(application);
        // A null stored value returns early, and an unknown code falls to default, so in both
        // cases the radios keep their layout state.
        if (str == null) return;
        // Each case sets all three radios explicitly, so exactly one ends up checked.
        switch (str) {
            case "2":
                AppCompatRadioButton radioButton = this.lightRadio;
                Intrinsics.checkNotNull(radioButton);
                radioButton.setChecked(false);
                AppCompatRadioButton radioButton2 = this.darkRadio;
                Intrinsics.checkNotNull(radioButton2);
                radioButton2.setChecked(false);
                AppCompatRadioButton radioButton3 = this.autoRadio;
                Intrinsics.checkNotNull(radioButton3);
                radioButton3.setChecked(true);
                return;
            case "1":
                AppCompatRadioButton radioButton4 = this.lightRadio;
                Intrinsics.checkNotNull(radioButton4);
                radioButton4.setChecked(false);
                AppCompatRadioButton radioButton5 = this.darkRadio;
                Intrinsics.checkNotNull(radioButton5);
                radioButton5.setChecked(true);
                AppCompatRadioButton radioButton6 = this.autoRadio;
                Intrinsics.checkNotNull(radioButton6);
                radioButton6.setChecked(false);
                return;
            case "0":
                AppCompatRadioButton radioButton7 = this.lightRadio;
                Intrinsics.checkNotNull(radioButton7);
                radioButton7.setChecked(true);
                AppCompatRadioButton radioButton8 = this.darkRadio;
                Intrinsics.checkNotNull(radioButton8);
                radioButton8.setChecked(false);
                AppCompatRadioButton radioButton9 = this.autoRadio;
                Intrinsics.checkNotNull(radioButton9);
                radioButton9.setChecked(false);
                return;
            default:
                return;
        }
    }

    public final void selectTheme(String theme) {
        Intrinsics.checkNotNullParameter(theme, "theme");
        // The system dark mode is read on every call, so the same tap can take a different path
        // after the system setting changes.
        boolean isDarkSystemMode = ThemeHelper.Companion.isSystemDarkMode();
        PrefrenceHelper.Companion themePreferencesCompanion = PrefrenceHelper.Companion;
        HMApplication application = this.app;
        Intrinsics.checkNotNull(application);
        String currentTheme = themePreferencesCompanion.getDarkMode(application);
        // True when switching between "auto" and the explicit theme that auto currently resolves to
        boolean shouldApplyDefaultTheme = Intrinsics.areEqual(theme, "2")
                ? isDarkSystemMode && Intrinsics.areEqual(currentTheme, "1")
                || !isDarkSystemMode && Intrinsics.areEqual(currentTheme, "0")
                : Intrinsics.areEqual(currentTheme, "2")
                && (isDarkSystemMode && Intrinsics.areEqual(theme, "1")
                || !isDarkSystemMode && Intrinsics.areEqual(theme, "0"));

        // Example: with the system in dark mode, stored "1" and a tap on auto ("2"), the first
        // branch is true and changeTheme runs. With the system in light mode, stored "2" and a tap
        // on dark ("1"), the second branch needs "0", so it is false and persistTheme runs.
        if (shouldApplyDefaultTheme) {
            changeTheme(theme);
        } else {
            persistTheme(theme);
        }
    }

    /**
     * Public, so it can be called on its own as well as from selectTheme. All three flags are set
     * before saveThemeIndex stores the code.
     */
    public final void persistTheme(String theme) {
        Intrinsics.checkNotNullParameter(theme, "theme");
        // Marks a restart as requested, clears the summary-loaded flag and asks for the health
        // dialog again.
        PrefrenceHelper.Companion.setRestartRequested(true);
        Utility.Companion.setSummaryLoaded(false);
        HMApplication.Companion.getInstance().setHealthDialogNeeded(true);
        saveThemeIndex(theme);
    }

    public final void onBackClicked(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Haptic feedback comes before finish, and the exit animation is set right after finish so
        // it applies to this close.
        hapticPerform(view);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        bindViews();
    }
}
