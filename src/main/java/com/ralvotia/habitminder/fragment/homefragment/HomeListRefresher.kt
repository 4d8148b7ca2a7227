package com.ralvotia.habitminder.fragment.homefragment

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.customui.view.HabitTextView
import com.ralvotia.habitminder.helper.dbhelper.AddRecords
import com.ralvotia.habitminder.helper.dbhelper.FetchRecords
import com.ralvotia.habitminder.helper.dbhelper.IsExistRecords
import com.ralvotia.habitminder.helper.logichelper.HomeLogic
import com.ralvotia.habitminder.helper.utils.DateConvertHelper
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.model.dbmodel.HabitLog
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.util.HMApplication
import com.ralvotia.habitminder.view.HabitBackgroundView
import kotlin.jvm.internal.Ref

/**
 * Rebuilds the home list inside llHabitContainer for outer.selectedDate. Views and
 * HomeLogic.homeList are walked with one shared position index, so homeList is kept in step with
 * the child order. homeList holds habit uniqueIds plus the markers "1" and "2", which stand for
 * the completed and skipped header rows. The caller's lists are consumed: allHabits is cleared
 * partway through.
 */
internal class HomeListRefresher(
    private val outer: HomeListTask,
    private val allHabits: ArrayList<HabitModel>,
    private val completedHabits: ArrayList<HabitModel>,
    private val skippedHabits: ArrayList<HabitModel>,
    private val textLength: Ref.IntRef,
    private val notCompletedHabits: ArrayList<HabitModel>,
    private val habitArrayLogsTemp: ArrayList<HabitLog>,
    private val completedHabitArrayLogsTemp: ArrayList<HabitLog>,
) : (HomeFragment) -> Unit {
    /**
     * Every fragment access goes through outer.homeFragment, so the homeFragment argument is not
     * read.
     */
    override fun invoke(homeFragment: HomeFragment) {
        // Any exception that escapes a row ends the refresh silently. Rows already rebuilt stay as
        // they are, and later rows and the final hiding step are not reached.
        try {
            // Fires once all non-skipped habits are completed. The size > 0 guard stops an empty
            // day from matching, since 0 - 0 == 0.
            if (allHabits.size > 0 && allHabits.size - skippedHabits.size == completedHabits.size) {
                try {
                    // A status of 0 means confetti has not been recorded for this date.
                    // addConfetti records it, so it plays at most once per date. A failure here is
                    // only printed and never stops the refresh.
                    val status = FetchRecords.isConfetti(
                        HMApplication.getInstance(),
                        outer.selectedDate!!
                    )
                    if (status == 0) {
                        outer.homeFragment!!.winConfetti()
                        AddRecords.addConfetti(HMApplication.getInstance(), outer.selectedDate!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // This view is used only to measure text with custom font 2. It is not attached to the
            // layout here.
            val bubbleText =
                HabitTextView(outer.homeFragment!!.activity!! as Context)
            bubbleText.setCustomFont(2)
            // textLength is shared through a Ref, so each call changes the caller's value. 0
            // becomes 5; any other value grows by 4.
            if (textLength.element == 0) {
                textLength.element = 5
            } else {
                textLength.element = textLength.element + 4
            }
            var bubbleCharactor = ""
            // The range 0..n is inclusive, so n + 1 copies are appended. For example, 5 gives 6
            // copies, and the next call (9) gives 10.
            for (i in 0..textLength.element) {
                bubbleCharactor += (outer.homeFragment!!.getResources().getString(
                    R.string.str_home_a
                ))
            }
            bubbleText.setText(bubbleCharactor)
            // This pixel width is passed unchanged to every row's setViewAttributes call.
            val textWidth: Int = (bubbleText.getPaint().measureText(bubbleCharactor)).toInt()
            // Worked out once and shared by all rows.
            val isTommorow = DateConvertHelper.isTommorow(
                outer.selectedDate
            )

            // Drop ids of habits that no longer exist, one per pass, until none are left
            var isRemoved = true
            // The scan restarts after each removeAt, because removing shifts later indices and
            // would skip an entry or run past the end.
            while (isRemoved) {
                isRemoved = false
                // This must run before allHabits.clear(), since ids are matched against allHabits.
                local1@ for (i in 0 until HomeLogic.homeList.size) {
                    for (k in 0 until allHabits.size) {
                        if (HomeLogic.homeList.get(
                                i
                            ).equals(allHabits[k].uniqueId)
                        ) {
                            continue@local1
                        }
                    }
                    // "1" and "2" are header markers, not habit ids, so they are kept even though
                    // no habit matches them.
                    if (HomeLogic.homeList.get(
                            i
                        ) == 1.toString()
                        || HomeLogic.homeList.get(
                            i
                        ) == 2.toString()
                    ) {
                    } else {
                        HomeLogic.homeList.removeAt(i)
                        isRemoved = true
                        break@local1
                    }
                }
            }

            // Only allHabits is emptied. The three status lists are still read below, with their
            // sizes fixed here.
            allHabits.clear()
            val notCompletedHabitsCount = notCompletedHabits.size
            val completedHabitsCount = completedHabits.size
            val skippedHabitsCount = skippedHabits.size
            // Remove the section header views, one per pass, until none are left
            var isHeaderRemoved = true
            // Headers are found by a tag equal to the status string. The scan restarts after each
            // removeViewAt because childCount and indices change. The header views and their
            // "1"/"2" markers are added again below at their new positions.
            while (isHeaderRemoved) {
                isHeaderRemoved = false
                local4@ for (i in 0 until outer.homeFragment!!.llHabitContainer.childCount) {
                    if (outer.homeFragment!!.llHabitContainer.getChildAt(
                            i
                        ).getTag().toString().equals(
                            outer.homeFragment!!.getResources().getString(
                                R.string.str_status_completed
                            )
                        )
                    ) {
                        outer.homeFragment!!.llHabitContainer.removeViewAt(i)
                        if (HomeLogic.homeList!!.contains(1.toString())) {
                            HomeLogic.homeList.remove(
                                1.toString()
                            )
                        }
                        isHeaderRemoved = true
                        break@local4
                    } else if (outer.homeFragment!!.llHabitContainer.getChildAt(
                            i
                        ).getTag().toString()
                            .equals(
                                outer.homeFragment!!.getResources().getString(
                                    R.string.str_status_skipped
                                )
                            )
                    ) {
                        outer.homeFragment!!.llHabitContainer.removeViewAt(i)
                        if (HomeLogic.homeList!!.contains(2.toString())) {
                            HomeLogic.homeList.remove(
                                2.toString()
                            )
                        }
                        isHeaderRemoved = true
                        break@local4
                    }
                }
            }

            // position is the next slot in both llHabitContainer and homeList. The sections are
            // laid out in order: not completed rows, then the completed header and rows, then the
            // skipped header and rows.
            var position = 0
            run {
                var k = 0
                while (k < notCompletedHabitsCount) {
                    val noteDetails: Boolean = IsExistRecords.isExistNoteDetails(
                        outer.homeFragment!!.app!!, outer.selectedDate, notCompletedHabits[k]!!.uniqueId!!,
                    )
                    // For an id already in homeList, the old entry is removed and the id is
                    // reinserted at position, which moves it. The else branch only inserts.
                    if (HomeLogic.homeList!!.contains(
                            notCompletedHabits[k]!!.uniqueId!!
                        )
                    ) {
                        // An existing child at this slot is reused instead of inflating a new row.
                        if (position < outer.homeFragment!!.llHabitContainer.childCount) {
                            val childView =
                                outer.homeFragment!!.llHabitContainer.getChildAt(
                                    position
                                )
                            // Reused rows may have been hidden as leftovers by an earlier refresh,
                            // so they are made visible again.
                            childView.setVisibility(View.VISIBLE)
                            // A header row has no progresshabit view. When position lands on one,
                            // a new row is inserted before it with addView instead.
                            if (!childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                    R.string.str_status_completed
                                ))
                                && !childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                    R.string.str_status_skipped
                                ))
                            ) {
                                try {
                                    // A row whose name, color or icon is null is left as it was,
                                    // but it still takes a slot and a homeList entry.
                                    if (notCompletedHabits[k]!!.habitName != null
                                        && notCompletedHabits[k]!!.habitColor != null
                                        && notCompletedHabits[k]!!.habitIcon != null
                                    ) {

                                        // habitColor is hex without the leading '#'; "FF5722"
                                        // becomes "#FF5722". parseColor throws on a malformed
                                        // value, and that is caught below so only this row is
                                        // skipped.
                                        val vbder = childView.findViewById<View>(
                                            R.id.progresshabit
                                        ) as HabitBackgroundView
                                        vbder.setBProperty(
                                            outer.homeFragment!!.app!!,
                                            notCompletedHabits[k]!!.habitId!!,
                                            notCompletedHabits[k]!!.habitName!!,
                                            notCompletedHabits[k]!!.habitIcon!!,
                                            false,
                                            Color.parseColor(
                                                "#" + notCompletedHabits[k]!!.habitColor!!
                                            ),
                                            outer.homeFragment!!.getResources().getColor(
                                                R.color.text_heading_color
                                            )
                                        )
                                        // The tag becomes the habit name, so the header check
                                        // above no longer matches this view.
                                        childView.setTag(
                                            notCompletedHabits[k]!!.habitName!!
                                        )
                                        // habitArrayLogsTemp is indexed by k, so it must be
                                        // parallel to notCompletedHabits: same order and at least
                                        // as long. The 0 marks the not completed section.
                                        outer.homeFragment!!.setViewAttributes(
                                            childView,
                                            notCompletedHabits[k],
                                            PrefrenceHelper.getIsAppPurchase(
                                                outer.application
                                            ), true, isTommorow, 0, habitArrayLogsTemp[k],
                                            null,
                                            outer.resultFromHabit!!, textWidth,
                                            noteDetails
                                        )
                                    }
                                } catch (e: java.lang.Exception) {
                                    Log.d(
                                        "Harbit Home",
                                        e.message!!
                                    )
                                }
                            } else {
                                outer.homeFragment!!.setViewAttributes(
                                    outer.homeFragment!!.addView(position, notCompletedHabits[k]),
                                    notCompletedHabits[k],
                                    PrefrenceHelper.getIsAppPurchase(
                                        outer.application
                                    ), true, isTommorow, 0, habitArrayLogsTemp[k], null,
                                    outer.resultFromHabit!!, textWidth, noteDetails
                                )
                            }
                        } else {
                            outer.homeFragment!!.setViewAttributes(
                                outer.homeFragment!!.addView(position, notCompletedHabits[k]),
                                notCompletedHabits[k],
                                PrefrenceHelper.getIsAppPurchase(
                                    outer.application
                                ), true, isTommorow, 0, habitArrayLogsTemp[k], null,
                                outer.resultFromHabit!!, textWidth, noteDetails
                            )
                        }
                        // Removing first keeps the id from appearing twice after it is inserted
                        // again.
                        HomeLogic.homeList!!.remove(
                            notCompletedHabits[k]!!.uniqueId!!
                        )
                        // List.add(index, …) throws when index > size, so the id is appended when
                        // position is at or past the end.
                        if (position < HomeLogic.homeList.size) {
                            HomeLogic.homeList.add(
                                position,
                                notCompletedHabits[k]!!.uniqueId!!
                            )
                        } else {
                            HomeLogic.homeList.add(
                                notCompletedHabits[k]!!.uniqueId!!
                            )
                        }
                        position++
                    } else {
                        // Same binding as the branch above. The id is new to homeList, so it is
                        // only inserted.
                        if (position < outer.homeFragment!!.llHabitContainer.childCount) {
                            val childView =
                                outer.homeFragment!!.llHabitContainer.getChildAt(
                                    position
                                )
                            childView.setVisibility(View.VISIBLE)
                            if (!childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                    R.string.str_status_completed
                                ))
                                && !childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                    R.string.str_status_skipped
                                ))
                            ) {
                                try {
                                    if (notCompletedHabits[k]!!.habitName != null
                                        && notCompletedHabits[k]!!.habitColor != null
                                        && notCompletedHabits[k]!!.habitIcon != null
                                    ) {
                                        val vbder = childView.findViewById<View>(
                                            R.id.progresshabit
                                        ) as HabitBackgroundView
                                        vbder.setBProperty(
                                            outer.homeFragment!!.app!!,
                                            notCompletedHabits[k]!!.habitId!!,
                                            notCompletedHabits[k]!!.habitName!!,
                                            notCompletedHabits[k]!!.habitIcon!!,
                                            false,
                                            Color.parseColor(
                                                "#" + notCompletedHabits[k]!!.habitColor!!
                                            ),
                                            outer.homeFragment!!.getResources().getColor(
                                                R.color.text_heading_color
                                            )
                                        )
                                        childView.setTag(
                                            notCompletedHabits[k]!!.habitName!!
                                        )
                                        outer.homeFragment!!.setViewAttributes(
                                            childView,
                                            notCompletedHabits[k],
                                            PrefrenceHelper.getIsAppPurchase(
                                                outer.application
                                            ), true, isTommorow, 0, habitArrayLogsTemp[k],
                                            null,
                                            outer.resultFromHabit!!, textWidth,
                                            noteDetails
                                        )
                                    }
                                } catch (e: java.lang.Exception) {
                                    Log.d(
                                        "Harbit Home",
                                        e.message!!
                                    )
                                }
                            } else {
                                outer.homeFragment!!.setViewAttributes(
                                    outer.homeFragment!!.addView(position, notCompletedHabits[k]),
                                    notCompletedHabits[k],
                                    PrefrenceHelper.getIsAppPurchase(
                                        outer.application
                                    ), true, isTommorow, 0, habitArrayLogsTemp[k], null,
                                    outer.resultFromHabit!!, textWidth, noteDetails
                                )
                            }
                        } else {
                            outer.homeFragment!!.setViewAttributes(
                                outer.homeFragment!!.addView(position, notCompletedHabits[k]),
                                notCompletedHabits[k],
                                PrefrenceHelper.getIsAppPurchase(
                                    outer.application
                                ), true, isTommorow, 0, habitArrayLogsTemp[k], null,
                                outer.resultFromHabit!!, textWidth, noteDetails
                            )
                        }
                        // The id was not in homeList, so nothing is removed before inserting.
                        if (position < HomeLogic.homeList.size) {
                            HomeLogic.homeList.add(
                                position,
                                notCompletedHabits[k]!!.uniqueId!!
                            )
                        } else {
                            HomeLogic.homeList.add(
                                notCompletedHabits[k]!!.uniqueId!!
                            )
                        }
                        position++
                    }
                    k++
                }
            }
            // Counts fixed before the loops are used as bounds, so a list that changes later does
            // not change how many rows are laid out.
            var k = 0
            while (k < completedHabitsCount) {
                var noteDetails: Boolean = IsExistRecords.isExistNoteDetails(
                    outer.homeFragment!!.app!!, outer.selectedDate, completedHabits[k]!!.uniqueId!!,
                )
                // The completed header is added only before the first completed row, so it never
                // appears when the section is empty. Any old "1" marker is removed first so only
                // one remains. The header takes its own slot, hence position++.
                if (k == 0) {
                    if (HomeLogic.homeList!!.contains(1.toString())) {
                        HomeLogic.homeList.remove(
                            1.toString()
                        )
                        outer.homeFragment!!.addHeaderView(
                            outer.homeFragment!!.getResources().getString(
                                R.string.str_status_completed
                            ), position
                        )
                        if (position < HomeLogic.homeList.size) {
                            HomeLogic.homeList.add(
                                position,
                                1.toString()
                            )
                        } else {
                            HomeLogic.homeList.add(1.toString())
                        }
                    } else {
                        outer.homeFragment!!.addHeaderView(
                            outer.homeFragment!!.getResources().getString(
                                R.string.str_status_completed
                            ), position
                        )
                        if (position < HomeLogic.homeList.size) {
                            HomeLogic.homeList.add(
                                position,
                                1.toString()
                            )
                        } else {
                            HomeLogic.homeList.add(1.toString())
                        }
                    }
                    position++
                }
                // In this section nothing is caught per row. A null field or a bad color ends the
                // whole refresh at the outer catch.
                if (HomeLogic.homeList!!.contains(
                        completedHabits!![k]!!.uniqueId!!
                    )
                ) {
                    if (position < outer.homeFragment!!.llHabitContainer.childCount) {
                        val childView =
                            outer.homeFragment!!.llHabitContainer.getChildAt(
                                position
                            )
                        childView.setVisibility(View.VISIBLE)
                        if (!childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                R.string.str_status_completed
                            ))
                            && !childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                R.string.str_status_skipped
                            ))
                        ) {
                            val vbder = childView.findViewById<View>(
                                R.id.progresshabit
                            ) as HabitBackgroundView
                            vbder.setBProperty(
                                outer.homeFragment!!.app!!,
                                completedHabits[k]!!.habitId!!,
                                completedHabits[k]!!.habitName!!,
                                completedHabits[k]!!.habitIcon!!,
                                false,
                                Color.parseColor("#" + completedHabits[k]!!.habitColor!!),
                                outer.homeFragment!!.getResources().getColor(
                                    R.color.text_heading_color
                                )
                            )
                            childView.setTag(
                                completedHabits[k]!!.habitName!!
                            )
                            // completedHabitArrayLogsTemp is indexed by k, so it must be parallel
                            // to completedHabits. The 1 marks the completed section and no not
                            // completed log is passed.
                            outer.homeFragment!!.setViewAttributes(
                                childView,
                                completedHabits[k],
                                false,
                                true,
                                isTommorow,
                                1,
                                null,
                                completedHabitArrayLogsTemp[k],
                                false, textWidth,
                                noteDetails
                            )
                        } else {
                            outer.homeFragment!!.setViewAttributes(
                                outer.homeFragment!!.addView(position, completedHabits[k]),
                                completedHabits[k],
                                false,
                                true,
                                isTommorow,
                                1,
                                null,
                                completedHabitArrayLogsTemp[k],
                                false, textWidth,
                                noteDetails
                            )
                        }
                    } else {
                        outer.homeFragment!!.setViewAttributes(
                            outer.homeFragment!!.addView(position, completedHabits[k]),
                            completedHabits[k],
                            false,
                            true, isTommorow, 1, null, completedHabitArrayLogsTemp[k],
                            false, textWidth,
                            noteDetails
                        )
                    }

                    // Moves an existing id to position, as in the first section.
                    HomeLogic.homeList.remove(
                        completedHabits[k]!!.uniqueId!!
                    )
                    if (position < HomeLogic.homeList.size) {
                        HomeLogic.homeList.add(
                            position,
                            completedHabits[k]!!.uniqueId!!
                        )
                    } else {
                        HomeLogic.homeList.add(
                            completedHabits[k]!!.uniqueId!!
                        )
                    }
                    position++
                } else {
                    if (position < outer.homeFragment!!.llHabitContainer.childCount) {
                        val childView =
                            outer.homeFragment!!.llHabitContainer.getChildAt(
                                position
                            )
                        childView.setVisibility(View.VISIBLE)
                        if (!childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                R.string.str_status_completed
                            ))
                            && !childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                R.string.str_status_skipped
                            ))
                        ) {
                            val vbder = childView.findViewById<View>(
                                R.id.progresshabit
                            ) as HabitBackgroundView
                            vbder.setBProperty(
                                outer.homeFragment!!.app!!,
                                completedHabits[k]!!.habitId!!,
                                completedHabits[k]!!.habitName!!,
                                completedHabits[k]!!.habitIcon!!,
                                false,
                                Color.parseColor("#" + completedHabits[k]!!.habitColor!!),
                                outer.homeFragment!!.getResources().getColor(
                                    R.color.text_heading_color
                                )
                            )
                            childView.setTag(
                                completedHabits[k]!!.habitName
                            )
                            outer.homeFragment!!.setViewAttributes(
                                childView,
                                completedHabits[k],
                                false,
                                true,
                                isTommorow,
                                1,
                                null,
                                completedHabitArrayLogsTemp[k],
                                false, textWidth,
                                noteDetails
                            )
                        } else {
                            outer.homeFragment!!.setViewAttributes(
                                outer.homeFragment!!.addView(position, completedHabits[k]),
                                completedHabits[k],
                                false,
                                true,
                                isTommorow,
                                1,
                                null,
                                completedHabitArrayLogsTemp[k],
                                false, textWidth,
                                noteDetails
                            )
                        }
                    } else {
                        outer.homeFragment!!.setViewAttributes(
                            outer.homeFragment!!.addView(position, completedHabits[k]),
                            completedHabits[k],
                            false,
                            true,
                            isTommorow,
                            1,
                            null,
                            completedHabitArrayLogsTemp[k],
                            false, textWidth,
                            noteDetails
                        )
                    }

                    // The id was not in homeList, so it is only inserted here.
                    if (position < HomeLogic.homeList.size) {
                        HomeLogic.homeList.add(
                            position,
                            completedHabits[k]!!.uniqueId!!
                        )
                    } else {
                        HomeLogic.homeList.add(
                            completedHabits[k]!!.uniqueId!!
                        )
                    }
                    position++
                }
                k++
            }
            // k is reused for the skipped section and must be reset to 0.
            k = 0
            while (k < skippedHabitsCount) {
                var noteDetails: Boolean = IsExistRecords.isExistNoteDetails(
                    outer.homeFragment!!.app!!, outer.selectedDate, skippedHabits[k]!!.uniqueId!!,
                )
                // The skipped header is added only before the first skipped row, replacing any old
                // "2" marker. It also takes a slot.
                if (k == 0) {
                    if (HomeLogic.homeList!!.contains(2.toString())) {
                        HomeLogic.homeList.remove(
                            2.toString()
                        )
                        outer.homeFragment!!.addHeaderView(
                            outer.homeFragment!!.getResources().getString(
                                R.string.str_status_skipped
                            ), position
                        )
                        if (position < HomeLogic.homeList.size) {
                            HomeLogic.homeList.add(
                                position,
                                2.toString()
                            )
                        } else {
                            HomeLogic.homeList.add(2.toString())
                        }
                        position++
                    } else {
                        outer.homeFragment!!.addHeaderView(
                            outer.homeFragment!!.getResources().getString(
                                R.string.str_status_skipped
                            ), position
                        )
                        if (position < HomeLogic.homeList.size) {
                            HomeLogic.homeList.add(position, 2.toString())
                        } else {
                            HomeLogic.homeList.add(2.toString())
                        }
                        position++
                    }
                }
                // As with completed rows, a failure on a skipped row is not caught per row and
                // stops the refresh.
                if (HomeLogic.homeList!!.contains(
                        skippedHabits!![k]!!.uniqueId!!
                    )
                ) {
                    if (position < outer.homeFragment!!.llHabitContainer.childCount) {
                        val childView =
                            outer.homeFragment!!.llHabitContainer.getChildAt(
                                position
                            )
                        childView.setVisibility(View.VISIBLE)
                        if (!childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                R.string.str_status_completed
                            ))
                            && !childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                R.string.str_status_skipped
                            ))
                        ) {
                            val vbder = childView.findViewById<View>(
                                R.id.progresshabit
                            ) as HabitBackgroundView
                            vbder.setBProperty(
                                outer.homeFragment!!.app!!,
                                skippedHabits[k]!!.habitId!!,
                                skippedHabits[k]!!.habitName!!,
                                skippedHabits[k]!!.habitIcon!!,
                                false,
                                Color.parseColor("#" + skippedHabits[k]!!.habitColor!!),
                                outer.homeFragment!!.getResources().getColor(
                                    R.color.text_heading_color
                                )
                            )
                            childView.setTag(
                                skippedHabits[k]!!.habitName!!
                            )
                            // The 2 marks the skipped section. No logs are passed for skipped
                            // habits.
                            outer.homeFragment!!.setViewAttributes(
                                childView,
                                skippedHabits[k],
                                true,
                                false,
                                isTommorow,
                                2,
                                null,
                                null,
                                false, textWidth,
                                noteDetails
                            )
                        } else {
                            outer.homeFragment!!.setViewAttributes(
                                outer.homeFragment!!.addView(position, skippedHabits[k]),
                                skippedHabits[k],
                                true,
                                false,
                                isTommorow,
                                2,
                                null,
                                null,
                                false, textWidth,
                                noteDetails
                            )
                        }
                    } else {
                        outer.homeFragment!!.setViewAttributes(
                            outer.homeFragment!!.addView(position, skippedHabits[k]),
                            skippedHabits[k],
                            true,
                            false,
                            isTommorow,
                            2,
                            null,
                            null,
                            false, textWidth,
                            noteDetails
                        )
                    }

                    // Moves an existing id to position, as in the other sections.
                    HomeLogic.homeList.remove(
                        skippedHabits[k]!!.uniqueId!!
                    )
                    if (position < HomeLogic.homeList.size) {
                        HomeLogic.homeList.add(
                            position,
                            skippedHabits[k]!!.uniqueId!!
                        )
                    } else {
                        HomeLogic.homeList.add(
                            skippedHabits[k]!!.uniqueId!!
                        )
                    }
                    position++
                } else {
                    if (position < outer.homeFragment!!.llHabitContainer.childCount) {
                        val childView =
                            outer.homeFragment!!.llHabitContainer.getChildAt(
                                position
                            )
                        childView.setVisibility(View.VISIBLE)
                        if (!childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                R.string.str_status_completed
                            ))
                            && !childView.tag.equals(outer.homeFragment!!.getResources().getString(
                                R.string.str_status_skipped
                            ))
                        ) {
                            val vbder = childView.findViewById<View>(
                                R.id.progresshabit
                            ) as HabitBackgroundView
                            vbder.setBProperty(
                                outer.homeFragment!!.app!!,
                                skippedHabits[k]!!.habitId!!,
                                skippedHabits[k]!!.habitName!!,
                                skippedHabits[k]!!.habitIcon!!,
                                false,
                                Color.parseColor("#" + skippedHabits[k]!!.habitColor!!),
                                outer.homeFragment!!.getResources().getColor(
                                    R.color.text_heading_color
                                )
                            )
                            childView.setTag(
                                skippedHabits[k]!!.habitName!!
                            )
                            outer.homeFragment!!.setViewAttributes(
                                childView,
                                skippedHabits[k],
                                true,
                                false,
                                isTommorow,
                                2,
                                null,
                                null,
                                false, textWidth,
                                noteDetails
                            )
                        } else {
                            outer.homeFragment!!.setViewAttributes(
                                outer.homeFragment!!.addView(position, skippedHabits[k]),
                                skippedHabits[k],
                                true,
                                false,
                                isTommorow,
                                2,
                                null,
                                null,
                                false, textWidth,
                                noteDetails
                            )
                        }
                    } else {
                        outer.homeFragment!!.setViewAttributes(
                            outer.homeFragment!!.addView(position, skippedHabits[k]),
                            skippedHabits[k],
                            true,
                            false,
                            isTommorow,
                            2,
                            null,
                            null,
                            false, textWidth,
                            noteDetails
                        )
                    }

                    // New id, so it is only inserted.
                    if (position < HomeLogic.homeList.size) {
                        HomeLogic.homeList.add(
                            position,
                            skippedHabits[k]!!.uniqueId!!
                        )
                    } else {
                        HomeLogic.homeList.add(
                            skippedHabits[k]!!.uniqueId!!
                        )
                    }
                    position++
                }
                k++
            }
            // Hide the leftover views that were not reused
            while (true) {
                local16@ for (i in position until outer.homeFragment!!.llHabitContainer.childCount) {
                    val childView = outer.homeFragment!!.llHabitContainer.getChildAt(
                        i
                    )
                    childView.setVisibility(View.GONE)
                }
                break
            }
        } catch (e: Exception) {

        }

    }
}
