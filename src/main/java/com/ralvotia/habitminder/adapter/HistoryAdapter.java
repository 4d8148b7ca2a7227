/*
 * Shows a habit's log history as a flat list of Section entries, where type 0 is a day header and
 * type 1 is a log row, and sectionPosition points each entry at the Section whose data it
 * displays. The activity fills the list through addItems and changes a note through updateItems;
 * both refresh the whole list. Headers show the date, a completed label once the summed value
 * reaches the goal, and a tappable note icon. Log rows show the value and time and can be swiped
 * to uncover a delete button. Note and delete taps go to the hosting context, which must be a
 * HistoryActivity.
 */
package com.ralvotia.habitminder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotia.habitminder.R;
import com.ralvotia.habitminder.activity.history.HistoryActivity;
import com.ralvotia.habitminder.helper.utils.DateConvertHelper;
import com.ralvotia.habitminder.helper.utils.Utility;
import com.ralvotia.habitminder.helper.utils.WaterUtility;
import com.ralvotia.habitminder.helper.viewhelper.BaseSwipeOpenViewHolder;
import com.ralvotia.habitminder.helper.viewhelper.HeaderItemDecoration;
import com.ralvotia.habitminder.model.dbmodel.NoteModel;
import com.ralvotia.habitminder.model.sticky.Section;
import com.shuhart.stickyheader.StickyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is used in History Page which is responsible to populate list about all Habit logs, grouped under day headers.
 */

public class HistoryAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {

    /**
     * Public and appended to by addItems; getItemCount, getItemViewType and the sticky header
     * callbacks all index into this list.
     */
    public List<Section> items = new ArrayList<>();
    private Context context;

    private String habitColor;
    /**
     * Text drawn in the header's note view, coloured with the habit colour.
     */
    String iconNote = "";

    /**
     * <h1>Constructor :HistoryAdapter(Context, String, String)</h1>
     * This constructor is use to initialize the context and other required parameters.
     *
     * @param context
     * @param color
     * @param noteIcon
     */
    public HistoryAdapter(Context context, String color, String noteIcon) {
        this.context = context;
        this.habitColor = color;
        this.iconNote = noteIcon;
    }

    /**
     * This method inflate the layout file of RecyclerView item and return View holder instance
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        // Type 1 is a log row; every other type, including the 0 used by onCreateHeaderViewHolder,
        // gets the header layout and holder.
        if (viewType == 1) {
            View itemView = layoutInflater.inflate(R.layout.row_history, viewGroup, false);
            return new ItemViewHolder(itemView);
        } else {
            View itemView = layoutInflater.inflate(R.layout.row_history_header, viewGroup, false);
            return new HeaderViewholder(itemView);
        }
    }

    /**
     * Appends without clearing, so calling it twice with the same sections shows them twice.
     */
    public void addItems(ArrayList<Section> values) {
        for (Section section : values) {
            items.add(section);
        }
        this.notifyDataSetChanged();
    }

    /**
     * sectionPosition indexes items directly, so it must be a valid list position or get throws.
     */
    public void updateItems(int sectionPosition, NoteModel noteModel) {
        items.get(sectionPosition).setNoteModel(noteModel);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        //Nothing
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Both values are read before any cast so the holder cast matches the type getItemViewType
        // reported for this position.
        final int type = items.get(position).type();
        final int section = items.get(position).sectionPosition();
        if (type == 0) {
            final HeaderViewholder holder = (HeaderViewholder) viewHolder;
            // Header text is the date of the log held by the Section at sectionPosition.
            holder.textView.setText("" + DateConvertHelper.Companion.getHistoryDate(items.get(section).getHabitLog().getTimestamp()));

            // Completed when the Section's summed value is at least the log's goal value, for
            // example 8 against a goal of 8; otherwise the label is cleared so a recycled view
            // does not keep it.
            if (items.get(section).getSumVal() >= items.get(section).getHabitLog().getGoalValue()) {
                holder.textViewTime.setText(context.getResources().getString(R.string.str_completed));

            } else {
                holder.textViewTime.setText("");
            }

            // The note icon appears only when a note exists and is hidden otherwise, which also
            // resets recycled header views.
            if (items.get(section).getNote() != null) {
                holder.textNoteView.setTextColor(Color.parseColor("#" + habitColor));
                holder.textNoteView.setText(iconNote);
                holder.textNoteView.setVisibility(View.VISIBLE);
                // The click passes the note and this adapter position, which the activity can
                // later hand back to updateItems.
                holder.textNoteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HistoryActivity) context).openNoteDialog(items.get(section).getNote(), position);
                    }
                });
            } else {
                holder.textNoteView.setVisibility(View.GONE);
            }

        } else if (type == 1) {
            Log.d("", "" + section);
            String unittype = items.get(section).getHabitLog().getUnitType();
            // Durations are stored in minutes; multiplying by 60 gives seconds, so 1.5 minutes
            // becomes 90 seconds before formatting.
            if (unittype.equals("min")) {
                String time = Utility.Companion.convertSecondsToHMmSs(((long) (items.get(section).getHabitLog().getDataValue().floatValue() * 60f)));
                ((ItemViewHolder) viewHolder).textView.setText("" + time);
            } else {
                if (unittype.contains("")) {
                    ((ItemViewHolder) viewHolder).textView.setText(WaterUtility.Companion.roundUp(WaterUtility.Companion.usOZToWaterUnit(items.get(section).getHabitLog().getDataValue().floatValue(), unittype), 2) + " " + WaterUtility.Companion.unitShortFormForWater(unittype));
                } else if (unittype.contains("")) {
                    ((ItemViewHolder) viewHolder).textView.setText((int) WaterUtility.Companion.roundUp(WaterUtility.Companion.usOZToWaterUnit(items.get(section).getHabitLog().getDataValue().floatValue(), unittype), 2) + " " + WaterUtility.Companion.unitShortFormForWater(unittype));
                } else if (unittype.contains("")) {
                    ((ItemViewHolder) viewHolder).textView.setText((int) Math.round(WaterUtility.Companion.usOZToWaterUnit(items.get(section).getHabitLog().getDataValue().floatValue(), unittype)) + " " + WaterUtility.Companion.unitShortFormForWater(unittype));
                } else if (unittype.contains("")) {
                    ((ItemViewHolder) viewHolder).textView.setText(Math.round(WaterUtility.Companion.convertLBSToKG(items.get(section).getHabitLog().getDataValue().floatValue())) + " " + WaterUtility.Companion.unitShortFormForWater(unittype));
                } else {
                    ((ItemViewHolder) viewHolder).textView.setText(items.get(section).getHabitLog().getDataValue().intValue() + " " + Utility.Companion.replaceUnitWithBlank(unittype));
                }
            }
            ItemViewHolder holder1 = (ItemViewHolder) viewHolder;
            // Every log row shows its time of day from the same timestamp used for the header
            // date.
            holder1.textViewTime.setText("" + DateConvertHelper.Companion.getHistoryTime(items.get(section).getHabitLog().getTimestamp()));

            // Tapping the foreground only rebinds the whole list.
            holder1.viewForeground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    notifyDataSetChanged();
                }
            });
            // Deletion is left to the activity, which receives the log of the Section at
            // sectionPosition.
            holder1.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HistoryActivity) context).onLogUpdated(items.get(section).getHabitLog());
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the Section's own type value, which must be 0 or 1 to match
        // onCreateViewHolder and onBindViewHolder.
        return items.get(position).type();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Finds the start of the section containing itemPosition, falling back to the first position
        int headerPosition = itemPosition;
        // Walks back past log rows to the nearest header, stopping at 0 if none is found before
        // the start.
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
    public int getHeaderLayout(int headerPosition) {
        // Chooses the layout by the entry's type, so a header position always gets the header row
        // layout.
        if (items.get(headerPosition).type() == 1) {
            return R.layout.row_history;
        } else {
            return R.layout.row_history_header;
        }
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // Relies on the header layout's root being a LinearLayout whose first child is the date
        // text and second child the status text.
        LinearLayout mainView = (LinearLayout) header;
        ((AppCompatTextView) mainView.getChildAt(0)).setText("" + DateConvertHelper.Companion.getHistoryDate(items.get(headerPosition).getHabitLog().getTimestamp()));

        // Same completed rule as onBindViewHolder, applied to the Section at the header position
        // itself rather than through sectionPosition.
        if (items.get(headerPosition).getSumVal() >= items.get(headerPosition).getHabitLog().getGoalValue()) {
            ((AppCompatTextView) mainView.getChildAt(1)).setText(context.getResources().getString(R.string.str_completed));
        } else {
            ((AppCompatTextView) mainView.getChildAt(1)).setText("");
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Any type other than 1 counts as a header.
        return !(items.get(itemPosition).type() == 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup viewGroup) {
        // Asking for view type 0 makes onCreateViewHolder build a HeaderViewholder from the header
        // layout.
        return createViewHolder(viewGroup, 0);
    }

    public static class HeaderViewholder extends RecyclerView.ViewHolder {
        AppCompatTextView textView, textViewTime, textNoteView;

        HeaderViewholder(@NonNull View view) {
            super(view);
            textView = view.findViewById(R.id.tv_goal);
            textViewTime = view.findViewById(R.id.tv_time);
            textNoteView = view.findViewById(R.id.tv_note);
        }
    }

    /**
     * The swipe helper moves the foreground layout to uncover the delete button on the end side.
     */
    public static class ItemViewHolder extends BaseSwipeOpenViewHolder {
        TextView textView;
        AppCompatTextView textViewTime;
        LinearLayout viewForeground;
        AppCompatTextView tvDelete;

        ItemViewHolder(@NonNull View view) {
            super(view);
            textView = view.findViewById(R.id.tv_goal);
            textViewTime = view.findViewById(R.id.tv_time);
            viewForeground = view.findViewById(R.id.ll_habit);
            tvDelete = view.findViewById(R.id.tv_delete);
        }

        @Override
        public View getSwipeView() {
            return viewForeground;
        }

        @Override
        public float getStartHiddenViewSize() {
            // Zero means nothing is hidden at the start side, so no reveal in that direction.
            return 0;
        }

        @Override
        public float getEndHiddenViewSize() {
            // The swipe distance equals the delete button's measured width, which is 0 until the
            // view has been measured.
            return tvDelete.getMeasuredWidth();
        }
    }


}
