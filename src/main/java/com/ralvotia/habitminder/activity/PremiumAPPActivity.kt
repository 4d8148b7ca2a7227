/*
 * Shows the premium upgrade screen. It has a six-page auto-scrolling feature carousel with dot
 * indicators, three plan boxes (month, year, lifetime) and the Google Play Billing flow that
 * prices, buys, acknowledges and restores those plans. onCreate binds the views, swaps in a slower
 * pager scroller, builds the dots and then starts a background billing connection. Once connected,
 * the one-time and subscription product queries both feed fillProductArray, which fills in prices
 * and preselects the yearly plan after three products have arrived. Tapping a plan box selects it
 * through setupUIPurchase, which records purPlan and re-reads the stored purchase flags; tapping
 * the selected box again, or the continue bar, hands purPlan to InAppPurchaseHelper.buyNow.
 * Finished purchases come back through onPurchasesUpdated and are acknowledged, signature-checked,
 * stored through InAppPurchaseHelper and redrawn.
 */
package com.ralvotia.habitminder.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.adapter.ViewPagerAdapter
import com.ralvotia.habitminder.customui.view.CustomViewPager
import com.ralvotia.habitminder.customui.view.HMTextView
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.helper.InAppPurchaseHelper
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.FixedSpeedScroller
import com.ralvotia.habitminder.model.InAppPurchase.InAppPurchaseModel
import com.ralvotia.habitminder.model.InAppPurchase.PurchaseModel
import com.ralvotia.habitminder.upgradefragment.AddNotesFragment
import com.ralvotia.habitminder.upgradefragment.ICloudFragment
import com.ralvotia.habitminder.upgradefragment.InfiniteHabitFragment
import com.ralvotia.habitminder.upgradefragment.PasscodeLockFragment
import com.ralvotia.habitminder.upgradefragment.PremiumStatsFragment
import com.ralvotia.habitminder.upgradefragment.SkipFragment
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.util.PurchaseRestoreListener

import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.doAsync

class PremiumAPPActivity : BaseActivity(), View.OnClickListener, PurchasesUpdatedListener, PurchaseRestoreListener {

    /**
     * One indicator per carousel page, filled by addDots in page order so that selectDot can index
     * it directly by page position.
     */
    private var dots: MutableList<ImageView>? = null
    private var hmtv_close  : HMTextView? = null
    /**
     * Carousel pager. onCreate replaces its private scroller, and AutoScrollTimer advances it on a
     * schedule.
     */
    internal var mViewPager: CustomViewPager? = null

    private lateinit var ivMonth: AppCompatImageView
    private lateinit var ivYear: AppCompatImageView
    private lateinit var ivLifetime: AppCompatImageView
    private lateinit var tvMonth: AppCompatTextView
    private lateinit var tv_month_price: AppCompatTextView
    private lateinit var tvPurMonth: AppCompatTextView
    private lateinit var tvYear: AppCompatTextView
    private lateinit var tv_year_price: AppCompatTextView

    private lateinit var tvSYear: AppCompatTextView

    private lateinit var tvPurYear: AppCompatTextView
    private lateinit var tvSPurYear: AppCompatTextView

    private lateinit var tvLifetime: AppCompatTextView
    private lateinit var tvSLifetime: AppCompatTextView
    private lateinit var tv_lifetime: AppCompatTextView
    private lateinit var tvPurLifetime: AppCompatTextView
    private lateinit var tvContinueMsg: AppCompatTextView
    private lateinit var txt_continue: AppCompatTextView

    private lateinit var rlMonth: RelativeLayout
    private lateinit var rlYear: RelativeLayout
    private lateinit var rlLifetime: RelativeLayout
    private lateinit var rlContinue: RelativeLayout

    /**
     * Created by setupBillingClient on a background thread and null until then. buyClick and
     * handlePurchase unwrap it with !!, so they rely on setup having run first.
     */
    var billingClient: BillingClient? = null
    /**
     * Priced product models from both SKU queries, appended in arrival order. A new empty list
     * replaces it on each successful billing connection.
     */
    var inappProductlist = ArrayList<InAppPurchaseModel>()
    /**
     * Raw SkuDetails kept in step with inappProductlist. buyClick passes it to buyNow together
     * with purPlan.
     */
    var skutmpDetailslist = ArrayList<SkuDetails>()
    private var HMNext: HMTextView? = null
    /**
     * Drives the carousel. onDestroy cancels it so that its background thread stops posting page
     * changes.
     */
    private var autoScrollTimer: Timer? = null

    /**
     * Selected plan key, compared against InAppPurchaseHelper.month, year or lifetime. It is empty
     * until the first selection, and the box click handlers and buyClick both read it.
     */
    private lateinit var purPlan: String;

    /**
     * Set by setupUIPurchase from stored purchase state. isPurcahse is true when any plan is
     * owned, and the three per-plan flags tell changeViewOfBoxes which boxes to draw as purchased.
     */
    private var isPurcahse = false;
    private var isMPurcahsebool = false
    private var isYPurcahsebool = false
    private var isLPurcahsebool = false

    /**
     * Free trial period values taken from the month and year product details in setProductValue.
     * returnFreeTrialString turns them into the opening of the continue message. Both stay empty
     * until prices load.
     */
    var monthFreeTrialCode = ""
    var yearFreeTrialCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_inapp_preminum)

        // Phones are locked to portrait, while tablets keep free rotation. onConfigurationChanged
        // applies the same rule again.
        if(!Utility.isTablet(this)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        mViewPager = findViewById<CustomViewPager>(R.id.viewpager)

        mViewPager!!.setPagingEnabled(true)
        // setupViewPager also starts the auto-scroll timer, so the first automatic page change
        // happens 4 seconds after this call.
        setupViewPager(mViewPager!!)

        hmtv_close  = findViewById<HMTextView>(R.id.hmtv_close)
        hmtv_close!!.text =  getHMApplication().getIconCharByName(getString(R.string.icon_delete))

        // Replace the pager's scroller to slow down page transitions
        try {
            // Uses reflection on ViewPager's private mScroller field. Any of the three caught
            // failures is swallowed, and the pager then keeps its default scroller and default
            // page-change speed.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val context = mViewPager!!.context
            val scroller = FixedSpeedScroller(context )

            mScroller.set(mViewPager, scroller)
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }
        // Must run after mViewPager is assigned, because addDots only attaches its page listener
        // when the pager is non-null.
        addDots()


        rlMonth = findViewById(R.id.rl_month)
        rlYear = findViewById(R.id.rl_year)
        rlLifetime = findViewById(R.id.rl_lifetime)

        ivMonth = findViewById(R.id.iv_month)
        ivYear = findViewById(R.id.iv_year)
        ivLifetime = findViewById(R.id.iv_lifetime)

        tvMonth = findViewById(R.id.tv_month)
        tv_month_price = findViewById(R.id.tv_month_price)

        tvYear = findViewById(R.id.tv_year)
        tv_year_price = findViewById(R.id.tv_year_price)
        tvSYear = findViewById(R.id.tv_year_sub)

        tvLifetime = findViewById(R.id.tv_lifetime)
        tvSLifetime = findViewById(R.id.tv_lifetime_sub)
        tv_lifetime = findViewById(R.id.tv_lifetime)

        tvPurMonth = findViewById(R.id.pur_month)
        tvPurYear = findViewById(R.id.pur_year)
        tvSPurYear = findViewById(R.id.pur_dis_year)
        tvPurLifetime = findViewById(R.id.pur_lifetime)
        tvContinueMsg = findViewById(R.id.tv_continue_msg)
        txt_continue = findViewById(R.id.txt_continue)

        HMNext = findViewById(R.id.HMNext)
        rlContinue = findViewById(R.id.rl_continue)

        // No plan is selected until the user taps a box or the loaded prices make setProductValue
        // preselect the year plan.
        purPlan = ""

        // Returns at once; the billing connection and product loading continue on a background
        // thread.
        setUpInAppPurchase()


        // The first tap on an unselected box only selects it. A second tap on the box that is
        // already selected starts the purchase. The year and lifetime boxes follow the same
        // pattern.
        rlMonth.setOnClickListener {
            if (purPlan == InAppPurchaseHelper.month) {
                buyClick()

            } else {
                setupUIPurchase(InAppPurchaseHelper.month)
            }

        }

        rlYear.setOnClickListener {
            if (purPlan == InAppPurchaseHelper.year) {
                buyClick()
            } else {
                setupUIPurchase(InAppPurchaseHelper.year)
            }
        }

        rlLifetime.setOnClickListener {
            if (purPlan == InAppPurchaseHelper.lifetime) {
                buyClick()
            } else {
                setupUIPurchase(InAppPurchaseHelper.lifetime)
            }
        }

        // Buys whatever plan purPlan currently holds.
        rlContinue.setOnClickListener {
            buyClick()
        }

        // Restore asks the helper for purchase history, and its answer comes back through
        // onPurchaseRestore.
        findViewById<AppCompatTextView>(R.id.tv_restore).setOnClickListener {

            restorePurchase()
        }



        findViewById<HMTextView>(R.id.hmtv_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatTextView>(R.id.tv_terms).setOnClickListener {
            val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://tracker.example/terms.html"))
            startActivity(myIntent)
        }
        findViewById<AppCompatTextView>(R.id.tv_privacy). setOnClickListener {
            val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://tracker.example/privacy-policy.html"))
            startActivity(myIntent)
        }

        // Colours owned plans from the stored flags before any prices have loaded.
        updateView()



    }

    /**
     * Runs setupBillingClient on an Anko doAsync background thread. It is called at start-up and
     * again after a restore, and each call builds a new client and reloads the products.
     */
    fun setUpInAppPurchase() {

        doAsync {
            setupBillingClient()

        }
    }

    /**
     * Builds a client that pends purchases and uses this activity as its purchase listener, so
     * completed flows arrive in onPurchasesUpdated. Only an OK setup result starts product
     * loading. A failed setup or a disconnect leaves the lists untouched and is not retried here.
     */
    internal fun setupBillingClient() {

        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The lists are replaced rather than cleared, so a reconnection after a
                    // restore counts products from zero again.
                    inappProductlist = ArrayList<InAppPurchaseModel>()
                    skutmpDetailslist = ArrayList<SkuDetails>()
                    // Both queries are asynchronous and feed the same two lists, so their results
                    // can arrive in either order.
                    fetchInAppProduct(billingClient!!)
                    fetchSubScriptionProduct(billingClient!!)
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })

    }

    /**
     * Queries one-time products for the IDs supplied by getSupportedLanguages(). An error result
     * or an empty list adds nothing.
     */
    private fun fetchInAppProduct(billingClient: BillingClient) {
        if (billingClient!!.isReady) {


            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(getSupportedLanguages())
                    .setType(BillingClient.SkuType.INAPP)
                    .build()
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                // Process the result.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (!skuDetailsList.isNullOrEmpty()) {


                        for (skuDetails in skuDetailsList) {
                            fillProductArray(skuDetails)

                        }
                    }
                }

            }
        }

    }

    /**
     * Appends one product to both lists in step, then refreshes prices once at least three
     * products are held. With one one-time product and two subscriptions, the third arrival
     * triggers setProductValue. Any later arrival triggers it again, which re-applies prices and
     * reselects the year plan.
     */
    private fun fillProductArray(skuDetails: SkuDetails) {
        var pm = InAppPurchaseHelper.getInAppPurchaseModel(skuDetails)
        inappProductlist!!.add(pm)
        skutmpDetailslist!!.add(skuDetails)

        if (inappProductlist!!.size >= 3) {
            setProductValue()
        }

    }

    /**
     * Same as fetchInAppProduct, but for subscription products whose IDs come from
     * getThemeOptions().
     */
    private fun fetchSubScriptionProduct(billingClient: BillingClient) {

        if (billingClient!!.isReady) {

            var params = SkuDetailsParams.newBuilder()
                    .setSkusList(getThemeOptions())
                    .setType(BillingClient.SkuType.SUBS)
                    .build()

            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                // Process the result.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (!skuDetailsList.isNullOrEmpty()) {

                        for (skuDetails in skuDetailsList) {

                            fillProductArray(skuDetails)
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies each recognised product's price into its box and ignores IDs that match none of the
     * three SKUs. Month and year also record their trial period. It ends by selecting the year
     * plan, which overrides any selection the user made before prices arrived.
     */
    private fun setProductValue() {
        for (productModel in inappProductlist!!) {
            if (productModel.productId == InAppPurchaseHelper.Companion.skuMonth) {
                tvMonth.text = productModel.price

                monthFreeTrialCode = productModel.freeTrialPeriod

            } else if (productModel.productId == InAppPurchaseHelper.Companion.skuYear) {

                // tv_year is looked up again by ID as a HabitTextView; it is the same view that
                // tvYear holds.
                findViewById<HabitTextView>(R.id.tv_year).text = productModel.price
                yearFreeTrialCode = productModel.freeTrialPeriod

            } else if (productModel.productId == InAppPurchaseHelper.Companion.skuLifetime) {
                // The lifetime price goes into the sub-label tv_lifetime_sub, not into
                // tv_lifetime.
                findViewById<HabitTextView>(R.id.tv_lifetime_sub).text = productModel.price
            }
        }

        setupUIPurchase(InAppPurchaseHelper.year)
    }

    /**
     * If the stored flags mark the selected plan as active, shows a toast instead of buying.
     * Otherwise it starts the Play purchase flow for purPlan using the cached SkuDetails.
     */
    private fun buyClick() {
        if (InAppPurchaseHelper.isPurchaseActive(purPlan)) {
            Toast.makeText(getHMApplication(), resources.getString(R.string.str_subscription_message), Toast.LENGTH_SHORT).show()
        } else {
            InAppPurchaseHelper.buyNow(skutmpDetailslist, purPlan, billingClient!!, this)
        }
    }

    /**
     * Closes with a slide-down exit animation. The close icon also routes here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Hides all four purchased badges. Then, if any purchase is stored, it whitens the text of
     * each owned plan. Each isXActive call returns a string, and a plan counts as owned only when
     * that string equals its plan key exactly, with case.
     */
    private fun updateView() {


        tvPurMonth.visibility = View.GONE
        tvPurYear.visibility = View.GONE
        tvSPurYear.visibility = View.GONE
        tvPurLifetime.visibility = View.GONE

        if (InAppPurchaseHelper.isInAppPurchaseActive(HMApplication.getInstance())) {
            if (InAppPurchaseHelper.isLifeTimeActive(HMApplication.getInstance()).equals(InAppPurchaseHelper.Companion.lifetime, ignoreCase = false)) {
                tvLifetime?.setTextColor(resources.getColor(R.color.white))
                tvSLifetime?.setTextColor(resources.getColor(R.color.white))
            }

            if (InAppPurchaseHelper.isYearlySubActive(HMApplication.getInstance()).equals(InAppPurchaseHelper.Companion.year, ignoreCase = false)) {
                tvYear!!.setTextColor(resources.getColor(R.color.white))
                tv_year_price!!.setTextColor(resources.getColor(R.color.white))
            }

            if (InAppPurchaseHelper.isMonthlySubActive(HMApplication.getInstance()).equals(InAppPurchaseHelper.Companion.month, ignoreCase = false)) {
                tvMonth!!.setTextColor(resources.getColor(R.color.white))
                tv_month_price!!.setTextColor(resources.getColor(R.color.white))
            }
        }
    }


    /**
     * Animates both scale axes from startSize to endSize over 150 ms. When the sizes are equal, it
     * returns without creating an animator.
     */
    private fun viewScale(view: View, startSize: Float, endSize: Float) {
        if (startSize == endSize) {
            return  /* No animation needed. */
        }

        val anim = ValueAnimator.ofFloat(startSize, endSize).apply {
            duration = 150
        }

        anim.addUpdateListener { valueAnimator ->
            val scale = valueAnimator.animatedValue as Float
            view.scaleX = scale
            view.scaleY = scale
        }

        anim.start()
    }


    /**
     * Central selection step. It resets all boxes, records purchase as purPlan, recomputes the
     * ownership flags from stored state, then repaints the boxes and the continue bar. For
     * example, selecting month while only a yearly subscription is stored leaves isPurcahse and
     * isYPurcahsebool true and isMPurcahsebool false.
     */
    internal fun setupUIPurchase(purchase : String) {

        rlMonth.setBackgroundResource(R.drawable.premium_normal_bg)
        rlYear.setBackgroundResource(R.drawable.premium_normal_bg)
        rlLifetime.setBackgroundResource(R.drawable.premium_normal_bg)

        purPlan = purchase
        rlContinue.setBackgroundResource(R.drawable.premium_continue_bg)

        // All four flags are cleared first, so a plan no longer stored as active stops being drawn
        // as purchased.
        isPurcahse = false;
        isMPurcahsebool=false
        isYPurcahsebool=false
        isLPurcahsebool=false

        // These locals shadow the fields of the same names and hold the stored plan strings. The
        // fields are set through this. or by their distinct names below.
        val isLPurcahsebool = InAppPurchaseHelper.isLifeTimeActive(getHMApplication())
        val isYPurcahsebool = InAppPurchaseHelper.isYearlySubActive(getHMApplication())
        val isMPurcahse = InAppPurchaseHelper.isMonthlySubActive(getHMApplication())

        // The per-plan flags stay false unless the overall in-app purchase flag is stored as true.
        if (InAppPurchaseHelper.isInAppPurchaseActive(getHMApplication())) {

            if (isYPurcahsebool.equals(InAppPurchaseHelper.Companion.year, ignoreCase = false)) {
                isPurcahse = true;
                this.isYPurcahsebool = true
            }

            if (isMPurcahse.equals(InAppPurchaseHelper.Companion.month, ignoreCase = false)) {
                isPurcahse = true;
                isMPurcahsebool = true
            }

            if (isLPurcahsebool.equals(InAppPurchaseHelper.Companion.lifetime, ignoreCase = false)) {
                isPurcahse = true;
                this.isLPurcahsebool = true
            }
        }
        // changeViewOfBoxes must run after purPlan and the flags are set, because it reads both.
        // setContinueButton then reads purPlan again.
        changeViewOfBoxes()
        setContinueButton(purPlan)
    }

    /**
     * Shows the purchased state when the selected plan itself is owned. Otherwise it builds the
     * call to action. For example, with month selected and a price text of 2.99, the message is
     * the formatted trial text, a space, 2.99 and the per-month suffix string.
     */
    private fun setContinueButton(selected: String) {
        if ((selected == InAppPurchaseHelper.year
                        && InAppPurchaseHelper.isYearlySubActive(getHMApplication()) == InAppPurchaseHelper.year)
                || (selected == InAppPurchaseHelper.month
                        && InAppPurchaseHelper.isMonthlySubActive(getHMApplication()) == InAppPurchaseHelper.month)
                || (selected == InAppPurchaseHelper.lifetime
                        && InAppPurchaseHelper.isLifeTimeActive(getHMApplication()) == InAppPurchaseHelper.lifetime)

        ) {
            tvContinueMsg.visibility = View.GONE
            txt_continue.text = resources.getString(R.string.purchased)
            rlContinue.setBackgroundResource(R.drawable.continue_purchashed_layout)
        } else {
            tvContinueMsg.visibility = View.VISIBLE
            rlContinue.setBackgroundResource(R.drawable.premium_continue_bg)
            // These branches test purPlan, which setupUIPurchase has just set to the same value as
            // selected.
            if (purPlan == InAppPurchaseHelper.month) {
                txt_continue.text = resources.getString(R.string.str_startplan)
                tvContinueMsg.text = InAppPurchaseHelper.returnFreeTrialString(monthFreeTrialCode)+" "+tvMonth.text+resources.getString(R.string.str_slash_m)
            } else if (purPlan == InAppPurchaseHelper.year) {
                txt_continue.text = resources.getString(R.string.str_startplan)
                tvContinueMsg.text = InAppPurchaseHelper.returnFreeTrialString(yearFreeTrialCode)+" "+ findViewById<HabitTextView>(R.id.tv_year).text +resources.getString(R.string.str_slash_y)
            } else if (purPlan == InAppPurchaseHelper.lifetime) {
                // Lifetime has no trial or billing period, so the message line is hidden and only
                // the purchase label remains.
                tvContinueMsg.visibility = View.GONE
                txt_continue.text = resources.getString(R.string.str_purchase)
            }
        }
    }

    /**
     * Highlights the selected box, then applies purchased styling on top. An owned box gets white
     * text and the selected-purchased drawable when it is selected, or the plain purchased
     * drawable otherwise. Purchased styling runs last, so it wins over the active highlight. This
     * method only ever sets text colours to white and never resets them.
     */
    fun changeViewOfBoxes() {
        if (purPlan == InAppPurchaseHelper.month) {

            rlMonth.setBackgroundResource(R.drawable.premium_active_bg)
            rlLifetime.setBackgroundResource(R.drawable.premium_normal_bg)
            rlYear.setBackgroundResource(R.drawable.premium_normal_bg)
        } else if (purPlan == InAppPurchaseHelper.year) {

            rlYear.setBackgroundResource(R.drawable.premium_active_bg)
            rlMonth.setBackgroundResource(R.drawable.premium_normal_bg)
            rlLifetime.setBackgroundResource(R.drawable.premium_normal_bg)
        } else if (purPlan == InAppPurchaseHelper.lifetime) {

            rlLifetime.setBackgroundResource(R.drawable.premium_active_bg)

            rlMonth.setBackgroundResource(R.drawable.premium_normal_bg)
            rlYear.setBackgroundResource(R.drawable.premium_normal_bg)
        }

        if (isLPurcahsebool) {
            tv_lifetime?.setTextColor(resources.getColor(R.color.white))
            findViewById<HabitTextView>(R.id.tv_lifetime_sub).setTextColor(resources.getColor(R.color.white))
            if(purPlan == InAppPurchaseHelper.lifetime){
                rlLifetime.setBackgroundResource(R.drawable.purchased_selection_rounded_drawable)
            }else{
                rlLifetime.setBackgroundResource(R.drawable.purchashed_rounded_drawable)
            }
        }


        if (isMPurcahsebool) {
            tv_month_price?.setTextColor(resources.getColor(R.color.white))
            tvMonth.setTextColor(resources.getColor(R.color.white))
            if(purPlan == InAppPurchaseHelper.month){
                rlMonth.setBackgroundResource(R.drawable.purchased_selection_rounded_drawable)
            }else{
                rlMonth.setBackgroundResource(R.drawable.purchashed_rounded_drawable)
            }
        }

        if (isYPurcahsebool) {
            tv_year_price?.setTextColor(resources.getColor(R.color.white))
            findViewById<HabitTextView>(R.id.tv_year).setTextColor(resources.getColor(R.color.white))
            if(purPlan == InAppPurchaseHelper.year){
                rlYear.setBackgroundResource(R.drawable.purchased_selection_rounded_drawable)
            }else{
                rlYear.setBackgroundResource(R.drawable.purchashed_rounded_drawable)
            }
        }


    }

    /**
     * Adds six feature pages, matching the six dots and the wrap bound in AutoScrollTimer. The
     * timer fires first after 4000 ms and then every 6000 ms on its own thread.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(InfiniteHabitFragment())
        adapter.addFragment(PasscodeLockFragment())
        adapter.addFragment(AddNotesFragment())
        adapter.addFragment(SkipFragment())
        adapter.addFragment(ICloudFragment())
        adapter.addFragment(PremiumStatsFragment())
        viewPager.setAdapter(adapter)
        autoScrollTimer = Timer().apply { scheduleAtFixedRate(AutoScrollTimer(), 4000, 6000) }
    }

    /**
     * Re-applies the phone portrait lock whenever the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if(!Utility.isTablet(this)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    /**
     * Runs on the Timer thread and posts the page change to the UI thread. From page p it moves to
     * p+1. From the last page, 5, the next id 6 exceeds 5, becomes -1, and setSelection(0) scrolls
     * back to the first page.
     */
    inner class AutoScrollTimer : TimerTask() {
        override fun run() {
            runOnUiThread(Runnable {
                var viewId: Int = mViewPager!!.currentItem.plus(1)
                if (viewId > 5) {
                    viewId = -1;
                }
                // Slide to next item or scroll back to first item
                setSelection(viewId + 1)
            })
        }
    }

    /**
     * Smooth-scrolls to pos. Through the page listener set in addDots, this also moves the
     * highlighted dot.
     */
    fun setSelection(pos: Int) {
        mViewPager!!.setCurrentItem(pos, true)
    }

    /**
     * Passes this activity both as context and as the restore listener, so the result arrives in
     * onPurchaseRestore.
     */
    private fun restorePurchase() {
        InAppPurchaseHelper.getPurchaseHistory(this, this)
    }

    /**
     * Left empty because every click is handled by the lambdas set in onCreate.
     */
    override fun onClick(p0: View?) {
    }

    /**
     * Stops the auto-scroll timer before teardown, so it does not keep posting page changes to a
     * destroyed activity.
     */
    override fun onDestroy() {
        autoScrollTimer?.cancel()
        autoScrollTimer = null
        super.onDestroy()
    }

    /**
     * Short toast shown on purchase failures.
     */
    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Creates six unselected dots with 8-pixel side margins, one per carousel page. It then
     * highlights the matching dot whenever the pager reports a selected page. No dot is
     * highlighted before the first page change.
     */
    private fun addDots() {
        dots = java.util.ArrayList()
        val dotsLayout = findViewById<View>(R.id.dots) as LinearLayout
        for (i in 0..5) {
            val dot = ImageView(this)
            dot.setImageDrawable(resources.getDrawable(R.drawable.unselected_dot))
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(8, 0, 8, 0)
            dotsLayout.addView(dot, params)
            if (dots != null) {
                dots!!.add(dot)
            }
        }
        if (mViewPager != null) {
            mViewPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    selectDot(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }
    }

    /**
     * Sets the selected drawable on dot idx and the unselected drawable on the other five. An idx
     * outside 0..5 leaves all six unselected.
     */
    fun selectDot(idx: Int) {
        val res = resources
        for (i in 0..5) {
            val drawable = res.getDrawable(if (i == idx) R.drawable.selected_dot else R.drawable.unselected_dot)

            if (dots != null) {
                val dot = dots!!.get(i)
                if (dot != null) {
                    dot.setImageDrawable(drawable)
                }
            }
        }
    }

    /**
     * Result of a Play purchase flow. OK with a list handles each purchase. A user cancel shows
     * nothing. Every other result shows the failure toast, including OK with a null list.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
            // Handle any other error codes.
            showToast(resources.getString(R.string.in_purchase_failed))
        }
    }

    /**
     * Processes only the PURCHASED state; pending and other states are ignored here. The purchase
     * is acknowledged first, and the signature check and stored entitlement happen only after an
     * OK acknowledgement.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.

            val ackPurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
            billingClient!!.acknowledgePurchase(ackPurchaseParams) {
                if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Acknowledged: verify the signature and store the purchased plan.

                    val purchaseModel = PurchaseModel(purPlan, purchase.originalJson, purchase.signature)

                    // A failed signature check stores nothing, even though the purchase has
                    // already been acknowledged.
                    val isValidate = InAppPurchaseHelper.verifyValidPurchaseSignature(purchaseModel.originalJson, purchaseModel.signature)
                    if (!isValidate) {
                        showToast(resources.getString(R.string.in_purchase_failed))
                    } else {
                        InAppPurchaseHelper.setIsInAppPurchase(getHMApplication(), true)
                        // Storing month clears the stored yearly flag and storing year clears the
                        // monthly one, so at most one subscription is stored. Lifetime is stored
                        // without touching either of them.
                        if (purchaseModel.productId == InAppPurchaseHelper.skuMonth) {
                            InAppPurchaseHelper.setMonthlySub(getHMApplication(), InAppPurchaseHelper.month)
                            InAppPurchaseHelper.setYearlySub(getHMApplication(), "")
                        } else if (purchaseModel.productId == InAppPurchaseHelper.skuYear) {
                            InAppPurchaseHelper.setYearlySub(getHMApplication(), InAppPurchaseHelper.year)
                            InAppPurchaseHelper.setMonthlySub(getHMApplication(), "")
                        } else if (purchaseModel.productId == InAppPurchaseHelper.skuLifetime) {
                            InAppPurchaseHelper.setLifetime(getHMApplication(), InAppPurchaseHelper.lifetime)
                        }
                        // Repaints for the current selection so that the bought box now shows as
                        // purchased.
                        setupUIPurchase(purPlan)
                    }
                }
            }
        }
    }

    /**
     * Ignores isPurchase and always reconnects billing. This reloads the products and, through
     * setProductValue, reselects the year plan and refreshes the purchased styling from the stored
     * flags.
     */
    override fun onPurchaseRestore(isPurchase: Boolean) {
        setUpInAppPurchase()
    }
}
