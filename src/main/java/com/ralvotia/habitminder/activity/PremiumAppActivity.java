/*
 * Shows the premium upgrade screen: a feature pager that slides by itself, three plan cards
 * (monthly, yearly, lifetime), and a continue button priced from Google Play Billing product
 * details. onCreate binds the views, builds the pager and its dots, and starts the billing
 * connection. Once setup succeeds, the in-app and subscription detail queries feed addSkuDetails,
 * which calls updatePrices once at least three products have arrived, and that call selects the
 * yearly plan. selectPlan rereads the stored purchase state from PurchaseUtils, then
 * applyPlanHighlights and updateContinueButton redraw the cards and the button from selectedPlan
 * and the purchase flags. Purchases come back through onPurchasesUpdated and are acknowledged and
 * checked with verifyPurchase. They are then stored, and the current plan is selected again to
 * refresh the screen.
 */
package com.ralvotia.habitminder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.customui.view.CustomViewPager;
import com.ralvotia.habitminder.customui.view.HMTextView;
import com.ralvotia.habitminder.customui.view.HabitTextView;
import com.ralvotia.habitminder.helper.viewhelper.FixedSpeedScroller;
import com.ralvotia.habitminder.model.Features;
import com.ralvotia.habitminder.model.InAppPurchase.InAppPurchaseModel;
import com.ralvotia.habitminder.model.InAppPurchase.PurchaseModel;
import com.ralvotia.habitminder.util.HMApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import adapter.FeaturesPagerAdapter;

import billing.PurchaseUtils;

import listeners.InAppPurchaseListener;

import utils.AppUtils;

import xc.f_2;

/**
 * Registers itself as the PurchasesUpdatedListener of every BillingClient it builds, so purchase
 * results reach onPurchasesUpdated; the View.OnClickListener method is empty and the cards use
 * their own lambdas.
 */
public final class PremiumAppActivity extends BaseActivity implements PurchasesUpdatedListener, View.OnClickListener, InAppPurchaseListener {
    private HMTextView tvNext;
    private HMTextView tvClose;
    private BillingClient billingClient;
    private HMApplication app5;
    private List<ImageView> dotViews;
    /**
     * These four flags are recomputed from stored purchase state on every selectPlan call and read
     * by applyPlanHighlights; they are never set anywhere else.
     */
    private boolean hasAnyPurchase;
    private boolean hasMonthPurchase;
    private boolean hasYearPurchase;
    private boolean hasLifetimePurchase;
    private CustomViewPager viewPager;
    private RelativeLayout yearLayout;
    private RelativeLayout monthLayout;
    private RelativeLayout lifetimeLayout;
    private AppCompatImageView monthIcon;
    private AppCompatImageView yearIcon;
    private AppCompatImageView lifetimeIcon;
    /**
     * Holds one of the three plan strings from PurchaseUtils. It is empty from onCreate until
     * updatePrices selects the yearly plan, and while it is empty no card matches it.
     */
    private String selectedPlan;
    private AppCompatTextView monthLabel;
    private AppCompatTextView monthPrice;
    private AppCompatTextView yearLabel;
    private AppCompatTextView yearPrice;
    private AppCompatTextView lifetimeLabel;
    private AppCompatTextView yearSub;
    private AppCompatTextView lifetimeSub;
    private AppCompatTextView lifetimeTitle;
    private AppCompatTextView purMonth;
    private AppCompatTextView purYear;
    private AppCompatTextView purDisYear;
    private AppCompatTextView purLifetime;
    private AppCompatTextView continueMsg;
    private AppCompatTextView continueText;
    private RelativeLayout continueLayout;
    /**
     * Filled lazily by findCachedViewById, which keeps one entry per resource id.
     */
    public Map<Integer, View> viewCache;
    /**
     * Both lists are cleared on each successful billing setup and grow together in addSkuDetails;
     * skuDetailsList is what launchPurchase chooses from.
     */
    private ArrayList<InAppPurchaseModel> inAppModels = new ArrayList<>();
    private ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Free trial period strings copied from the product details by updatePrices. They stay empty
     * until then and are turned into text by getTrialText.
     */
    private String monthTrial;
    private String yearTrial;
    private ArrayList<Features> featureList;
    /**
     * Cancelled either on the first drag of the pager or in onDestroy; calling cancel twice on a
     * Timer does no harm.
     */
    private Timer autoSlideTimer;

    public PremiumAppActivity() {
        super();
        this.viewCache = new LinkedHashMap<>();
        this.monthTrial = "";
        this.yearTrial = "";
        this.featureList = new ArrayList<>();
    }

    /**
     * Ignores the success flag and opens a fresh connection, which replaces billingClient with a
     * new instance.
     */
    @Override
    public void onBillingConnected(boolean success) {
        this.initBilling();
    }

    public final void initBilling() {
        this.startBillingConnection();
    }

    public final BillingClient getBillingClient() {
        return this.billingClient;
    }

    public final void setInAppModels(ArrayList<InAppPurchaseModel> list) {
        this.inAppModels = list;
    }

    public final void setSkuDetailsList(ArrayList<SkuDetails> list) {
        this.skuDetailsList = list;
    }

    /**
     * Looks in the cache first and falls back to findViewById. Only views that are found get
     * stored, so an id with no view is looked up again on every call and the method returns null.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_inapp_preminum);
        if (!AppUtils.Companion.isTablet(this)) {
            // Only phones are locked, and tablets may rotate.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // app5 must be set before setupViewPager below, because that method passes it to Features
        // to build the page list.
        this.app5 = HMApplication.Companion.getInstance();
        // The pager has to be bound before setupViewPager runs, since that method sets its adapter
        // and touch listener.
        this.viewPager = (CustomViewPager) this.findViewById(R.id.viewpager);
        this.tvClose = (HMTextView) this.findViewById(R.id.hmtv_close);
        HMApplication application = this.getHMApplication();
        String iconName = this.getString(R.string.icon_delete);
        this.tvClose.setText(application.getIconCharByName(iconName));
        this.setupViewPager();
        this.monthLayout = (RelativeLayout) this.findViewById(R.id.rl_month);
        this.yearLayout = (RelativeLayout) this.findViewById(R.id.rl_year);
        this.lifetimeLayout = (RelativeLayout) this.findViewById(R.id.rl_lifetime);
        this.monthIcon = (AppCompatImageView) this.findViewById(R.id.iv_month);
        this.yearIcon = (AppCompatImageView) this.findViewById(R.id.iv_year);
        this.lifetimeIcon = (AppCompatImageView) this.findViewById(R.id.iv_lifetime);
        this.monthLabel = (AppCompatTextView) this.findViewById(R.id.tv_month);
        this.monthPrice = (AppCompatTextView) this.findViewById(R.id.tv_month_price);
        this.yearLabel = (AppCompatTextView) this.findViewById(R.id.tv_year);
        this.yearPrice = (AppCompatTextView) this.findViewById(R.id.tv_year_price);
        this.yearSub = (AppCompatTextView) this.findViewById(R.id.tv_year_sub);
        this.lifetimeLabel = (AppCompatTextView) this.findViewById(R.id.tv_lifetime);
        this.lifetimeSub = (AppCompatTextView) this.findViewById(R.id.tv_lifetime_sub);
        this.lifetimeTitle = (AppCompatTextView) this.findViewById(R.id.tv_lifetime);
        this.purMonth = (AppCompatTextView) this.findViewById(R.id.pur_month);
        this.purYear = (AppCompatTextView) this.findViewById(R.id.pur_year);
        this.purDisYear = (AppCompatTextView) this.findViewById(R.id.pur_dis_year);
        this.purLifetime = (AppCompatTextView) this.findViewById(R.id.pur_lifetime);
        this.continueMsg = (AppCompatTextView) this.findViewById(R.id.tv_continue_msg);
        this.continueText = (AppCompatTextView) this.findViewById(R.id.txt_continue);
        this.tvNext = (HMTextView) this.findViewById(R.id.HMNext);
        this.continueLayout = (RelativeLayout) this.findViewById(R.id.rl_continue);
        // Starting empty means no card is highlighted and the continue text is untouched until
        // prices load and the yearly plan is selected.
        this.selectedPlan = "";
        // The connection is asynchronous, so prices and the default selection arrive later through
        // the query callbacks, not during onCreate.
        this.initBilling();

        // Tapping the already selected plan buys it, otherwise it becomes the selection
        this.monthLayout.setOnClickListener(it -> {
            hapticPerform(it);
            if (Objects.equals(selectedPlan, PurchaseUtils.Companion.getMonthlyPlan())) {
                purchaseSelectedPlan();
            } else {
                selectPlan(PurchaseUtils.Companion.getMonthlyPlan());
            }
        });
        this.yearLayout.setOnClickListener(it -> {
            hapticPerform(it);
            if (Objects.equals(selectedPlan, PurchaseUtils.Companion.getYearlyPlan())) {
                purchaseSelectedPlan();
            } else {
                selectPlan(PurchaseUtils.Companion.getYearlyPlan());
            }
        });
        this.lifetimeLayout.setOnClickListener(it -> {
            hapticPerform(it);
            if (Objects.equals(selectedPlan, PurchaseUtils.Companion.getLifetimePlan())) {
                purchaseSelectedPlan();
            } else {
                selectPlan(PurchaseUtils.Companion.getLifetimePlan());
            }
        });
        // Buys whatever is selected at this moment, with no check that the prices have loaded.
        this.continueLayout.setOnClickListener(it -> {
            hapticPerform(it);
            purchaseSelectedPlan();
        });
        ((AppCompatTextView) this.findViewById(R.id.tv_restore)).setOnClickListener(it -> {
            hapticPerform(it);
            restorePurchases();
        });
        ((HMTextView) this.findViewById(R.id.hmtv_close)).setOnClickListener(it -> {
            hapticPerform(it);
            onBackPressed();
        });
        ((AppCompatTextView) this.findViewById(R.id.tv_terms)).setOnClickListener(it -> {
            hapticPerform(it);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://app.example/terms.html"));
            startActivity(intent);
        });
        ((AppCompatTextView) this.findViewById(R.id.tv_privacy)).setOnClickListener(it -> {
            hapticPerform(it);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://app.example/privacy-policy.html"));
            startActivity(intent);
        });
        // Colours the labels of stored purchases white at once, before any billing data arrives.
        this.updatePurchasedState();
    }

    /**
     * Works in two passes. The first pass gives the selected card the active background and the
     * other two the normal one; if selectedPlan matches no plan, the backgrounds are left as they
     * were. The second pass then overrides every purchased card with a purchased drawable, using
     * the selection variant when that card is also selected. For example, with yearly selected and
     * monthly purchased, the year card gets premium_active_bg, the month card gets
     * purchashed_rounded_drawable, and the lifetime card gets premium_normal_bg.
     */
    public final void applyPlanHighlights() {
        PurchaseUtils.Companion purchaseUtils = PurchaseUtils.Companion;
        if (this.selectedPlan.equals(purchaseUtils.getMonthlyPlan())) {
            this.monthLayout.setBackgroundResource(R.drawable.premium_active_bg);
            this.lifetimeLayout.setBackgroundResource(R.drawable.premium_normal_bg);
            this.yearLayout.setBackgroundResource(R.drawable.premium_normal_bg);
        } else if (this.selectedPlan.equals(purchaseUtils.getYearlyPlan())) {
            this.yearLayout.setBackgroundResource(R.drawable.premium_active_bg);
            this.monthLayout.setBackgroundResource(R.drawable.premium_normal_bg);
            this.lifetimeLayout.setBackgroundResource(R.drawable.premium_normal_bg);
        } else if (this.selectedPlan.equals(purchaseUtils.getLifetimePlan())) {
            this.lifetimeLayout.setBackgroundResource(R.drawable.premium_active_bg);
            this.monthLayout.setBackgroundResource(R.drawable.premium_normal_bg);
            this.yearLayout.setBackgroundResource(R.drawable.premium_normal_bg);
        }

        if (this.hasLifetimePurchase) {
            this.lifetimeTitle.setTextColor(this.getResources().getColor(R.color.white));
            ((HabitTextView) this.findCachedViewById(R.id.tv_lifetime_sub)).setTextColor(this.getResources().getColor(R.color.white));
            if (this.selectedPlan.equals(purchaseUtils.getLifetimePlan())) {
                this.lifetimeLayout.setBackgroundResource(R.drawable.purchased_selection_rounded_drawable);
            } else {
                this.lifetimeLayout.setBackgroundResource(R.drawable.purchashed_rounded_drawable);
            }
        }

        if (this.hasMonthPurchase) {
            this.monthPrice.setTextColor(this.getResources().getColor(R.color.white));
            this.monthLabel.setTextColor(this.getResources().getColor(R.color.white));
            if (this.selectedPlan.equals(purchaseUtils.getMonthlyPlan())) {
                this.monthLayout.setBackgroundResource(R.drawable.purchased_selection_rounded_drawable);
            } else {
                this.monthLayout.setBackgroundResource(R.drawable.purchashed_rounded_drawable);
            }
        }

        if (this.hasYearPurchase) {
            this.yearPrice.setTextColor(this.getResources().getColor(R.color.white));
            ((HabitTextView) this.findCachedViewById(R.id.tv_year_sub)).setTextColor(this.getResources().getColor(R.color.white));
            if (this.selectedPlan.equals(purchaseUtils.getYearlyPlan())) {
                this.yearLayout.setBackgroundResource(R.drawable.purchased_selection_rounded_drawable);
            } else {
                this.yearLayout.setBackgroundResource(R.drawable.purchashed_rounded_drawable);
            }
        }
    }

    /**
     * Writes each price into the view that updateContinueButton later reads back. The monthly
     * price goes into monthLabel, the yearly price into tv_year_sub and the lifetime price into
     * tv_lifetime_sub. Product ids that match none of the three are skipped.
     */
    private final void updatePrices() {
        for (InAppPurchaseModel model : this.inAppModels) {
            if (model.getProductId().equals(PurchaseUtils.Companion.getMonthlyProductId())) {
                this.monthLabel.setText(model.getPrice());
                this.monthTrial = model.getFreeTrialPeriod();
            } else if (model.getProductId().equals(PurchaseUtils.Companion.getYearlyProductId())) {
                ((HabitTextView) this.findCachedViewById(R.id.tv_year_sub)).setText(model.getPrice());
                this.yearTrial = model.getFreeTrialPeriod();
            } else if (model.getProductId().equals(PurchaseUtils.Companion.getLifetimeProductId())) {
                ((HabitTextView) this.findCachedViewById(R.id.tv_lifetime_sub)).setText(model.getPrice());
            }
        }

        // Runs every time updatePrices runs, so any card the user picked earlier is replaced by
        // the yearly plan. The prices have to be written before this call, because the continue
        // message is built from those views.
        this.selectPlan(PurchaseUtils.Companion.getYearlyPlan());
    }

    /**
     * Resets all three backgrounds and all purchase flags before rebuilding them. The flags are
     * only set when isPurchased is true, so a stored plan string alone is not enough without that
     * flag.
     */
    private final void selectPlan(String plan) {
        this.monthLayout.setBackgroundResource(R.drawable.premium_normal_bg);
        this.yearLayout.setBackgroundResource(R.drawable.premium_normal_bg);
        this.lifetimeLayout.setBackgroundResource(R.drawable.premium_normal_bg);
        this.selectedPlan = plan;
        // The continue background is reset here and may then be replaced by the purchased look in
        // updateContinueButton.
        this.continueLayout.setBackgroundResource(R.drawable.premium_continue_bg);
        this.hasAnyPurchase = false;
        this.hasMonthPurchase = false;
        this.hasYearPurchase = false;
        this.hasLifetimePurchase = false;
        PurchaseUtils.Companion purchaseUtils = PurchaseUtils.Companion;
        String lifetimePlan = purchaseUtils.getPurchasedLifetimePlan(this.getHMApplication());
        String yearlyPlan = purchaseUtils.getPurchasedYearlyPlan(this.getHMApplication());
        String monthlyPlan = purchaseUtils.getPurchasedMonthlyPlan(this.getHMApplication());
        if (purchaseUtils.isPurchased(this.getHMApplication())) {
            if (f_2.k(yearlyPlan, purchaseUtils.getYearlyPlan(), false, 2, null)) {
                this.hasAnyPurchase = true;
                this.hasYearPurchase = true;
            }

            if (f_2.k(monthlyPlan, purchaseUtils.getMonthlyPlan(), false, 2, null)) {
                this.hasAnyPurchase = true;
                this.hasMonthPurchase = true;
            }

            if (f_2.k(lifetimePlan, purchaseUtils.getLifetimePlan(), false, 2, null)) {
                this.hasAnyPurchase = true;
                this.hasLifetimePurchase = true;
            }
        }

        // applyPlanHighlights must run after the flags above are set, because its second pass
        // depends on them.
        this.applyPlanHighlights();
        this.updateContinueButton(this.selectedPlan);
    }

    /**
     * Treats the plan as already bought when the stored plan of the same kind equals it. Example:
     * with the yearly plan passed in and a stored yearly plan equal to getYearlyPlan, the button
     * says purchased, the message line is hidden and the purchased background is used. The check
     * reads the parameter but the texts read selectedPlan; selectPlan passes selectedPlan, so the
     * two agree.
     */
    private final void updateContinueButton(String plan) {
        PurchaseUtils.Companion purchaseUtils = PurchaseUtils.Companion;
        boolean alreadyPurchased =
                (Objects.equals(plan, purchaseUtils.getYearlyPlan())
                        && Objects.equals(purchaseUtils.getPurchasedYearlyPlan(this.getHMApplication()), purchaseUtils.getYearlyPlan()))
                || (Objects.equals(plan, purchaseUtils.getMonthlyPlan())
                        && Objects.equals(purchaseUtils.getPurchasedMonthlyPlan(this.getHMApplication()), purchaseUtils.getMonthlyPlan()))
                || (Objects.equals(plan, purchaseUtils.getLifetimePlan())
                        && Objects.equals(purchaseUtils.getPurchasedLifetimePlan(this.getHMApplication()), purchaseUtils.getLifetimePlan()));

        if (!alreadyPurchased) {
            this.continueMsg.setVisibility(View.VISIBLE);
            this.continueLayout.setBackgroundResource(R.drawable.premium_continue_bg);
            if (this.selectedPlan.equals(purchaseUtils.getMonthlyPlan())) {
                this.continueText.setText(this.getResources().getString(R.string.str_startplan));
                // Builds the message from the trial text, a space, the price already shown in
                // monthLabel and the per-month suffix string.
                this.continueMsg.setText(purchaseUtils.getTrialText(this.monthTrial) + ' ' + this.monthLabel.getText()
                        + this.getResources().getString(R.string.str_slash_m));
            } else if (this.selectedPlan.equals(purchaseUtils.getYearlyPlan())) {
                this.continueText.setText(this.getResources().getString(R.string.str_startplan));
                // Same form for the yearly plan, using the price that updatePrices wrote into
                // tv_year_sub. If selectedPlan matches none of the three plans, the texts are left
                // unchanged.
                this.continueMsg.setText(purchaseUtils.getTrialText(this.yearTrial) + " "
                        + ((HabitTextView) this.findCachedViewById(R.id.tv_year_sub)).getText()
                        + this.getResources().getString(R.string.str_slash_y));
            } else if (this.selectedPlan.equals(purchaseUtils.getLifetimePlan())) {
                // The lifetime plan has no trial or period, so the message line is hidden and the
                // button reads as a one-time purchase.
                this.continueMsg.setVisibility(View.GONE);
                this.continueText.setText(this.getResources().getString(R.string.str_purchase));
            }
        } else {
            this.continueMsg.setVisibility(View.GONE);
            this.continueText.setText(this.getResources().getString(R.string.purchased));
            this.continueLayout.setBackgroundResource(R.drawable.continue_purchashed_layout);
        }
    }

    private final void setupViewPager() {
        // The pager pages come from Features built with app5, and the adapter gets this activity
        // as its listener.
        this.featureList = Features.Companion.features(this.app5);
        FeaturesPagerAdapter adapter = new FeaturesPagerAdapter(this, this.featureList, this.getHMApplication(), this);
        this.viewPager.setPagingEnabled(true);
        this.viewPager.setAdapter(adapter);
        // The timer thread runs AutoSlideTask first after 4000 ms and then every 6000 ms.
        Timer timer = new Timer();
        this.autoSlideTimer = timer;
        timer.scheduleAtFixedRate(new AutoSlideTask(), 4000L, 6000L);
        // Auto sliding stops for good once the user drags the pager
        final boolean[] isCancel = {false};
        this.viewPager.setOnTouchListener((view, event) -> {
            // A plain tap doesn't stop auto sliding. Returning false lets
            // the pager handle the touch itself.
            if (event.getAction() == MotionEvent.ACTION_MOVE && !isCancel[0]) {
                timer.cancel();
                isCancel[0] = true;
            }
            return false;
        });

        // Looks up a private ViewPager field by the name given and puts a FixedSpeedScroller into
        // it through reflection.
        try {
            // Swap the pager's scroller for one with a fixed scroll speed
            Field scrollerField = ViewPager.class.getDeclaredField("F");
            scrollerField.setAccessible(true);
            Context context = this.viewPager.getContext();
            FixedSpeedScroller scroller = new FixedSpeedScroller(context);
            scrollerField.set(this.viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // the default scroller stays in place
        }

        this.setupDots();
    }

    /**
     * Adds six dots whether or not the page list has six entries; updateDotIndicator loops over
     * the same six, and AutoSlideTask wraps after index 5, so these counts must be changed
     * together.
     */
    private final void setupDots() {
        this.dotViews = new ArrayList<>();
        ViewGroup dotsLayout = (LinearLayout) this.findViewById(R.id.dots);

        for (int i = 0; i < 6; ++i) {
            ImageView dot = new ImageView(this);
            dot.setImageDrawable(this.getResources().getDrawable(R.drawable.unselected_dot));
            // The 8 side margins are pixels, not dp.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            dotsLayout.addView(dot, params);
            List<ImageView> dots = this.dotViews;
            if (dots != null) {
                dots.add(dot);
            }
        }

        ViewPager pager = this.viewPager;
        if (pager != null) {
            // Only onPageSelected reacts. No dot is shown as selected until the first page change,
            // because every dot starts with the unselected image.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateDotIndicator(position);
                }
            });
        }
    }

    /**
     * Each call builds a new client with this activity as the purchase listener;
     * enablePendingPurchases is required by the billing library before build.
     */
    private final void startBillingConnection() {
        this.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is BillingResponseCode.OK; on any other result nothing is
                // queried and the prices stay unloaded.
                if (billingResult.getResponseCode() == 0) {
                    // Clearing both lists first keeps a second successful setup from adding
                    // duplicates that would count toward the three-product threshold.
                    setInAppModels(new ArrayList<>());
                    setSkuDetailsList(new ArrayList<>());
                    queryInAppDetails(getBillingClient());
                    querySubscriptionDetails(getBillingClient());
                }
            }

            // A lost connection is not retried here; a later call to initBilling builds a new
            // client.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Asks for one-time ("inapp") products whose ids come from getSupportedLanguages. The query is
     * skipped if the client is not ready, and an error or empty result adds nothing.
     */
    private final void queryInAppDetails(BillingClient client) {
        if (client.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(this.getSupportedLanguages()).setType("inapp").build();
            client.querySkuDetailsAsync(params, (billingResult, list) -> {
                if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
                    for (SkuDetails details : list) {
                        addSkuDetails(details);
                    }
                }
            });
        }
    }

    /**
     * Same flow for "subs" products, with ids from getThemeOptions; results from both queries go
     * into the same lists.
     */
    private final void querySubscriptionDetails(BillingClient client) {
        if (client.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(this.getThemeOptions()).setType("subs").build();
            client.querySkuDetailsAsync(params, (billingResult, list) -> {
                if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
                    for (SkuDetails details : list) {
                        addSkuDetails(details);
                    }
                }
            });
        }
    }

    /**
     * The two query callbacks can arrive in either order, so the price display waits for the
     * combined count. Example: one in-app result plus two subscription results trigger
     * updatePrices on the third arrival, and every later arrival triggers it again.
     */
    private final void addSkuDetails(SkuDetails details) {
        this.inAppModels.add(PurchaseUtils.Companion.toInAppPurchaseModel(details));
        this.skuDetailsList.add(details);
        if (this.inAppModels.size() >= 3) {
            this.updatePrices();
        }
    }

    /**
     * Hides all four purchased badges; no code in this class makes them visible again.
     */
    private final void updatePurchasedState() {
        this.purMonth.setVisibility(View.GONE);
        this.purYear.setVisibility(View.GONE);
        this.purDisYear.setVisibility(View.GONE);
        this.purLifetime.setVisibility(View.GONE);
        PurchaseUtils.Companion purchaseUtils = PurchaseUtils.Companion;
        HMApplication.Companion appCompanion = HMApplication.Companion;
        // Reads state through HMApplication.getInstance rather than getHMApplication, and only
        // when isPurchased is true.
        if (purchaseUtils.isPurchased(appCompanion.getInstance())) {
            if (f_2.k(purchaseUtils.getPurchasedLifetimePlan(appCompanion.getInstance()), purchaseUtils.getLifetimePlan(), false, 2, null)) {
                this.lifetimeLabel.setTextColor(this.getResources().getColor(R.color.white));
                this.lifetimeSub.setTextColor(this.getResources().getColor(R.color.white));
            }

            if (f_2.k(purchaseUtils.getPurchasedYearlyPlan(appCompanion.getInstance()), purchaseUtils.getYearlyPlan(), false, 2, null)) {
                this.yearLabel.setTextColor(this.getResources().getColor(R.color.white));
                this.yearPrice.setTextColor(this.getResources().getColor(R.color.white));
            }

            if (f_2.k(purchaseUtils.getPurchasedMonthlyPlan(appCompanion.getInstance()), purchaseUtils.getMonthlyPlan(), false, 2, null)) {
                this.monthLabel.setTextColor(this.getResources().getColor(R.color.white));
                this.monthPrice.setTextColor(this.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Hands the restore work to PurchaseUtils, with this activity as both the context and the
     * listener.
     */
    private final void restorePurchases() {
        PurchaseUtils.Companion.restorePurchases(this, this);
    }

    /**
     * Blocks a second purchase while hasActiveSubscription reports the selected plan as active.
     * Otherwise it starts the billing flow with the collected details and the current client; the
     * result comes back to onPurchasesUpdated.
     */
    private final void purchaseSelectedPlan() {
        PurchaseUtils.Companion purchaseUtils = PurchaseUtils.Companion;
        if (purchaseUtils.hasActiveSubscription(this.selectedPlan)) {
            HMApplication application = this.getHMApplication();
            Toast.makeText(application, this.getResources().getString(R.string.str_subscription_message), Toast.LENGTH_SHORT).show();
        } else {
            purchaseUtils.launchPurchase(this.skuDetailsList, this.selectedPlan, this.billingClient, this);
        }
    }

    private final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives the selected image to the dot whose index equals position and the unselected one to
     * the rest. For example, position 2 selects the third dot. It relies on setupDots having added
     * six dots, because get(i) is called for i from 0 to 5.
     */
    public final void updateDotIndicator(int position) {
        Resources resources = this.getResources();

        for (int i = 0; i < 6; ++i) {
            Drawable drawable = resources.getDrawable(i == position ? R.drawable.selected_dot : R.drawable.unselected_dot);
            List<ImageView> dots = this.dotViews;
            if (dots != null) {
                ImageView dot = dots.get(i);
                if (dot != null) {
                    dot.setImageDrawable(drawable);
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Code 0 is OK; each returned purchase is acknowledged in turn.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                this.acknowledgePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() != 1) {
            String message = this.getResources().getString(R.string.in_purchase_failed);
            this.showToast(message);
        }
    }

    private final void acknowledgePurchase(Purchase purchase) {
        // State 1 is PurchaseState.PURCHASED, so pending purchases are skipped here and not
        // acknowledged.
        if (purchase.getPurchaseState() == 1) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            this.billingClient.acknowledgePurchase(params, it -> {
                // If the acknowledgement fails, nothing is stored and no message is shown.
                if (it.getResponseCode() == 0) {
                    // The model is built with the plan that is selected when the callback runs,
                    // not the one stored in the purchase.
                    PurchaseModel model = new PurchaseModel(selectedPlan, purchase.getOriginalJson(), purchase.getSignature());
                    PurchaseUtils.Companion purchaseUtils = PurchaseUtils.Companion;
                    if (!purchaseUtils.verifyPurchase(model.getOriginalJson(), model.getSignature())) {
                        String message = getResources().getString(R.string.in_purchase_failed);
                        showToast(message);
                    } else {
                        purchaseUtils.setPurchased(getHMApplication(), true);
                        // Monthly and yearly overwrite each other so only one subscription plan
                        // stays stored, while a lifetime purchase leaves the stored subscription
                        // plans as they are.
                        if (Objects.equals(model.getProductId(), purchaseUtils.getMonthlyProductId())) {
                            purchaseUtils.setPurchasedMonthlyPlan(getHMApplication(), purchaseUtils.getMonthlyPlan());
                            purchaseUtils.setPurchasedYearlyPlan(getHMApplication(), "");
                        } else if (Objects.equals(model.getProductId(), purchaseUtils.getYearlyProductId())) {
                            purchaseUtils.setPurchasedYearlyPlan(getHMApplication(), purchaseUtils.getYearlyPlan());
                            purchaseUtils.setPurchasedMonthlyPlan(getHMApplication(), "");
                        } else if (Objects.equals(model.getProductId(), purchaseUtils.getLifetimeProductId())) {
                            purchaseUtils.setPurchasedLifetimePlan(getHMApplication(), purchaseUtils.getLifetimePlan());
                        }

                        // Selecting the same plan again rereads the stored state, so the cards and
                        // the continue button switch to the purchased look.
                        selectPlan(selectedPlan);
                    }
                }
            });
        }
    }

    /**
     * Plays the slide-out-to-bottom animation after the activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!AppUtils.Companion.isTablet(this)) {
            // 1 is SCREEN_ORIENTATION_PORTRAIT, which repeats the phone-only lock from onCreate
            // after each configuration change.
            this.setRequestedOrientation(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so the slide task does not keep posting page changes after the activity
        // is gone.
        if (this.autoSlideTimer != null) {
            this.autoSlideTimer.cancel();
        }
        super.onDestroy();
    }

    // Moves the feature pager one page on, wrapping to the first page after the last
    public final class AutoSlideTask extends TimerTask {
        /**
         * Runs on the Timer thread, so the page change is posted to the UI thread, where ViewPager
         * must be changed. Example: at page 3 it moves to 4; at page 5 it goes back to 0.
         */
        @Override
        public void run() {
            runOnUiThread(() -> {
                if (viewPager.getCurrentItem() < 5) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            });
        }
    }
}
