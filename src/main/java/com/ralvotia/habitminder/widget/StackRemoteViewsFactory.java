/*
 * Builds the rows of a home-screen collection widget that lists today's habits. Each row shows an
 * icon, a name, a drawn progress bar and a formatted value. onDataSetChanged reloads the
 * application's icon and habit maps, then calls getHomeList, which fills three lists that share
 * indexes: data holds the habits, habitArrayLogsTemp holds each habit's log for today or null, and
 * skippedHabit holds the unique ids of habits skipped today. getViewAt reads all three by position
 * and uses app, which is only assigned in onDataSetChanged, so a refresh must run before any row
 * is requested.
 */
package com.ralvotia.habitminder.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.helper.logichelper.HomeLogic;
import com.ralvotia.habitminder.helper.utils.DateConvertHelper;
import com.ralvotia.habitminder.helper.utils.Utility;
import com.ralvotia.habitminder.helper.utils.WaterUtility;
import com.ralvotia.habitminder.model.dbmodel.HabitLog;
import com.ralvotia.habitminder.model.dbmodel.HabitModel;
import com.ralvotia.habitminder.util.HMApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    /**
     * Habits to show, one per widget row; a new list is assigned on each refresh.
     */
    ArrayList<HabitModel> data = new ArrayList<>();
    /**
     * Unique ids of habits skipped today, cleared and refilled by getHomeList.
     */
    ArrayList<String> skippedHabit = new ArrayList<>();
    /**
     * Shares indexes with data: entry i is habit i's log for today, or null when that habit is
     * skipped or has no log.
     */
    ArrayList<HabitLog> habitArrayLogsTemp = new ArrayList<>();

    /**
     * Assigned on each refresh; getViewAt calls it for icon characters and habit names.
     */
    HMApplication app;

    /**
     * The intent is not kept; only the context is stored.
     */
    public StackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

        Log.d("HabitMinder", "REFRESH ON DATA CHANGED");

        // The icon and category/habit maps are reloaded on every refresh, before the list is
        // rebuilt and rows are drawn from it.
        app = ((HMApplication) mContext.getApplicationContext());
        app.loadIcons();
        app.loadOldIcons();
        app.loadCategoryAndHabitMaps();

        // getHomeList clears and refills the two other lists, so after this step all three have
        // the same length.
        data = new ArrayList<>();
        ArrayList<HabitModel> res = getHomeList(app);
        data.addAll(res);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // habitArrayLogsTemp has this same length, because getHomeList adds exactly one entry to
        // each list per habit.
        return data.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_row_habit);
        String icon = app.iconToChar(Objects.requireNonNull(data.get(position).getHabitIcon()));
        // Habit colors are stored as hex without '#'. The track is the habit color at 40%
        // brightness, and the fill is the habit color blended 20% toward white.
        int color = darkenColor(Color.parseColor("#"+data.get(position).getHabitColor()));
        int color1 = lighter(Color.parseColor("#"+data.get(position).getHabitColor()), 0.2f);
        // The bar is half the screen width minus a 24-unit margin from getDensityDpi, and 54dp
        // tall.
        int width = ((Utility.Companion.getScreenWidth(mContext)) / 2) - (Utility.Companion.getDensityDpi(mContext, 24));
        int height = convertDiptoPix(mContext, 54);

        float habitProcessValue;
        float habitHabitTargetValue;

        // A null log means the habit is skipped or nothing was logged today. Progress is then 0
        // and the target is the habit's unconverted goal, so the bar is empty.
        HabitLog habitLog = habitArrayLogsTemp.get(position);
        if (habitLog != null) {
            habitProcessValue = habitLog.getSum();
            habitHabitTargetValue = habitLog.getAvg();
        } else {
            habitProcessValue = 0;
            habitHabitTargetValue = data.get(position).getHabitGoal();
        }

        // Skipped state is looked up by the habit's unique id.
        if (skippedHabit.contains(data.get(position).getUniqueId())) {
            //We have the skipped habit
            rv.setImageViewBitmap(R.id.iv_seekbar, getProgressBitmap(mContext, width, height, Color.BLACK, Color.parseColor("#4DCD56"), getThumbPosition(width, 0, 0)));
        } else {
            // Once logged progress reaches the target, the fill turns green; otherwise the fill
            // uses the lighter habit color over the darkened track.
            if (habitProcessValue >= habitHabitTargetValue) {
                rv.setImageViewBitmap(R.id.iv_seekbar, getProgressBitmap(mContext, width, height, color, Color.parseColor("#4DCD56"), getThumbPosition(width, habitProcessValue, habitHabitTargetValue)));
            } else {
                rv.setImageViewBitmap(R.id.iv_seekbar, getProgressBitmap(mContext, width, height, color, color1, getThumbPosition(width, habitProcessValue, habitHabitTargetValue)));
            }
        }

        //Set habit name
        rv.setTextViewText(R.id.tv_habit_name, app.resolveHabitName(data.get(position).getHabitId(), data.get(position).getHabitName()));

        // Text and icon color encode the state: grey with the value hidden when skipped, pale
        // green when the target is met, white when partly done, and the lighter habit color when
        // nothing is logged.
        if (skippedHabit.contains(data.get(position).getUniqueId())) {
            //We have the skipped habit
            rv.setTextColor(R.id.tv_habit_name, Color.parseColor("#858B93"));
            rv.setImageViewBitmap(R.id.iv_habit_icon, getFontBitmap(mContext, icon, Color.parseColor("#858B93"), 24f, 8));
            rv.setViewVisibility(R.id.tv_data_value, View.GONE);
        } else {
            if (habitProcessValue >= habitHabitTargetValue) {
                rv.setTextColor(R.id.tv_habit_name, Color.parseColor("#B6F4B3"));
                rv.setImageViewBitmap(R.id.iv_habit_icon, getFontBitmap(mContext, icon, Color.parseColor("#B6F4B3"), 24f, 8));
                rv.setViewVisibility(R.id.tv_data_value, View.VISIBLE);
            } else {
                if (habitProcessValue > 0) {
                    rv.setTextColor(R.id.tv_habit_name, Color.WHITE);
                    rv.setImageViewBitmap(R.id.iv_habit_icon, getFontBitmap(mContext, icon, Color.WHITE, 24f, 8));
                    rv.setViewVisibility(R.id.tv_data_value, View.VISIBLE);
                } else {
                    rv.setTextColor(R.id.tv_habit_name, color1);
                    rv.setImageViewBitmap(R.id.iv_habit_icon, getFontBitmap(mContext, icon, color1, 24f, 8));
                    rv.setViewVisibility(R.id.tv_data_value, View.VISIBLE);
                }
            }
        }

        // For hydration the code treats the stored value as US ounces and converts it for the
        // other units. Weight is treated as pounds and converted only for kg. A unit matching no
        // branch leaves the value text unset.
        String unittype = data.get(position).getUnitType();
        if (data.get(position).getHabitId().equals(mContext.getResources().getString(R.string.str_habit_id_hydrate))) {

            //Hydration
            if (unittype.equals("US oz")) {
                rv.setTextViewText(R.id.tv_data_value, "" + (int) habitProcessValue + WaterUtility.Companion.unitShortFormForWater(unittype));
            } else if (unittype.equals("UK oz")) {
                rv.setTextViewText(R.id.tv_data_value, "" + (int) WaterUtility.Companion.usOZToWaterUnit(habitProcessValue, unittype) + WaterUtility.Companion.unitShortFormForWater(unittype));
            } else if (unittype.equals("ml")) {
                // The converted amount is cast to int before rounding, so for example 473.9 ml
                // shows as 473ml.
                rv.setTextViewText(R.id.tv_data_value, "" + Math.round((int) WaterUtility.Companion.usOZToWaterUnit(habitProcessValue, unittype)) + WaterUtility.Companion.unitShortFormForWater(unittype));
            } else if (unittype.equals("L")) {
                rv.setTextViewText(R.id.tv_data_value, "" + Math.round(WaterUtility.Companion.usOZToWaterUnit(habitProcessValue, unittype)) + WaterUtility.Companion.unitShortFormForWater(unittype));
            }

        } else if (data.get(position).getHabitId().equals(mContext.getResources().getString(R.string.str_habit_id_weight))) {
            if (unittype.equals("lbs")) {
                rv.setTextViewText(R.id.tv_data_value, "" + (int) habitProcessValue + WaterUtility.Companion.unitShortFormForWater(unittype));
            } else if (unittype.equals("kg")) {
                rv.setTextViewText(R.id.tv_data_value, "" + Math.round(WaterUtility.Companion.convertLBSToKG(habitProcessValue)) + WaterUtility.Companion.unitShortFormForWater(unittype));
            }

        } else {
            // Other habits show the value cut to an integer (2.7 shows as 2), with a unit suffix
            // only for minutes.
            if (unittype.equals("min")) {
                rv.setTextViewText(R.id.tv_data_value, "" + (int) habitProcessValue + WaterUtility.Companion.unitShortFormForWater(unittype));
            } else {
                rv.setTextViewText(R.id.tv_data_value, "" + (int) habitProcessValue);
            }
        }


        // The fill-in intent carries the action "widgetitem" and the habit's unique id, so a tap
        // on the bar tells which habit was tapped.
        Intent defineIntent = new Intent();
        defineIntent.putExtra("action", "widgetitem");
        defineIntent.putExtra("uniqueid", data.get(position).getUniqueId());
        rv.setOnClickFillInIntent(R.id.iv_seekbar, defineIntent);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    //Get Font Bitmap
    public Bitmap getFontBitmap(Context context, String text, int color, float dp, int typefacemode) {
        int size = convertDiptoPix(context, (float) dp); //select size
        int padding = size / 9; //select padding
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Utility.Companion.typeface(context, typefacemode));
        paint.setColor(color); //change color
        paint.setTextSize(size); //select size

        int width = (int) (paint.measureText(text) + padding * 2);
        int height = (int) ((size / 0.75));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, padding, size, paint);
        return bitmap;
    }

    /**
     * The float pixel value is truncated toward zero by the int cast.
     */
    public int convertDiptoPix(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /*progress bitmap*/
    public Bitmap getProgressBitmap(Context context, int w, int h, int bgColor, int progressColor, int progress) {

        //round corner
        int radius = Utility.Companion.getDensityDpi(context, 9);

        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        Bitmap mutableBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvasOfBitmap = new Canvas(mutableBitmap);
        canvasOfBitmap.drawRoundRect(new RectF(0, 0, w, h), radius, radius, bgPaint);
        bgPaint.setColor(progressColor);
        bgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvasOfBitmap.drawRoundRect(new RectF(0, 0, progress, h), radius, radius, bgPaint);
        return mutableBitmap;
    }

    /**
     * Reads all habits for today's date plus their skip status and latest day log, and returns the
     * habits in the order they were read. As a side effect it rebuilds skippedHabit and
     * habitArrayLogsTemp. With a null app it returns an empty list after clearing both.
     */
    ArrayList<HabitModel> getHomeList(HMApplication app) {
        String strCurrentDate = DateConvertHelper.Companion.getCurrentDate();
        // Both shared lists are cleared first so that their indexes line up with the list
        // returned.
        habitArrayLogsTemp.clear();
        skippedHabit.clear();
        ArrayList<HabitModel> habitArrayTemp;
        ArrayList<String> skippedHabitUniqueId;
        ArrayList<HabitModel> htabitArray = new ArrayList<>();

        if (app != null) {
            //All habits against current date
            habitArrayTemp = app.dbManager.getAllHabits(app, strCurrentDate);
            //Fetch current day skipped habits
            skippedHabitUniqueId = HomeLogic.Companion.getSkippedHabitIdentifiers(app, strCurrentDate, habitArrayTemp);
            //get all habit for today date and keep the last updated value of each habit.
            HashMap<String, HabitLog> habitDayLog = HomeLogic.Companion.getHabitDataForIdentifiers(app, strCurrentDate, habitArrayTemp);

            // Every branch below adds exactly one habit and one log entry (possibly null), which
            // keeps the lists aligned.
            for (HabitModel habitModel : habitArrayTemp) {
                boolean isSkipped = false;
                //First check whether current habit is skipped for today date or not
                if (skippedHabitUniqueId.contains(habitModel.getUniqueId())) {
                    isSkipped = true;
                } else {
                    isSkipped = false;
                }

                //Append in skipped or regular habit
                if (isSkipped) {
                    skippedHabit.add(habitModel.getUniqueId());
                    htabitArray.add(habitModel);
                    habitArrayLogsTemp.add(null);
                } else {
                    //Append for regular habit
                    HabitLog habitLog = habitDayLog.get(habitModel.getUniqueId());
                    if (habitLog != null) {
                        float habitProcessValue = habitLog.getSum();
                        float habitHabitTargetValue = habitLog.getAvg();

                        // An average of 0 means the log has no target, so the habit goal is used
                        // instead. For example, a 30-minute goal becomes 1800 seconds. setAvg
                        // writes the value into the same log object that is stored in the list, so
                        // getViewAt reads the converted target.
                        if (habitHabitTargetValue == 0) {
                            //Fetch habit target value from habit master list
                            //For Min and Hrs Home page convert target value in to seconds and process value in already in seconds
                            habitHabitTargetValue = habitModel.getHabitGoal();
                            if (habitModel.getUnitType().equals("min")) {
                                habitHabitTargetValue = habitHabitTargetValue * 60;
                            } else if (habitModel.getUnitType().equals("hours")) {
                                habitHabitTargetValue = habitHabitTargetValue * 3600;
                            }
                            habitLog.setAvg(habitHabitTargetValue);
                        }

                        if (habitProcessValue >= habitHabitTargetValue) {
                            htabitArray.add(habitModel);
                            habitArrayLogsTemp.add(habitLog);
                        } else {
                            htabitArray.add(habitModel);
                            habitArrayLogsTemp.add(habitLog);
                        }

                    } else {
                        htabitArray.add(habitModel);
                        habitArrayLogsTemp.add(null);
                    }
                }
            }
        }
        return htabitArray;
    }

    /**
     * Blends each channel toward 255 by factor while keeping alpha: channel' = channel(1 - factor)
     * + 255·factor. For example, red 100 with factor 0.2 gives (100·0.8/255 + 0.2)·255 ≈ 131.
     */
    public int lighter(int color, float factor) {
        int alpha = Color.alpha(color);
        int r = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
        int g = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
        int b = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Only the HSV value component is scaled, to 40% (for example 1.0 becomes 0.4), so hue and
     * saturation stay the same.
     */
    int darkenColor(int color) {
        // For custom color
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // value component
        hsv[2] *= 0.4f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Returns the fill width in pixels: the full width once progress passes the target, otherwise
     * width·progress/target. For example, width 500, progress 30 and target 60 give 5·50 = 250.
     * For a skipped habit, 0 and 0 are passed: 0 > 0 is false, 0/0 is NaN, and the int cast of NaN
     * is 0, so nothing is filled.
     */
    private int getThumbPosition(int width, float progress, float target) {
        int percentage;

        if (progress > target) {
            percentage = width;
        } else {
            percentage = (int) (((width / 100.f) * ((progress / target) * 100.f)));
        }
        return percentage;
    }

}
