/*
 * Reads and writes two settings in the application's SharedPreferences through a single companion
 * instance: the first day of the week, an int defaulting to 1, and a sort-order flag defaulting to
 * false.
 */
package app.util;

import android.content.SharedPreferences;

import com.ralvotia.habitminder.utils.HMApplication;

public final class AppPreferences {
    public static final AppPreferencesCompanion companion = new AppPreferencesCompanion();

    public static final class AppPreferencesCompanion {
        private AppPreferencesCompanion() {
        }

        public final int getFirstDayOfWeek(HMApplication application) {
            return application.getPrefs().getInt("firstdayofweek", 1);
        }

        public final boolean getSortOrder(HMApplication application) {
            return application.getPrefs().getBoolean("sortorder", false);
        }

        /**
         * Writes under the same key the getter reads; apply() queues the write and commit() then
         * writes synchronously, its boolean result unused.
         */
        public final void setFirstDayOfWeek(HMApplication application, int firstDayOfWeek) {
            SharedPreferences.Editor edit = application.getPrefs().edit();
            edit.putInt("firstdayofweek", firstDayOfWeek);
            edit.apply();
            edit.commit();
        }

        public final void setSortOrder(HMApplication application, boolean sortOrder) {
            SharedPreferences.Editor edit = application.getPrefs().edit();
            edit.putBoolean("sortorder", sortOrder);
            edit.apply();
            edit.commit();
        }
    }
}
