/*
 * Stores and checks in-app purchase state for the app, and turns Play Billing data into that
 * state. buyNow picks the SkuDetails that matches a plan name and starts the billing flow.
 * getPurchaseHistory queries owned subscriptions and one-time products into the two shared
 * companion lists. setinAppPurchaseData then keeps only purchased, signature-checked entries and
 * writes a purchased flag plus month, year and lifetime strings to HMApplication.sharedPref.
 * isPurchaseActive and the other getters read those preference values back.
 */
package com.ralvotia.habitminder.helper

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.ralvotia.habitminder.activity.BaseActivity
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.model.InAppPurchase.InAppPurchaseModel
import com.ralvotia.habitminder.model.InAppPurchase.PurchaseModel
import com.ralvotia.habitminder.model.InAppPurchase.Security
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.util.PurchaseRestoreListener
import java.io.IOException
import org.json.JSONObject

/**
 * Every member sits in the companion object, so callers use the class without creating an
 * instance, and all of them share its state.
 */
class InAppPurchaseHelper {

    /**
     * The plan names month, year and lifetime serve three roles: arguments to buyNow and
     * isPurchaseActive, values stored by the setters, and (as literals) the preference keys.
     */
    companion object {
        var month = "month"
        var year = "year"
        var lifetime = "lifetime"
        var skuMonth = "habitminder.monthly"
        var skuYear = "habitminder.yearly"
        var skuLifetime = "habitminder.onetime"
        /**
         * getPurchaseHistory fills these two lists and setinAppPurchaseData reads them, so the
         * lists must be filled before that method runs.
         */
        val subpurchaselist = ArrayList<Purchase>()
        val inApppurchaselist = ArrayList<Purchase>()

        /**
         * Maps a billing period code (for example "P3D") to trial text. P7D and P1W give the same
         * wording, and any other code gives an empty string.
         */
        fun returnFreeTrialString(code: String): String {
           return when (code) {
                "P7D" -> "Get 1 Week Free Trial, then"
                "P1W" -> "Get 1 Week Free Trial, then"
                "P3D" -> "Get 3 Days Free Trial, then"
                "P999D" -> "Get 999 Days Free Trial, then"
                else -> ""
            }
        }
        /**
         * optString returns an empty string for a missing key. getLong throws a JSONException if
         * price_amount_micros is absent, so that field is the only required one.
         */
        fun getInAppPurchaseModel(skuDetails: SkuDetails):InAppPurchaseModel {
            val skuData: InAppPurchaseModel = InAppPurchaseModel()
            val subjsonObject = JSONObject(skuDetails.originalJson)
            skuData.title = subjsonObject.optString("title")
            skuData.description = subjsonObject.optString("description")
            skuData.price_amount_micros = subjsonObject.getLong("price_amount_micros").toString()
            skuData.price = subjsonObject.optString("price")
            skuData.productId = subjsonObject.optString("productId")
            skuData.skuDetailsToken = subjsonObject.optString("skuDetailsToken")
            skuData.type = subjsonObject.optString("type")
            skuData.subscriptionPeriod = subjsonObject.optString("subscriptionPeriod")
            skuData.freeTrialPeriod = subjsonObject.optString("freeTrialPeriod")
            return skuData
        }

        /**
         * Resets all stored purchase state. This runs when a restore finds no verified purchase.
         */
        fun setSubscriptionDataFalse(appData: HMApplication) {
            setIsInAppPurchase(appData, false)
            setYearlySub(appData, "")
            setMonthlySub(appData, "")
            setLifetime(appData, "")
        }

        /**
         * The comparison between two string literals is never equal, so the result always comes
         * from the stored is_app_purchased flag, which defaults to false.
         */
        fun isInAppPurchaseActive(application: HMApplication): Boolean {
            return if ("false" == "true") {
                true
            } else {
                application.sharedPref.getBoolean("is_app_purchased", false)
            }
        }

        fun isPremiumFeatureUnLock(application: HMApplication): Boolean {
            return isInAppPurchaseActive(application)
        }

        
        /**
         * The other setters below write their keys in the same way.
         */
        fun setIsInAppPurchase(application: HMApplication, isActive: Boolean) {
            val editor = application.sharedPref.edit()
            editor.putBoolean("is_app_purchased", isActive)
            editor.apply()
            editor.commit()
        }

        fun isLifeTimeActive(application: HMApplication): String? {
            return application.sharedPref.getString("lifetime", "")
        }

        fun isYearlySubActive(application: HMApplication): String? {
            return application.sharedPref.getString("year", "")
        }

        fun isMonthlySubActive(application: HMApplication): String? {
            return application.sharedPref.getString("month", "")
        }

        fun setLifetime(application: HMApplication, app_purchased: String) {
            val editor = application.sharedPref.edit()
            editor.putString("lifetime", app_purchased)
            editor.apply()
            editor.commit()
        }

        fun setMonthlySub(application: HMApplication, app_purchased: String) {
            val editor = application.sharedPref.edit()
            editor.putString("month", app_purchased)
            editor.apply()
            editor.commit()
        }

        fun setYearlySub(application: HMApplication, app_purchased: String) {
            val editor = application.sharedPref.edit()
            editor.putString("year", app_purchased)
            editor.apply()
            editor.commit()
        }

        /**
         * Gives false unless the purchased flag is set. For a lifetime plan it is enough that the
         * stored lifetime string is non-empty. For any other plan, either subscription counts:
         * asking about "month" while only "year" is stored still gives true.
         */
        fun isPurchaseActive(purPlan: String): Boolean {
            var isPurchasePlanActive = false
            val application = HMApplication.instance
            if (isInAppPurchaseActive(application)) {
                if (purPlan == lifetime) {
                    if (isLifeTimeActive(application)!!.isNotEmpty()) {
                        isPurchasePlanActive = true
                    }
                } else {
                    if (isMonthlySubActive(application)!! == month || isYearlySubActive(application)!! == year) {
                        isPurchasePlanActive = true
                    }
                }
            }
            return isPurchasePlanActive
        }

        /**
         * Nothing happens if the list is empty, the plan name is unknown, or no SkuDetails has the
         * matching product ID. For example, purPlan "year" launches the flow for
         * habitminder.yearly.
         */
        fun buyNow(skutmpDetailslist: ArrayList<SkuDetails>, purPlan: String, billingClient: BillingClient,activity: BaseActivity) {
            if (skutmpDetailslist.size > 0) {
                var skuDetails: SkuDetails? = null
                if (purPlan == this.month) {
                    skuDetails = skutmpDetailslist.firstOrNull { it.sku == skuMonth }
                } else if (purPlan == this.year) {
                    skuDetails = skutmpDetailslist.firstOrNull { it.sku == skuYear }
                } else if (purPlan == this.lifetime) {
                    skuDetails = skutmpDetailslist.firstOrNull { it.sku == skuLifetime }
                }
                if (skuDetails != null) {
                    lunchBillingFlow(skuDetails,billingClient,activity)
                }
            }
        }


        /**
         * The billing flow result is not recorded here. Stored state is only updated by the
         * restore path through setinAppPurchaseData.
         */
        private fun lunchBillingFlow(skuDetails: SkuDetails,client: BillingClient,activity: BaseActivity) {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            val responseCode = client.launchBillingFlow(activity, billingFlowParams).responseCode
        }

        // Base64-encoded licence key used to verify purchase signatures.
        var base64LicenceKey = "YOUR_BASE64_LICENCE_KEY"

        /**
         * Delegates to Security.verifyPurchase with the companion key. An IOException is logged
         * and treated as a failed check, while other exceptions propagate to the caller.
         */
        fun verifyValidPurchaseSignature(signedData: String, signature: String): Boolean {
            var isval = false
            try {
                isval = Security.verifyPurchase(base64LicenceKey, signedData, signature)
            } catch (e: IOException) {
                Log.e("HabitMinder", "Got an exception trying to validate a purchase: $e")
                isval = false
                return isval;
            }

            return isval
        }

        /**
         * Pending or other non-PURCHASED states are rejected before the signature is checked.
         */
        private fun isVerifiedPurchase(purchase: Purchase): Boolean {
            return purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    verifyValidPurchaseSignature(purchase.originalJson, purchase.signature)
        }

        /**
         * Both lists are cleared first so results from an earlier run do not carry over. Without a
         * network connection, or if setup does not return OK, the listener is never called.
         */
        fun getPurchaseHistory(activity: Activity, listener: PurchaseRestoreListener) {
            subpurchaselist.clear()
            inApppurchaselist.clear()
            var isSubQueryPurchaseReturnRequest = false
            var isInAppQueryPurchaseReturnRequest = false
            val application = HMApplication.instance
            if (Utility.isNetworkConnected(application)) {
                // The purchase-update callback is empty because this client is only used to query
                // purchases the user already owns.
                val mSubsGoogleBillingClient =
                    BillingClient.newBuilder(activity)
                        .enablePendingPurchases().setListener { billingResult, purchases ->
                        }.build()
                mSubsGoogleBillingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingServiceDisconnected() {

                    }

                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (mSubsGoogleBillingClient.isReady) {
                                // The INAPP query starts inside the SUBS callback. Both results
                                // are therefore handled together in the inner callback.
                                mSubsGoogleBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { subobj, subPurchasesList ->
                                mSubsGoogleBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { inappobj, inappPurchasesList ->
                                if (subobj.responseCode == BillingClient.BillingResponseCode.OK) {
                                    // A non-OK response or a null list still marks that query as
                                    // answered. A failed query thus counts as having no purchases
                                    // rather than stopping the restore.
                                    if (subPurchasesList != null) {
                                        subpurchaselist.addAll(subPurchasesList)
                                        isSubQueryPurchaseReturnRequest = true
                                    }else{
                                        isSubQueryPurchaseReturnRequest = true
                                    }
                                } else {
                                    isSubQueryPurchaseReturnRequest = true
                                }
                                if (inappobj.responseCode == BillingClient.BillingResponseCode.OK) {
                                    if (inappPurchasesList != null) {
                                        inApppurchaselist.addAll(inappPurchasesList)
                                        isInAppQueryPurchaseReturnRequest= true
                                    }else{
                                        isInAppQueryPurchaseReturnRequest = true
                                    }
                                } else {
                                    isInAppQueryPurchaseReturnRequest = true
                                }

                                // Both flags are set on every path above, so this reaches
                                // setinAppPurchaseData once per completed pair of queries.
                                if(isSubQueryPurchaseReturnRequest && isInAppQueryPurchaseReturnRequest){
                                    setinAppPurchaseData(listener)
                                }
                                }
                                }
                            }
                        }
                    }


                })
            }

        }

        /**
         * Only verified purchases count. If there are none, all state is reset and the listener
         * gets false. Otherwise the purchased flag is set and the listener gets true.
         */
        fun setinAppPurchaseData(listener: PurchaseRestoreListener) {
            val application = HMApplication.instance
            val verifiedSubPurchases = subpurchaselist.filter { isVerifiedPurchase(it) }
            val verifiedInAppPurchases = inApppurchaselist.filter { isVerifiedPurchase(it) }
            if(verifiedSubPurchases.size>0 || verifiedInAppPurchases.size>0) {
                setIsInAppPurchase(application,true)
                if (verifiedSubPurchases.size > 0) {
                    // Each verified subscription overwrites both subscription keys, so the last
                    // entry wins. With [monthly, yearly], "year" ends up stored and the month key
                    // is cleared. An unrecognised product ID clears both.
                    verifiedSubPurchases.forEach {
                        // The product ID is read from the purchase JSON through PurchaseModel
                        // rather than from the Purchase object.
                        val purchaseinfo =
                            PurchaseModel(
                                BillingClient.SkuType.SUBS,
                                it.originalJson,
                                it.signature
                            )
                        if (purchaseinfo.productId == skuMonth) {
                            setIsInAppPurchase(application,true)
                            setMonthlySub(application, month)
                            setYearlySub(application,"")
                        } else if (purchaseinfo.productId == skuYear) {
                            setIsInAppPurchase(application,true)
                            setMonthlySub(application,"")
                            setYearlySub(application,year)
                        } else {
                            setMonthlySub(application,"")
                            setYearlySub(application,"")
                        }
                    }

                }else {
                    setMonthlySub(application,"")
                    setYearlySub(application,"")
                }
                if (verifiedInAppPurchases.size > 0) {
                    // The same last-entry-wins rule applies here. If a verified
                    // habitminder.onetime purchase is followed by another verified INAPP product,
                    // the lifetime value ends up cleared.
                    verifiedInAppPurchases.forEach {
                        val purchaseinfo =
                            PurchaseModel(
                                BillingClient.SkuType.INAPP,
                                it.originalJson,
                                it.signature
                            )
                        if (purchaseinfo.productId == skuLifetime) {
                            setLifetime(application,lifetime)
                        } else {
                            setLifetime(application,"")
                        }
                    }
                }else{
                    setLifetime(application,"")

                }
                // This runs after all preference writes, so a listener that reads the stored state
                // sees the updated values.
                listener.onPurchaseRestore(true)

                } else{
                    setSubscriptionDataFalse(application)
                    listener.onPurchaseRestore(false)
            }
        }

    }
}
