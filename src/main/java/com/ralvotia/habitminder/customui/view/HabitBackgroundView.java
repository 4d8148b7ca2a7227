/*
 * A RelativeLayout that paints a rounded rectangle behind the views inflated from
 * view_habit_progress, and clips itself to a rounded outline of the same radius. Most displayed
 * items come as a pair, a plain view and a second "w" view: bindHabit and bindCalendar write the
 * same text into both, while setTextColorW colours only the second set. The two swipe setters
 * narrow the painted rectangle and pass the same offsets to the HabitProgressView. Progress is
 * forwarded to that progress view through setProgress and setProgressValue.
 */
package com.ralvotia.habitminder.customui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.util.HMApplication;

import java.util.LinkedHashMap;
import java.util.Map;

import utils.AppUtils;

import attrs.StyleableAttributes;

public final class HabitBackgroundView extends RelativeLayout {
    private boolean anim;
    private RelativeLayout rlBackground;
    private int bgColor;
    /**
     * The value 30 is only a starting value, replaced from R.dimen.habit_corner_radius later in
     * the constructor before anything is drawn.
     */
    private float cornerRadius;
    /**
     * Pixels cut from the right edge of the painted background, while swipeOffsetLeft moves its
     * left edge inward.
     */
    private int swipeOffset;
    private int swipeOffsetLeft;
    public Map<Integer,View> viewCache;
    private final TypedArray styledAttributes;
    private Paint paint;
    private HMTextView iconView;
    private HMTextView iconWhiteView;
    private AppCompatTextView habitNameView;
    private AppCompatTextView habitNameWhiteView;
    private HMTextView noteView;
    private HMTextView noteWhiteView;
    private AppCompatTextView calView;
    private AppCompatTextView calWhiteView;
    private AppCompatTextView percentView;
    private AppCompatTextView percentWhiteView;

    private HabitProgressView progressView;

    public HabitBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HabitBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint =new Paint();
        this.cornerRadius = 30.0F;

        this.viewCache = new LinkedHashMap();

        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttributes.HabitBackgroundView, defStyleAttr, defStyleAttr);
        this.styledAttributes = array;
        // Index 0 holds the background colour, falling back to R.color.backgroundColor.
        this.bgColor = this.styledAttributes.getColor(0, context.getResources().getColor(R.color.backgroundColor));
        TypedArray attributes = this.styledAttributes;
        // After recycle the styledAttributes field holds a recycled array and must not be read
        // again.
        if (attributes != null) {
            attributes.recycle();
        }
        // ViewGroups skip onDraw by default, and this is needed so drawBackground runs.
        this.setWillNotDraw(false);

        this.paint.setAntiAlias(true);
        this.paint.setColor(this.bgColor);
        this.cornerRadius = context.getResources().getDimension(R.dimen.habit_corner_radius);
        // attachToRoot is true, so the inflated views become children of this view and the lookups
        // below find them. A type in the layout that differs from these casts throws
        // ClassCastException.
        LayoutInflater.from(context).inflate(R.layout.view_habit_progress, this, true);
        View view = this.findViewById(R.id.rlbackground);
        this.rlBackground = (RelativeLayout)view;
        view = this.findViewById(R.id.hbprogress);
        this.progressView = (HabitProgressView)view;
        view = this.findViewById(R.id.hm_icon);
        this.iconView = (HMTextView)view;
        view = this.findViewById(R.id.hm_iconw);
        this.iconWhiteView = (HMTextView)view;
        view = this.findViewById(R.id.tv_habit_name);
        this.habitNameView = (AppCompatTextView)view;
        view = this.findViewById(R.id.tv_habit_namew);
        this.habitNameWhiteView = (AppCompatTextView)view;
        view = this.findViewById(R.id.tv_note);
        this.noteView = (HMTextView)view;
        view = this.findViewById(R.id.tv_notew);
        this.noteWhiteView = (HMTextView)view;
        view = this.findViewById(R.id.tv_cal);
        this.calView = (AppCompatTextView)view;
        view = this.findViewById(R.id.tv_calw);
        this.calWhiteView = (AppCompatTextView)view;
        view = this.findViewById(R.id.tv_per);
        this.percentView = (AppCompatTextView)view;
        view = this.findViewById(R.id.tv_perw);
        this.percentWhiteView = (AppCompatTextView)view;
    }

    /**
     * Static accessor that the outline provider created in onSizeChanged uses to read the radius.
     */
    public static final float getCornerRadius(HabitBackgroundView backgroundView) {
        return backgroundView.cornerRadius;
    }

    /**
     * The rectangle spans swipeOffsetLeft to width minus swipeOffset. For example, a width of 1000
     * with offsets 0 and 120 paints from 0 to 880.
     */
    private final void drawBackground(Canvas canvas) {
        float left = (float)this.swipeOffsetLeft +0.0f;
        float top = 0.0f;
        float right = (float)canvas.getWidth() - (float)this.swipeOffset;
        float bottom = (float)canvas.getHeight();
        float rx = this.cornerRadius;
        float ry = this.cornerRadius;
        canvas.drawRoundRect(left, top, right, bottom, rx, ry, this.paint);
    }

    public final void setProgress(float value, boolean animated) {
        // Falls back to a fresh lookup if the field is null before the progress view is used.
        if(progressView == null) {
            View view = this.findViewById(R.id.hbprogress);
            progressView = (HabitProgressView)view;
        }
        progressView.animateProgress(value, animated);
    }


    public final void bindHabit(HMApplication appData, String habitId, String name, String icon, boolean notes,int iconColor,int textColor) {
        // The display name comes from appData.resolveHabitName rather than the raw name argument.
        String habitName = appData.resolveHabitName(habitId, name);
        this.habitNameView.setText(habitName);
        this.habitNameView.setTextColor(textColor);

        this.habitNameWhiteView.setText(habitName);
        this.iconView.setText(appData.getIconCharByName(icon));
        this.iconView.setTextColor(iconColor);

        this.iconWhiteView.setText(appData.getIconCharByName(icon));

        TextView noteTextView = this.noteWhiteView;
        // The note icon is looked up by the name stored in R.string.icon_note.
        String string = this.getContext().getString(R.string.icon_note);
        noteTextView.setText(appData.getIconCharByName(string));
        noteTextView = this.noteView;
        string = this.getContext().getString(R.string.icon_note);
        noteTextView.setText(appData.getIconCharByName(string));

        // The note icon pair shows or hides together based on notes, and GONE also drops it from
        // layout.
        this.noteView.setVisibility(notes ? VISIBLE : GONE);
        this.noteWhiteView.setVisibility(notes ? VISIBLE : GONE);
        this.invalidate();
    }

    /**
     * Fills both calendar-label views through AppUtils.formatCalendarLabel, along with both
     * percentage views. visibility is applied to all four views.
     */
    public final void bindCalendar(String cal, String percentProgress, int visibility, int width) {
        this.calView.setText(AppUtils.Companion.formatCalendarLabel(cal));
        this.percentView.setText(percentProgress);
        this.calWhiteView.setText(AppUtils.Companion.formatCalendarLabel(cal));
        this.percentWhiteView.setText(percentProgress);
        this.calView.getLayoutParams().width = 0;
        this.calView.getLayoutParams().width = width;
        // Changing the width field of the LayoutParams does not relayout by itself, so
        // requestLayout is needed for the new width to apply.
        this.calView.requestLayout();
        this.calView.setVisibility(visibility);
        this.percentView.setVisibility(visibility);
        this.calWhiteView.getLayoutParams().width = 0;
        this.calWhiteView.getLayoutParams().width = width;
        this.calWhiteView.requestLayout();
        this.calWhiteView.setVisibility(visibility);
        this.percentWhiteView.setVisibility(visibility);
    }

    public final void setProgressValue(int color, float max) {
        this.progressView.setColorAndMax(color, max);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so this rectangle stays behind the inflated
        // views.
        this.drawBackground(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minHeight = this.getSuggestedMinimumHeight();
        int measuredHeight = View.getDefaultSize(minHeight, heightMeasureSpec);
        minHeight = this.getSuggestedMinimumWidth();
        this.setMeasuredDimension(View.getDefaultSize(minHeight, widthMeasureSpec), measuredHeight);
        // super.onMeasure measures the children and records the final measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.setOutlineProvider(new ViewOutlineProvider() {
            public void getOutline(View view, Outline outline) {
                // The outline uses the full view size, not the swipe offsets, so clipping keeps
                // the same corners while the painted rectangle narrows.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), HabitBackgroundView.getCornerRadius(HabitBackgroundView.this));
            }

        });
        this.setClipToOutline(true);
    }

    public final void setAnim(boolean anim) {
        this.anim = anim;
    }

    public final void setBgColorProperty(int bgColorProperty) {
        this.bgColor = bgColorProperty;
        // The paint colour must change too, because drawBackground reads only the paint.
        this.paint.setColor(this.bgColor);
        this.invalidate();
    }

    public final void setSwipeOffset(int swipeOffset) {
        this.swipeOffset = swipeOffset;
        this.progressView.setSwipeOffset(swipeOffset);
        this.invalidate();
    }

    public final void setSwipeOffsetLeft(int swipeOffsetLeft) {
        this.swipeOffsetLeft = swipeOffsetLeft;
        this.progressView.setSwipeOffsetLeft(swipeOffsetLeft);
        // setLeft moves these views without a layout pass, and the next layout of this view places
        // them again from their layout params.
        this.rlBackground.setLeft(swipeOffsetLeft);
        this.progressView.setLeft(swipeOffsetLeft);
        this.invalidate();
    }

    public final void setTextColorW(int textColorW) {
        // Only the "w" views are coloured here. The plain views take their colours in bindHabit.
        this.iconWhiteView.setTextColor( textColorW);
        this.habitNameWhiteView.setTextColor( textColorW);
        this.percentWhiteView.setTextColor( textColorW);
        this.calWhiteView.setTextColor( textColorW);
        this.noteWhiteView.setTextColor( textColorW);
        this.invalidate();
    }
}
