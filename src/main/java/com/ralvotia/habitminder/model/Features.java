/*
 * Builds a fixed list of upgrade feature entries, each an icon with a title and a subtitle read
 * from the app's resources; Features itself is a mutable holder of those three values. The
 * Companion's features method is the entry point: it resolves each drawable and string pair
 * through the passed application context and appends the entries in a fixed order, so a list shown
 * from it keeps that order. Nothing is cached, so each call loads the resources again and returns
 * a new list.
 */
package com.ralvotia.habitminder.model;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.util.HMApplication;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Plain value holder; every field may be null, because the no-argument constructor leaves them
 * unset and the setters accept null.
 */
public final class Features {
    public static final Companion Companion =new Companion(null);
    public static final int $stable =8;

    private Drawable icon;
    private String name;
    private String description;

    public Features() {
    }

    /**
     * Stores the given references as they are, with no checks, so null values are kept.
     */
    public Features(Drawable icon, String name, String desc){
        this.icon=icon;
        this.name=name;
        description=desc;
    }

    public final String getDescription() {
        return description;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final String getName() {
        return name;
    }

    public final void setDescription(String str) {
        description = str;
    }

    public final void setIcon(Drawable drawable) {
        icon = drawable;
    }

    public final void setName(String str) {
        name = str;
    }

    /**
     * Reached through the static Companion field; it holds no state of its own.
     */
    public static final class Companion {

        private Companion(
        ) {
        }

        /**
         * Returns six entries in this order: unlimited habits, passcode lock, notes, skip, cloud
         * sync and more stats. appData must not be null, or the first check throws before any
         * resource is read. Each icon is stored exactly as getDrawable returns it.
         */
        public final ArrayList<Features> features(HMApplication appData) {
            Intrinsics.checkNotNullParameter(appData, "appData");
            ArrayList<Features> arrayList =new ArrayList<>();
            Drawable drawable=ContextCompat.getDrawable(appData,R.drawable.infinite_habits);

            String string = appData.getResources().getString(R.string.upgrade_unlimited_habits);
            String string2 = appData.getResources().getString(R.string.upgrade_unlimited_habits_sub);
            // Throws if this subtitle lookup returned null, which stops the whole list from being
            // built. The same check follows each of the other subtitles.
            Intrinsics.checkNotNullExpressionValue(string2, "appData.resources.getStr…ade_unlimited_habits_sub)");
            arrayList.add(new Features(drawable, string, string2));

            Drawable drawable2 = ContextCompat.getDrawable(appData, R.drawable.passcode_lock);
            String string3 = appData.getResources().getString(R.string.upgrade_passcodelock);
            String string4 = appData.getResources().getString(R.string.upgrade_passcodelock_sub);
            Intrinsics.checkNotNullExpressionValue(string4, "appData.resources.getStr…upgrade_passcodelock_sub)");
            arrayList.add(new Features(drawable2, string3, string4));

            Drawable drawable3 = ContextCompat.getDrawable(appData, R.drawable.add_note);
            String string5 = appData.getResources().getString(R.string.upgrade_add_notes);
            String string6 = appData.getResources().getString(R.string.upgrade_add_notes_sub);
            Intrinsics.checkNotNullExpressionValue(string6, "appData.resources.getStr…ng.upgrade_add_notes_sub)");
            arrayList.add(new Features(drawable3, string5, string6));

            Drawable drawable4 = ContextCompat.getDrawable(appData, R.drawable.icon_redo);
            String string7 = appData.getResources().getString(R.string.upgrade_skip);
            String string8 = appData.getResources().getString(R.string.upgrade_skip_sub);
            Intrinsics.checkNotNullExpressionValue(string8, "appData.resources.getStr….string.upgrade_skip_sub)");
            arrayList.add(new Features(drawable4, string7, string8));

            Drawable drawable5 = ContextCompat.getDrawable(appData, R.drawable.cloud_sync_filled);
            String string9 = appData.getResources().getString(R.string.upgrade_icloudsyncs);
            String string10 = appData.getResources().getString(R.string.upgrade_icloudsyncs_sub);
            Intrinsics.checkNotNullExpressionValue(string10, "appData.resources.getStr….upgrade_icloudsyncs_sub)");
            arrayList.add(new Features(drawable5, string9, string10));

            Drawable drawable6 = ContextCompat.getDrawable(appData, R.drawable.combo_chart);
            String string11 = appData.getResources().getString(R.string.upgrade_more_stats);
            String string12 = appData.getResources().getString(R.string.upgrade_more_stats_sub);
            Intrinsics.checkNotNullExpressionValue(string12, "appData.resources.getStr…g.upgrade_more_stats_sub)");
            arrayList.add(new Features(drawable6, string11, string12));


            // A new list is returned on every call, so the caller may change it without affecting
            // later calls.
            return arrayList;
        }

        /**
         * Public route to the private constructor; the argument is ignored, and the static
         * Companion field passes null.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
