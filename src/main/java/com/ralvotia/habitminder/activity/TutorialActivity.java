/*
 * Runs the tutorial as five fragment pages in a custom view pager that has a page transformer and
 * a replaced scroller. onCreate locks phones to portrait, finds the pager, sets the transformer
 * and fills the adapter. It then swaps the pager's private scroller, by reflection, for a
 * FixedSpeedScroller with a duration of 500. setSelection moves the pager to a page index with
 * animation, and onConfigurationChanged applies the portrait lock again on non-tablets.
 */
package com.ralvotia.habitminder.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.adapter.ViewPagerAdapter;
import com.ralvotia.habitminder.customui.view.CustomViewPager;
import com.ralvotia.habitminder.fragment.TutorialCreateHabitFragment;
import com.ralvotia.habitminder.fragment.TutorialQuickActionsFragment;
import com.ralvotia.habitminder.fragment.TutorialRemindersFragment;
import com.ralvotia.habitminder.fragment.TutorialSessionFragment;
import com.ralvotia.habitminder.fragment.TutorialWelcomeFragment;
import com.ralvotia.habitminder.helper.utils.Utility;
import com.ralvotia.habitminder.helper.viewhelper.FixedSpeedScroller;
import com.ralvotia.habitminder.helper.viewhelper.PagerTransition;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class TutorialActivity extends BaseActivity {
    private CustomViewPager pager;
    public Map<Integer, View> viewCache;

    public TutorialActivity() {
        viewCache = new LinkedHashMap<>();
    }

    /**
     * The adapter is built on the support fragment manager, and the five pages are added before it
     * is attached so the pager starts with all of them.
     */
    private final void setupAdapter(ViewPager viewPager) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        ViewPagerAdapter adapter = new ViewPagerAdapter(supportFragmentManager);
        // Pages are indexed in the order they are added, so setSelection accepts 0 (first) to 4
        // (fifth).
        adapter.addFragment(new TutorialWelcomeFragment());
        adapter.addFragment(new TutorialSessionFragment());
        adapter.addFragment(new TutorialQuickActionsFragment());
        adapter.addFragment(new TutorialRemindersFragment());
        adapter.addFragment(new TutorialCreateHabitFragment());
        viewPager.setAdapter(adapter);
    }

    public final void setSelection(int pageIndex) {
        // pager is set only in onCreate, so a call made before then fails at checkNotNull.
        CustomViewPager customViewPager = this.pager;
        Intrinsics.checkNotNull(customViewPager);
        customViewPager.setCurrentItem(pageIndex, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        if (!Utility.Companion.isTablet(this)) {
            // 1 is the portrait orientation constant. Tablets skip this and keep the rotation they
            // already allow.
            setRequestedOrientation(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        if (!Utility.Companion.isTablet(this)) {
            setRequestedOrientation(1);
        }

        // Must follow setContentView, because the lookup by id needs the inflated layout.
        this.pager = (CustomViewPager) findViewById(R.id.viewpager);
        CustomViewPager customViewPager = this.pager;
        Intrinsics.checkNotNull(customViewPager);
        // true is the reverse-drawing-order argument, so pages are drawn in reverse order while
        // the transformer applies.
        customViewPager.setPageTransformer(true, new PagerTransition());
        CustomViewPager customViewPager2 = this.pager;
        Intrinsics.checkNotNull(customViewPager2);
        setupAdapter(customViewPager2);

        // Replace the pager's scroller via reflection to slow down page transitions
        try {
            // mScroller is a private field declared on ViewPager. If it is missing or cannot be
            // accessed, a catch block absorbs the error and the pager keeps its default scroller.
            Field declaredField = ViewPager.class.getDeclaredField("mScroller");
            Intrinsics.checkNotNullExpressionValue(declaredField, "ViewPager::class.java.ge\u2026eclaredField(\"mScroller\")");
            declaredField.setAccessible(true);
            // The scroller is built on the pager's own context.
            View view = this.pager;
            Intrinsics.checkNotNull(view);
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "mViewPager!!.getContext()");
            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(context);
            fixedSpeedScroller.setDuration(500);
            // this.pager is a ViewPager subclass, so the field declared on ViewPager can be
            // written on it.
            declaredField.set(this.pager, fixedSpeedScroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e2) {
        } catch (IllegalAccessException illegalAccessException) {
        }
    }
}
