/*
 * Flattens habit categories into one mixed list for a RecyclerView and shows it as four kinds of
 * row, with sticky category headers. The list holds a Boolean for the create-custom-habit row at
 * position 0, category entries, Habit objects, and Integer category indexes that stand for a
 * "More" row. getItemViewType, isHeader and onBindViewHolder all choose the row kind from the
 * runtime type of each entry. The sticky header decoration drives getHeaderPositionForItem,
 * getHeaderLayout and bindHeaderData. Clicks go to the hosting activity, which must be a
 * CreateHabitActivity, and tapping "More" marks that category in isMore and rebuilds the list
 * through addMore.
 */
package com.ralvotia.habitminder.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.activity.habit.CreateHabitActivity;
import com.ralvotia.habitminder.customui.view.HMTextView;
import com.ralvotia.habitminder.customui.view.HabitTextView;
import com.ralvotia.habitminder.helper.viewhelper.HeaderItemDecoration;
import com.ralvotia.habitminder.model.jsonmodel.Habit;
import com.ralvotia.habitminder.model.jsonmodel.HabitData;
import com.ralvotia.habitminder.model.jsonmodel.IconData;
import com.ralvotia.habitminder.util.HMApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This adapter is used in Create Habit Page which is responsible to populate List of Habit in Recycler View.
 * We have declared 4 view types in this adapter.
 * 1. ITEM_VIEW_TYPE_HEADER : This view type is represent Header of Habit Category.
 * 2. ITEM_VIEW_TYPE_CREATE_HABIT : This view type is represent Create New Habit
 * 3. ITEM_VIEW_TYPE_ITEM : This view type is represent Habit item
 * 4. ITEM_VIEW_TYPE_MORE : This view type is use to load all habits of a Habit category whose list is cut short
 */
public class HabitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private static final int ITEM_VIEW_TYPE_CREATE_HABIT = 2;
    private static final int ITEM_VIEW_TYPE_MORE = 3;
    /**
     * Mixed list behind every row: the type of each element decides its view type, so only
     * Boolean, category, Habit and Integer entries should be added here.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    Typeface tf;
    private LayoutInflater mInflater;
    private int lastPosition = -1;
    Activity activity;
    private List<HabitData> habitData = new ArrayList<>();
    private List<IconData> habitIconData = new ArrayList<>();
    /**
     * Keyed by category index; a true value makes addMore list every habit of that category
     * instead of cutting it short.
     */
    private HashMap<Integer, Boolean> isMore = new HashMap<>();
    String heartIcon = "";
    HMApplication application;
    /**
     * Habit ids from the habit_gfit string array; a habit whose id is in this list gets the heart
     * icon shown.
     */
    private List<String> gfitList;

    /**
     * <h1>Constructor : HabitsAdapter(Activity, List<HabitData>, ArrayList<IconData>, String, HMApplication)</h1>
     * This is the constructor for HabitsAdapter.
     *
     * @param activity
     * @param habitData
     * @param habitIconData
     * @param heartIcon
     * @param application
     */
    public HabitsAdapter(Activity activity, List<HabitData> habitData, ArrayList<IconData> habitIconData, String heartIcon, HMApplication application) {
        this.activity = activity;
        this.habitData = habitData;
        this.habitIconData = habitIconData;
        this.heartIcon = heartIcon;
        this.application = application;
        // Arrays.asList gives a fixed-size list, which is enough because it is only searched with
        // contains.
        this.gfitList = Arrays.asList(activity.getResources().getStringArray(R.array.habit_gfit));
        mInflater = LayoutInflater.from(activity);
        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/hm.ttf");
        // The Boolean at position 0 becomes the create-habit row; isHeader also counts it as a
        // header, so the backward header search always stops by position 0.
        mRecyclerViewItems.add(true);
        // The first build adds every habit of every category and no "More" rows; cutting lists
        // short happens only in addMore.
        for (int i = 0; i < habitData.size(); i++) {
            mRecyclerViewItems.add(habitData.get(i).getCategory());
            for (int j = 0; j < habitData.get(i).getItems().size(); j++) {
                mRecyclerViewItems.add(habitData.get(i).getItems().get(j));
            }
        }
    }

    /**
     * One holder serves every view type; a view missing from the inflated layout stays null, so
     * each bind case only touches the views its own layout provides.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        HabitTextView tvHeader;
        HabitTextView tvHabitName;
        AppCompatTextView tvIcon;
        LinearLayout llHabit, llMain;
        HMTextView tv_heart;

        public ItemViewHolder(View view) {
            super(view);
            tvHeader = view.findViewById(R.id.tv_header);
            tvHabitName = view.findViewById(R.id.tv_habit_name);
            tvIcon = view.findViewById(R.id.tv_icon);
            llHabit = view.findViewById(R.id.ll_habit);
            llMain = view.findViewById(R.id.ll_main);
            tv_heart = view.findViewById(R.id.tv_heart);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Order of checks matters only for readability; the types are distinct, and anything that
        // is not Habit, Integer or Boolean, such as a category entry, falls through to the header
        // type.
        if (mRecyclerViewItems.get(position) instanceof Habit) {
            return ITEM_VIEW_TYPE_ITEM;
        } else if (mRecyclerViewItems.get(position) instanceof Integer) {
            return ITEM_VIEW_TYPE_MORE;
        } else if (mRecyclerViewItems.get(position) instanceof Boolean) {
            return ITEM_VIEW_TYPE_CREATE_HABIT;
        }
        return ITEM_VIEW_TYPE_HEADER;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back to the nearest header, falling back to the first position
        int headerPosition = itemPosition;
        // Integer "More" entries and Habit entries are not headers, so a walk that starts on
        // either moves back to its category entry or to the Boolean at position 0.
        while (!this.isHeader(headerPosition)) {
            headerPosition--;
            if (headerPosition < 0) {
                headerPosition = 0;
                break;
            }
        }
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        AppCompatTextView txt = (AppCompatTextView) header.findViewById(R.id.tvHeader);
        // Position 0 is the create-habit row, so the sticky header over it is left blank instead
        // of showing the Boolean's text.
        if (headerPosition == 0) {
            txt.setText("");
        } else {
            txt.setText("" + mRecyclerViewItems.get(headerPosition));
        }

    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Only Boolean and String entries count as headers; Integer "More" entries return false at
        // the end.
        if (mRecyclerViewItems.get(itemPosition) instanceof Habit) {
            return false;
        } else if (mRecyclerViewItems.get(itemPosition) instanceof Boolean) {
            return true;
        } else if (mRecyclerViewItems.get(itemPosition) instanceof String) {
            return true;
        }
        return false;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.sticky_header;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type comes from getItemViewType, so each layout is paired with the entry type
        // it will be bound to.
        switch (viewType) {
            case ITEM_VIEW_TYPE_ITEM:
                View itemview = mInflater.inflate(R.layout.row_habit, parent, false);
                return new ItemViewHolder(itemview);
            case ITEM_VIEW_TYPE_CREATE_HABIT:
                View itemview1 = mInflater.inflate(R.layout.row_create_habit, parent, false);
                return new ItemViewHolder(itemview1);
            case ITEM_VIEW_TYPE_MORE:
                // The "More" row reuses the habit row layout so tvHabitName, tvIcon and llHabit
                // exist for its bind case.
                View itemview2 = mInflater.inflate(R.layout.row_habit, parent, false);
                return new ItemViewHolder(itemview2);
            default:
                // Category headers use auto_fit_header, which supplies tvHeader.
                View itemview3 = mInflater.inflate(R.layout.auto_fit_header, parent, false);
                return new ItemViewHolder(itemview3);
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ItemViewHolder itemViewHolder;
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_ITEM:
                itemViewHolder = (ItemViewHolder) holder;
                        final Habit habit = (Habit) mRecyclerViewItems.get(position);

                // The display name comes from the application, given both the habit id and its
                // stored name.
                itemViewHolder.tvHabitName.setText(application.resolveHabitName(habit.getId(), habit.getName()));
                itemViewHolder.tvIcon.setTypeface(tf);

                itemViewHolder.tv_heart.setText("" + heartIcon);

                // The heart text is set on every bind, but visibility is reset on each bind too,
                // so a recycled row never keeps the heart of a previous habit.
                if(gfitList.contains(habit.getId())){
                    itemViewHolder.tv_heart.setVisibility(View.VISIBLE);
                    itemViewHolder.tv_heart.setTextColor(activity.getResources().getColor(R.color.heart_icon_color));
                }else{
                    itemViewHolder.tv_heart.setVisibility(View.GONE);
                }
                // parseColor expects a hex string, so getDefaultColor must return digits like
                // "RRGGBB" or "AARRGGBB" without the leading '#'.
                itemViewHolder.tvIcon.setTextColor(Color.parseColor("#" + habit.getDefaultColor()));
                // Finds the icon entry whose name matches the habit's icon; if none matches, the
                // text keeps whatever the recycled view showed before.
                for (IconData iconData : habitIconData) {
                    if (iconData.getName().equals(habit.getIcon())) {
                        // Integer.decode accepts a hex string such as "0x41", giving 65, which is
                        // cast to a single char and drawn with the icon font tf.
                        itemViewHolder.tvIcon.setText(new String(new char[]{(char) Integer.decode(iconData.getIcon()).intValue()}));
                        break;
                    }
                }

                // The click passes the habit and the text of the nearest header entry above it as
                // the category name.
                itemViewHolder.llHabit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((CreateHabitActivity) activity).openNewHabit((Habit) mRecyclerViewItems.get(position), mRecyclerViewItems.get(getHeaderPositionForItem(position)).toString());
                    }
                });
                break;
            case ITEM_VIEW_TYPE_CREATE_HABIT:
                itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.llMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((CreateHabitActivity) activity).startCustomHabit();
                    }
                });
                break;
            case ITEM_VIEW_TYPE_MORE:
                itemViewHolder = (ItemViewHolder) holder;

                itemViewHolder.tvHabitName.setText(activity.getResources().getString(R.string.More));
                itemViewHolder.tvIcon.setTypeface(tf);
                itemViewHolder.tvIcon.setTextColor(Color.parseColor(("")));
                itemViewHolder.tvIcon.setText(new String(new char[]{}));
                itemViewHolder.llHabit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Integer stored in this row is the category index, so this marks that
                        // category expanded before rebuilding.
                        isMore.put((Integer) mRecyclerViewItems.get(position), true);
                        addMore((Integer) mRecyclerViewItems.get(position));
                    }
                });
                break;
            default:
                itemViewHolder = (ItemViewHolder) holder;
                // The header text is mapped through the application from the category entry's
                // string form.
                itemViewHolder.tvHeader.setText(application.getCategoryLabel(mRecyclerViewItems.get(position).toString()));
                break;

        }
    }

    /**
     * Rebuilds the whole list from habitData, reading expansion state only from isMore; the
     * parameter is not read in the body.
     */
    private void addMore(int position) {
        // Clearing and re-adding keeps the create row at position 0 and the same
        // category-then-habits order as the constructor.
        mRecyclerViewItems.clear();
        mRecyclerViewItems.add(true);

        for (int i = 0; i < habitData.size(); i++) {
            mRecyclerViewItems.add(habitData.get(i).getCategory());
            for (int j = 0; j < habitData.get(i).getItems().size(); j++) {
                if (isMore.containsKey(i)) {
                    if (isMore.get(i)) {
                        mRecyclerViewItems.add(habitData.get(i).getItems().get(j));
                    } else {
                        // Collapsed rule: items 0 to 6 are always added; at index 7 the item
                        // itself is added only if it is the last one, otherwise an Integer "More"
                        // entry replaces it; later items are dropped. Example: 10 items give 7
                        // habits plus "More", while 8 items give all 8 habits.
                        if (j <= 7) {
                            if (j > 6 && j != habitData.get(i).getItems().size() - 1) {
                                mRecyclerViewItems.add(i);
                            } else {
                                mRecyclerViewItems.add(habitData.get(i).getItems().get(j));
                            }
                        }
                    }
                } else {
                    // A category absent from isMore is treated the same as one mapped to false.
                    if (j <= 7) {
                        if (j > 6 && j != habitData.get(i).getItems().size() - 1) {
                            mRecyclerViewItems.add(i);
                        } else {
                            mRecyclerViewItems.add(habitData.get(i).getItems().get(j));
                        }
                    }
                }
            }
        }
        // A full refresh is used because the rebuilt list can differ in length and order from the
        // old one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count follows the flattened list, including the create row, headers and "More" rows.
        return mRecyclerViewItems.size();
    }

}
