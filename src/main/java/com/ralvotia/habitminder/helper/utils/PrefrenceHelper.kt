/*
 * Keeps the app's settings and one-off flags as key/value pairs in the shared preferences object
 * exposed by HMApplication, through static functions on a companion object. Each setter opens an
 * editor, writes one key and saves it, and each getter reads the same key back with a fixed
 * default that is returned until something has been saved. A setter and its getter are tied
 * together only by the key string, so both must keep the exact same spelling. Most functions take
 * the HMApplication as a parameter, while the permission, info-dialog and restart functions use
 * HMApplication.instance, so the application object must exist before they are called.
 */
package com.ralvotia.habitminder.helper.utils

import com.ralvotia.habitminder.helper.InAppPurchaseHelper
import com.ralvotia.habitminder.util.HMApplication
import healthconnect.SyncTypes

class PrefrenceHelper {

    /**
     * Everything lives on the companion, so callers use PrefrenceHelper.setX/getX and never create
     * an instance; no state is kept here besides the preferences themselves.
     */
    companion object{
        /**
         * Stores the given value under "isTutorialShow"; passing false makes
         * isTutorialShowCompleted report the tutorial as not yet shown.
         */
        fun setisTutorialShowCompleted(application: HMApplication, firsttime: Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("isTutorialShow", firsttime)
            editor.apply()
            // apply queues the write and updates the in-memory copy at once, then commit writes
            // synchronously on the calling thread and blocks until done; the Boolean that commit
            // returns is discarded, so a failed write is not reported to the caller.
            editor.commit()
        }

        /**
         * Returns false on a fresh install, because nothing has been written under
         * "isTutorialShow" yet.
         */
        fun isTutorialShowCompleted(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("isTutorialShow", false)
        }

        /**
         * True is stored under "sortorder" when habits should be ordered by name;
         * getHabitOrderByName reads it back with a default of false.
         */
        fun setHabitOrderByName(application: HMApplication,isByName:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("sortorder", isByName)
            editor.apply()
            editor.commit()
        }
        /**
         * Flag under "languageChange"; it stays set until a caller writes false, because reading
         * it does not reset it.
         */
        fun setIsLanguageChange(application: HMApplication,isLanguageChange:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("languageChange", isLanguageChange)
            editor.apply()
            editor.commit()
        }

        fun getIsLanguageChange(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("languageChange", false)
        }

        fun getHabitOrderByName(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("sortorder", false)
        }
        /**
         * The day is stored as a raw Int with no range check, so any number the caller passes is
         * saved and later returned unchanged.
         */
        fun setFirstDayofWeek(application: HMApplication,day:Int)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putInt("firstdayofweek", day)
            editor.apply()
            editor.commit()
        }

        fun getFirstDayofWeek(application: HMApplication): Int {
            val settings = application.sharedPref
            // Returns 1 when no first day has been saved; callers must read this number with the
            // same convention they used when writing it.
            return settings.getInt("firstdayofweek", 1)
        }

        fun setSoundOnOff(application: HMApplication,isSoundOn:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("sound", isSoundOn)
            editor.apply()
            editor.commit()
        }

        fun setPinLockOnOff(application: HMApplication,isPinLockOn:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("pinlock", isPinLockOn)
            editor.apply()
            editor.commit()
        }

        /**
         * The key "otherAcitivty" must keep this exact spelling here and in getIsotherActivity, or
         * values saved earlier can no longer be read back.
         */
        fun setIsOtherActivity(application: HMApplication,otherActivity:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("otherAcitivty", otherActivity)
            editor.apply()
            editor.commit()
        }

        /**
         * The parameter is saved under "pinLockStop", the same key that getisAuthentication reads.
         */
        fun setisAuthentication(application: HMApplication,isPinLockStop:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("pinLockStop", isPinLockStop)
            editor.apply()
            editor.commit()
        }
        fun getisAuthentication(application: HMApplication): Boolean {
            val settings = application.sharedPref

            // The default is true, so before any write this returns true, unlike the pin-lock
            // flag, which defaults to false.
            return settings.getBoolean("pinLockStop", true)
        }

        fun getIsotherActivity(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("otherAcitivty", false)
        }

        fun getSoundOnOff(application: HMApplication): Boolean {
            val settings = application.sharedPref
            // Sound counts as on until the user turns it off, because the default here is true.
            return settings.getBoolean("sound", true)
        }

        fun getdarkModeisChanged(application: HMApplication): Boolean {
            val settings = application.sharedPref
            // Defaults to true, so a fresh install reports the dark mode as changed until false is
            // written.
            return settings.getBoolean("darkModeSet", true)
        }

        fun setdarkModeisChanged(application: HMApplication,darkModeSet:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("darkModeSet", darkModeSet)
            editor.apply()
            editor.commit()
        }

        /**
         * The mode is saved as a nullable String rather than an Int, and putString with null
         * removes the key, so the next getDarkMode call returns the "0" default.
         */
        fun setDarkMode(application: HMApplication, darkMode:String?)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putString("darkMode", darkMode)
            editor.apply()
            editor.commit()
        }
        fun getDarkMode(application: HMApplication):String?
        {
            val settings = application.sharedPref
            // Returns the String "0" when nothing is stored; callers that compare against numbers
            // must first convert the String.
            return settings.getString("darkMode","0")
        }
        fun getPinLockOnOff(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("pinlock", false)
        }


        /**
         * The whole notification list is kept as one String under "notificationid"; each call
         * overwrites it fully, so to append, a caller must read the list, change it and write all
         * of it back.
         */
        fun setNotificationList(application: HMApplication,list:String)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putString("notificationid", list)
            editor.apply()
            editor.commit()
        }
        fun getNotificationList(application: HMApplication): String? {
            val settings = application.sharedPref
            // An empty String means no list has been saved yet.
            return settings.getString("notificationid", "")
        }



        /**
         * The four Google Fit flags (walk, weight, hydrate, calories) each use their own key and
         * default to false, so a sync type is off until it is enabled.
         */
        fun setGoogleFitWalkSyncs(application: HMApplication,isgfitenable:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("googlefitwalk", isgfitenable)
            editor.apply()
            editor.commit()
        }
        fun getGoogleFitWalkSyncs(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("googlefitwalk", false)
        }

        fun setGoogleFitWeightSyncs(application: HMApplication,isgfitenable:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("googlefitweight", isgfitenable)
            editor.apply()
            editor.commit()
        }
        fun getGoogleFitWeightSyncs(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("googlefitweight", false)
        }

        fun setGoogleFitHydrateSyncs(application: HMApplication,isgfitenable:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("googlefithydrate", isgfitenable)
            editor.apply()
            editor.commit()
        }
        fun getGoogleFitHydrateSyncs(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("googlefithydrate", false)
        }

        fun setGoogleFitCaloriesSyncs(application: HMApplication,isgfitenable:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("googlefitcalories", isgfitenable)
            editor.apply()
            editor.commit()
        }
        fun getGoogleFitCaloriesSyncs(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("googlefitcalories", false)
        }

        fun setAppPurchased(application: HMApplication,is_app_purchased:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("is_app_purchased", is_app_purchased)
            editor.apply()
            editor.commit()
        }

        /**
         * No preference is read here; the result comes from
         * InAppPurchaseHelper.isInAppPurchaseActive, so the purchase state depends on that
         * helper's logic.
         */
        fun getIsAppPurchase(application: HMApplication): Boolean {
                  return InAppPurchaseHelper.isInAppPurchaseActive(application)

        }

        /**
         * The month, year and lifetime package Strings are kept under the keys "month", "year" and
         * "lifetime"; each getter returns an empty String until its setter has been called.
         */
        fun setAppPurchaseMPackage(application: HMApplication,app_purchased:String)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putString("month", app_purchased)
            editor.apply()
            editor.commit()
        }

        fun getAppPurchaseMPackage(application: HMApplication): String? {
            val settings = application.sharedPref
            return settings.getString("month", "")
        }

        fun setAppPurchaseYPackage(application: HMApplication,app_purchased:String)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putString("year", app_purchased)
            editor.apply()
            editor.commit()
        }

        fun getAppPurchaseYPackage(application: HMApplication): String? {
            val settings = application.sharedPref
            return settings.getString("year", "")

        }

        fun setAppPurchaseLPackage(application: HMApplication,app_purchased:String)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putString("lifetime", app_purchased)
            editor.apply()
            editor.commit()
        }

        fun getAppPurchaseLPackage(application: HMApplication): String? {
            val settings = application.sharedPref
            return settings.getString("lifetime", "")

        }


        /**
         * Google sign-in state is saved under "googlesignin", and getGoogleSignIn reads it back
         * with a default of false.
         */
        fun setGoogleSignIn(application: HMApplication,isGoogleSignIn:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("googlesignin", isGoogleSignIn)
            editor.apply()
            editor.commit()
        }

        /**
         * Migration flag under "fontMigration"; it reads false until set, so a check on it runs
         * until a caller stores true.
         */
        fun setIsFontMigration(application: HMApplication,isFontMigration:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("fontMigration", isFontMigration)
            editor.apply()
            editor.commit()
        }

        fun getIsFontMigration(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("fontMigration", false)
        }


        /**
         * Visibility is saved under "dashboardVisible"; the dashboard counts as hidden (false)
         * until a value is written.
         */
        fun setIsDashBoardVisible(application: HMApplication,visible:Boolean)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putBoolean("dashboardVisible", visible)
            editor.apply()
            editor.commit()
        }



        fun getGoogleSignIn(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("googlesignin", false)
        }

        fun getIsDashBoardVisible(application: HMApplication): Boolean {
            val settings = application.sharedPref
            return settings.getBoolean("dashboardVisible", false)
        }


        /**
         * The habit, habit-log and note ids are each stored under their own key ("hbuniqueid",
         * "hbloguniqueid", "noteuniqueid"); setting one does not change the others.
         */
        fun setHabitUniqueId(application: HMApplication,uniqueid:String)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putString("hbuniqueid", uniqueid)
            editor.apply()
            editor.commit()
        }

        fun getHabitUniqueId(application: HMApplication): String? {
            val settings = application.sharedPref
            // Returns an empty String when no habit id has been stored.
            return settings.getString("hbuniqueid", "")

        }

        fun setHabitLogUniqueId(application: HMApplication,uniqueid:String)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putString("hbloguniqueid", uniqueid)
            editor.apply()
            editor.commit()
        }

        fun getHabitLogUniqueId(application: HMApplication): String? {
            val settings = application.sharedPref
            return settings.getString("hbloguniqueid", "")

        }

        fun setNoteUniqueId(application: HMApplication,uniqueid:String)
        {
            val settings = application.sharedPref
            val editor = settings.edit()
            editor.putString("noteuniqueid", uniqueid)
            editor.apply()
            editor.commit()
        }

        fun getNoteUniqueId(application: HMApplication): String? {
            val settings = application.sharedPref
            return settings.getString("noteuniqueid", "")

        }

        // The permission name itself is used as the preference key
        fun firstTimeAskingPermission(permission: String?, isFirstTime: Boolean?){
            // Unlike the setters above, this writes with apply only, so the value reaches the
            // in-memory copy at once and is written to disk in the background.
            val editor = HMApplication.instance.sharedPref.edit()
            // isFirstTime!! throws a NullPointerException when null is passed, and the key is
            // whatever permission String the caller gives, so the same String must be passed to
            // isFirstTimeAskingPermission.
            editor.putBoolean(permission, isFirstTime!!)
            editor.apply()
        }

        /**
         * Stored under "hmPermissionDialogShow" through HMApplication.instance, saved with apply
         * only.
         */
        fun setIsInfoDialogShow(isShow: Boolean){
            val editor = HMApplication.instance.sharedPref.edit()
            editor.putBoolean("hmPermissionDialogShow",isShow)
            editor.apply()
        }

        fun isInfoDialogShow(): Boolean{
            // Defaults to true, so the info dialog counts as due to show until
            // setIsInfoDialogShow(false) is called.
            return HMApplication.instance.sharedPref.getBoolean("hmPermissionDialogShow", true)
        }

        // Set when the theme changes; MainActivity restarts itself on its next resume and clears it.
        val isRestartRequested: Boolean get() = HMApplication.instance.sharedPref.getBoolean("restartRequested", false)

        /**
         * Written with apply only; isRestartRequested reads the preferences again on every access,
         * so it sees the new value at once.
         */
        fun setRestartRequested(restartRequested: Boolean) {
            HMApplication.instance.sharedPref.edit().putBoolean("restartRequested", restartRequested).apply()
        }

        fun isFirstTimeAskingPermission(permission: String?): Boolean
        {
            // A permission that has never been recorded reads as true, so the first call for a new
            // permission String returns true until firstTimeAskingPermission stores false.
            return HMApplication.instance.sharedPref.getBoolean(permission, true)
        }



        // Key of the Health Connect changes token stored for a sync type
        fun getPrefKey(syncProcessType: SyncTypes.SyncProcessType): String {
            // The key joins a fixed prefix with the enum constant's name, so a constant named ABC
            // maps to "healthConnectToken_ABC"; renaming a constant changes its key, and a token
            // saved under the old name is no longer found.
            return "healthConnectToken_" + syncProcessType.name
        }

    }

}
