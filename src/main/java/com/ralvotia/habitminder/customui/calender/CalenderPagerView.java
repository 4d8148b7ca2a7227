/*
 * Lays out a month calendar as a grid of seven weekday header cells followed by 42 day cells, six
 * weeks of seven days. Every child is measured to the same cell size and placed left to right, or
 * right to left under RTL, with a new row after every seventh child. setDate rebuilds all children
 * for the month that contains a given date. updateStates walks the same 42 dates again and gives
 * each in-month DayView a state taken from StatsHelperLogic's monthly date lists. Because dayViews
 * is indexed by grid position, it must be filled in the same order that updateStates walks.
 */
package com.ralvotia.habitminder.customui.calender;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic;
import com.ralvotia.habitminder.helper.utils.DateConvertHelper;
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper;
import com.ralvotia.habitminder.util.HMApplication;

import java.util.ArrayList;
import java.util.Calendar;

public class CalenderPagerView extends ViewGroup
{
    /**
     * Passed unchanged to every DayView. It is read from styled attribute index 0 and falls back
     * to 5 when the attribute is absent.
     */
    int dayStyle = 5;
    private String baseDate;
    private final ArrayList<DayView> dayViews = new ArrayList<DayView>();

    public CalenderPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CalenderPagerView);
        dayStyle = typedArray.getInt(0,5);
        // The styled attributes are read before recycle, because the TypedArray must not be used
        // after it is recycled.
        typedArray.recycle();
        // Children are built here, so getChildCount() is already positive when setDate is first
        // called and setDate always rebuilds.
        init(context);
    }

    private void populateDays()
    {
        // The in-month test below compares date strings with compareTo, so it relies on the date
        // format sorting in calendar order.
        String startDate = DateConvertHelper.Companion.startOfMonth(baseDate);
        String endDate = DateConvertHelper.Companion.endOfMonth(startDate);
        // The grid starts at the week-start date that startOfWeekDate returns for the month's
        // first day, so the first row can hold days from the previous month.
        String today = DateConvertHelper.Companion.startOfWeekDate(HMApplication.instance,startDate);
        dayViews.clear();

        // Six rows of seven cells is 42 cells, enough for any month, since a month touches at most
        // six calendar weeks.
        for (int rowIdx = 0; rowIdx < 6; rowIdx++)
        {
            for (int colIdx = 0; colIdx < 7; colIdx++)
            {
                // State 0: day of the shown month, state 1: faded day outside it
                if((startDate.compareTo(today) <= 0) && (endDate.compareTo(today) >= 0)) {
                    // Cells inside the month get state 0 and the rest get state 1. Both kinds are
                    // added to dayViews, so its index equals the grid position.
                    DayView dayView = new DayView(getContext(), today, 0,dayStyle);
                    LayoutParams layoutParams = new LayoutParams();
                    addView(dayView, layoutParams);
                    dayViews.add(dayView);
                }
                else
                {
                    DayView dayView = new DayView(getContext(), today, 1,dayStyle);
                    LayoutParams layoutParams = new LayoutParams();
                    addView(dayView, layoutParams);
                    dayViews.add(dayView);
                }
                // The date cursor advances once per cell, including faded cells, so the dates stay
                // in step with the grid.
                today = DateConvertHelper.Companion.getNextDate(today);
            }
        }
    }

    private void addWeekdayHeaders()
    {
        // The loops compare against Calendar.SUNDAY through Calendar.SATURDAY, so startDay is
        // treated as a Calendar day constant. For example, with MONDAY (2) the first loop adds Mon
        // to Sat and the second adds Sun, giving seven headers.
        int startDay = PrefrenceHelper.Companion.getFirstDayofWeek(HMApplication.instance);

        for (int i = startDay; i <= Calendar.SATURDAY; i++) {
            // Each header shows only the first character of the day name.
            WeekdayView weekdayView = new WeekdayView(getContext(), DateConvertHelper.Companion.getDayofWeek(i).substring(0, 1));
            // Headers are hidden from accessibility services, leaving only the day cells
            // announced.
            weekdayView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            addView(weekdayView);
        }
        for (int i = Calendar.SUNDAY; i < startDay; i++) {
            WeekdayView weekdayView = new WeekdayView(getContext(), DateConvertHelper.Companion.getDayofWeek(i).substring(0, 1));
            weekdayView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            addView(weekdayView);
        }
    }

    /**
     * Headers are added before days, so children 0 to 6 form the header row and children 7 to 48
     * form the six weeks that onLayout breaks every seven children.
     */
    public void setDate(String baseDate){
        this.baseDate = baseDate;
        if (getChildCount() > 0) {
            removeAllViews();
            addWeekdayHeaders();
            populateDays();

        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // When addView receives params that fail this check, ViewGroup replaces them through
        // generateLayoutParams(LayoutParams). That is how WeekdayView children added without
        // params still end up with this class's LayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams();
    }

    // 0: none, 1: single day, 2: range start, 3: inside range, 4: range end, 5: one-day range
    int getEventState(String date)
    {
        if(StatsHelperLogic.Companion.getMonthlyStartedDates().contains(DateConvertHelper.Companion.getDateMMDDYYYYFormat(date)))
        {
            return  1;
        }
        else if(StatsHelperLogic.Companion.getMonthlySelectedDates().contains(DateConvertHelper.Companion.getDateMMDDYYYYFormat(date)))
        {
            String pDate = DateConvertHelper.Companion.getDateMMDDYYYYFormat(DateConvertHelper.Companion.addDay(date,-1));
            String nDate = DateConvertHelper.Companion.getDateMMDDYYYYFormat(DateConvertHelper.Companion.addDay(date,1));
            if(StatsHelperLogic.Companion.getMonthlySelectedDates().contains(pDate) && StatsHelperLogic.Companion.getMonthlySelectedDates().contains(nDate)){
                return 3;
            }
            else if(StatsHelperLogic.Companion.getMonthlySelectedDates().contains(pDate))
            {
                return 4;
            }
            else if(StatsHelperLogic.Companion.getMonthlySelectedDates().contains(nDate))
            {
                return 2;
            }
            else{
                return 5;
            }
        }
        else
        {
            return 0;
        }
    }

    // Same state codes as getEventState
    int getHolidayState(String date)
    {
        if(StatsHelperLogic.Companion.getMonthlyStartedDates().contains(DateConvertHelper.Companion.getDateMMDDYYYYFormat(date)))
        {
            return  1;
        }
        else if(StatsHelperLogic.Companion.getMonthlySelectedDates().contains(DateConvertHelper.Companion.getDateMMDDYYYYFormat(date)))
        {
            String pDate = DateConvertHelper.Companion.getDateMMDDYYYYFormat(DateConvertHelper.Companion.addDay(date,-1));
            String nDate = DateConvertHelper.Companion.getDateMMDDYYYYFormat(DateConvertHelper.Companion.addDay(date,1));
            if(StatsHelperLogic.Companion.getMonthlySelectedDates().contains(pDate) && StatsHelperLogic.Companion.getMonthlySelectedDates().contains(nDate)){
                return 3;
            }
            else if(StatsHelperLogic.Companion.getMonthlySelectedDates().contains(pDate))
            {
                return 4;
            }
            else if(StatsHelperLogic.Companion.getMonthlySelectedDates().contains(nDate))
            {
                return 2;
            }
            else{
                return 5;
            }
        }
        else
        {
            return 0;
        }
    }

    /**
     * Retraces the populateDays date walk, so it needs populateDays to have run for the current
     * baseDate or count will point at the wrong DayView. event is unboxed, so it must be non-null.
     * Out-of-month cells are skipped and keep their state.
     */
    public void updateStates(Boolean event)
    {
        String startDate = DateConvertHelper.Companion.startOfMonth(baseDate);
        String endDate = DateConvertHelper.Companion.endOfMonth(startDate);
        String today = DateConvertHelper.Companion.startOfWeekDate(HMApplication.instance,startDate);
        int count = 0;
        for (int rowIdx = 0; rowIdx < 6; rowIdx++)
        {
            for (int colIdx = 0; colIdx < 7; colIdx++)
            {
                if((startDate.compareTo(today) <= 0) && (endDate.compareTo(today) >= 0)) {
                    if(event)
                    {
                        dayViews.get(count).setState(getEventState(today));
                    }
                    else
                    {
                        dayViews.get(count).setState(getHolidayState(today));
                    }
                }
                today = DateConvertHelper.Companion.getNextDate(today);
                // count advances for skipped cells too, keeping it equal to the grid position used
                // in dayViews.
                count = count + 1;
            }
        }
    }

    void init(Context context) {
        // Without a date from setDate, the grid shows the month of the current date.
        baseDate = DateConvertHelper.Companion.getCurrentDate();
        addWeekdayHeaders();
        populateDays();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false makes children show their pressed state at once instead of after a tap
        // delay.
        return false;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name to accessibility services instead of the generic ViewGroup
        // name.
        event.setClassName(CalenderPagerView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CalenderPagerView.class.getName());
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Positions are computed from 0 and getWidth(), in this view's own coordinates, rather
        // than from the l and r arguments.
        final int parentLeft = 0;
        final int parentRight = getWidth();
        final int parentTop = 0;
        // Under RTL the cursor starts at the right edge and moves left.
        int childLeft = !RtlHelper.isRtl() ? parentLeft : parentRight;
        int childTop = parentTop;
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (RtlHelper.isRtl()) {
                // In RTL the child ends at the cursor and the cursor moves to the child's left
                // edge.
                int newLeft = childLeft - childWidth;
                child.layout(newLeft,
                        childTop,
                        childLeft,
                        childTop + childHeight);
                childLeft = newLeft;
            } else {
                int newRight = childLeft + childWidth;
                child.layout(childLeft,
                        childTop,
                        newRight,
                        childTop + childHeight);
                childLeft = newRight;
            }

            // After each seventh child the row advances by that child's height. For example, i = 6
            // ends the header row and i = 13 ends the first week.
            if (i % 7 == 6) {
                childTop += childHeight;
                childLeft = !RtlHelper.isRtl() ? parentLeft : parentRight;
            }
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With no size limit from the parent there is nothing to divide into cells, so this is
        // rejected.
        if (parentHeightMode == MeasureSpec.UNSPECIFIED || parentWidthMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalStateException("CalendarPagerView should never be left to decide it's size");
        }

        int availableWidth = parentWidth ;
        int cellWidth = availableWidth / 7;
        // Height is split into seven rows, one header plus six weeks. A 700 by 630 space gives 100
        // by 90 cells, and any remainder from the integer division is left empty.
        int cellHeight = parentHeight/ 7;

        // The view always takes the full size the parent offers.
        setMeasuredDimension(parentWidth, parentHeight);

        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
        }
    }

    /**
     * Wraps content by default. onLayout ignores margins, so they have no effect.
     */
    class LayoutParams extends MarginLayoutParams {
        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }
    }
}
