/*
 * Displays statistics for the entry at StatsHelperLogic.position on a circular progress bar and
 * several text views. onCreateView binds the views and applies starting constraints, and
 * onViewCreated sets viewIntialize, which every refresh path requires. visiableToUser,
 * updateRecords and updateStrealRecords copy StatsHelperLogic.position into position and then call
 * viewLayoutUpdate, which reads the matching StatisticsModel from StatsHelperLogic.arrStatistics.
 * StatsHelperLogic.lastposition1 holds the position that was last drawn. When the new position
 * differs from it, the values animate up from zero and the streak rows may scale while the
 * constraint set switches; otherwise the values are set directly.
 */
package com.ralvotia.habitminder.statsfragment

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment

import at.grabner.circleprogress.CircleProgressView

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic
import com.ralvotia.habitminder.model.StatisticsModel
import com.ralvotia.habitminder.model.dbmodel.HabitModel

class StatisticsFragment1 : Fragment() {

    var root: ConstraintLayout? = null
    var circleProgressView: CircleProgressView? = null
    var tvCompRate: AppCompatTextView? = null
    var tvCurrentStreak: AppCompatTextView? = null
    var tvLongStreak: AppCompatTextView? = null
    var tvCompleted: AppCompatTextView? = null
    var tvStarted: AppCompatTextView? = null
    var tvNotDone: AppCompatTextView? = null
    /**
     * Index into StatsHelperLogic.arrayHabit and arrStatistics. Index 0 gets the
     * text_heading_color bar and the fragment_stats_all constraints; every other index gets its
     * habit's colour and fragment_stats_other.
     */
    var position: Int = 0
    private var llCurrentStreak: LinearLayout? = null
    private var llLongStreak: LinearLayout? = null
    /**
     * Set only in onViewCreated and never cleared, so refreshes are skipped until the views below
     * have been looked up.
     */
    private var viewIntialize: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_stats, container, false)

        llCurrentStreak = root.findViewById(R.id.ll_current_streak)
        llLongStreak = root.findViewById(R.id.ll_long_streak)

        // The field holds the inner ConstraintLayout with id root, not the inflated view, because
        // updateConstraints applies constraint sets to it.
        this.root = root.findViewById(R.id.root)
        tvCompRate = root.findViewById(R.id.tv_val)
        tvCurrentStreak = root.findViewById(R.id.tv_current_streak)
        tvLongStreak = root.findViewById(R.id.tv_long_streak)
        tvCompleted = root.findViewById(R.id.tv_completed)
        tvStarted = root.findViewById(R.id.tv_started)
        tvNotDone = root.findViewById(R.id.tv_not_done)
        circleProgressView = root.findViewById(R.id.circle_progress)
        // With maxValue 100 the bar takes percentages, so a completionRate of 0.75 is drawn as 75.
        // Seek mode off keeps the bar read-only.
        circleProgressView!!.innerContourSize = 0f
        circleProgressView!!.outerContourSize = 0f
        circleProgressView!!.maxValue = 100f
        circleProgressView!!.isSeekModeEnabled = false

        // Chooses the starting constraints from whatever position held when the view was created,
        // which is 0 for a fresh instance.
        if (position == 0) {
            updateConstraints(R.layout.fragment_stats_all)
        } else {
            updateConstraints(R.layout.fragment_stats_other)
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewIntialize = true
    }

    /**
     * Refreshes each time the hosting container marks this fragment visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            visiableToUser()
        }
    }

    fun visiableToUser() {
        // Any exception during the refresh is swallowed, leaving the previously shown values in
        // place.
        try {
            // Skips the refresh when the views are not ready or there are no habits.
            if (viewIntialize && StatsHelperLogic.arrayHabit.size > 0) {

                position = StatsHelperLogic.position

                viewLayoutUpdate(StatsHelperLogic.statisticsModel)

            }
        } catch (e: Exception) {

        }
    }

    fun updateConstraints(id: Int) {
        val constraintSet = ConstraintSet()
        // Copies only the constraints from the given layout resource and applies them to root. The
        // ChangeBounds transition uses OvershootInterpolator, so moving views slightly pass their
        // target before settling.
        constraintSet.clone(activity, id)
        constraintSet.applyTo(root)
        val changeBounds = ChangeBounds()
        changeBounds.interpolator = OvershootInterpolator()
        TransitionManager.beginDelayedTransition(root, changeBounds)
    }

    companion object {
        fun newInstance(): StatisticsFragment1 {
            return StatisticsFragment1()
        }
    }

    private fun viewLayoutUpdate(statisticsModel: StatisticsModel?) {

        if (viewIntialize) {

            // When position is past the end of arrStatistics, the bar colour is left unchanged and
            // every number below falls back to 0.
            if (position < StatsHelperLogic.arrStatistics.size) {

                Log.d(
                    "HabitMider",
                    "COLOR " + (StatsHelperLogic.arrayHabit.get(position) as HabitModel).habitColor
                )
                Log.d("HabitMider", "POSITION " + position)

                if (position == 0) {
                    try {
                        // getColor runs inside its own try, so a failure here still lets the
                        // numbers update.
                        circleProgressView!!.setBarColor(
                            *arrayOf(
                                activity!!.resources.getColor(R.color.text_heading_color)
                            ).toIntArray()
                        )
                    } catch (extion: Exception) {

                    }
                } else {
                    // habitColor is expected to be hex digits without a leading '#', which is
                    // added here before parsing.
                    circleProgressView!!.setBarColor(
                        Color.parseColor("#" + (StatsHelperLogic.arrayHabit.get(position) as HabitModel).habitColor)
                    )
                }
            }

            val compRate: Float
            var currentStreak: Float
            var longestStreak: Float
            val completed: Float
            val started: Float
            val notDone: Float

            // The !! unwraps throw if the model holds a null count. The model's defaults are 0,
            // not null.
            if (position < StatsHelperLogic.arrStatistics.size) {
                compRate =
                    (StatsHelperLogic.arrStatistics.get(position) as StatisticsModel).completionRate.toFloat()
                completed =
                    (StatsHelperLogic.arrStatistics.get(position) as StatisticsModel).completed!!.toFloat()
                started =
                    (StatsHelperLogic.arrStatistics.get(position) as StatisticsModel).started!!.toFloat()
                notDone =
                    (StatsHelperLogic.arrStatistics.get(position) as StatisticsModel).notDone!!.toFloat()
                currentStreak =
                    (StatsHelperLogic.arrStatistics.get(position) as StatisticsModel).currentStreak!!.toFloat()
                longestStreak =
                    (StatsHelperLogic.arrStatistics.get(position) as StatisticsModel).longestStreak!!.toFloat()
            } else {
                compRate = 0f
                completed = 0f
                started = 0f
                notDone = 0f
                currentStreak = 0f
                longestStreak = 0f
            }

            // Streaks from the given model take precedence over the cached list
            if (statisticsModel != null) {
                // These overwrite only the two streak values; rate and counts still come from
                // arrStatistics.
                currentStreak = statisticsModel.currentStreak!!.toFloat()
                longestStreak = statisticsModel.longestStreak!!.toFloat()
            }


            // A changed position animates every value from 0. updateRecords sets lastposition1 to
            // -1 to force this.
            if (StatsHelperLogic.lastposition1 != position) {

                animatedProgress(0f, compRate * 100)
                // The bar gets the unrounded percentage and the text gets the rounded one: 0.756
                // becomes 75.6 on the bar and 76 as text.
                val mData = Math.round(compRate * 100)
                animatedTextView(
                    0f,
                    mData.toFloat(),
                    tvCompRate!!
                )

                animatedTextView(
                    0f,
                    completed,
                    tvCompleted!!
                )

                animatedTextView(0f, started, tvStarted!!)
                animatedTextView(0f, notDone, tvNotDone!!)
                animatedTextView(0f, currentStreak, tvCurrentStreak!!)
                animatedTextView(0f, longestStreak, tvLongStreak!!)

            } else {
                circleProgressView!!.setValue(compRate * 100)
                tvCompRate!!.text = Math.round(compRate * 100).toString()
                // toInt truncates, so 2.9 would show as 2.
                tvCompleted!!.text = completed.toInt().toString()
                tvStarted!!.text = started.toInt().toString()
                tvNotDone!!.text = notDone.toInt().toString()
                tvCurrentStreak!!.text = currentStreak.toInt().toString()
                tvLongStreak!!.text = longestStreak.toInt().toString()
            }

            // Moving onto position 0 from any other value, including -1, scales the streak rows in
            // and applies fragment_stats_all when the animation starts.
            if (position == 0 && StatsHelperLogic.lastposition1 != 0) {
                val animFadeIn =
                    AnimationUtils.loadAnimation(activity, R.anim.scale_in_anim)
                animFadeIn.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        updateConstraints(R.layout.fragment_stats_all)
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    override fun onAnimationEnd(animation: Animation) {

                    }
                })
                llCurrentStreak!!.startAnimation(animFadeIn)
                llLongStreak!!.startAnimation(animFadeIn)
            } else if (StatsHelperLogic.lastposition1 <= 0 && position != StatsHelperLogic.lastposition1) {
                val animFadeOut =
                    AnimationUtils.loadAnimation(activity, R.anim.scale_out_anim)
                animFadeOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        updateConstraints(R.layout.fragment_stats_other)
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    override fun onAnimationEnd(animation: Animation) {

                    }
                })
                llCurrentStreak!!.startAnimation(animFadeOut)
                llLongStreak!!.startAnimation(animFadeOut)
            }

            // Recorded so the next call can tell whether the position changed.
            StatsHelperLogic.lastposition1 = position
        }
    }


    /**
     * Counts the text from initialValue to finalValue over 400 ms, truncating each frame to a
     * whole number.
     */
    private fun animatedTextView(
        initialValue: Float,
        finalValue: Float,
        tvView: AppCompatTextView
    ) {
        val valueAnimator = ValueAnimator.ofFloat(initialValue, finalValue)
        valueAnimator.duration = 400
        valueAnimator.addUpdateListener { animator ->
            tvView.text = (animator.animatedValue as Float).toInt().toString()
        }
        valueAnimator.start()
    }

    /**
     * Animates the bar over the same 400 ms as the text, so both finish together.
     */
    private fun animatedProgress(initialValue: Float, finalValue: Float) {
        val valueAnimator = ValueAnimator.ofFloat(initialValue, finalValue)
        valueAnimator.duration = 400
        valueAnimator.addUpdateListener { animator ->
            circleProgressView!!.setValue(animator.animatedValue as Float)
        }
        valueAnimator.start()
    }

    /**
     * Because -1 differs from every index, this always animates the values and runs one of the
     * layout transitions.
     */
    fun updateRecords() {
        position = StatsHelperLogic.position
        StatsHelperLogic.lastposition1 = -1
        viewLayoutUpdate(StatsHelperLogic.statisticsModel)
    }

    /*** Update Current Streak and Longest Streak ***/

    fun updateStrealRecords() {

        // Unlike updateRecords, lastposition1 is kept here, so values animate only if the position
        // actually changed.
        position = StatsHelperLogic.position

        // Makes the streak rows visible again for any non-zero position once the views exist.
        if (position != 0 && viewIntialize) {
            llCurrentStreak!!.visibility = View.VISIBLE
            llLongStreak!!.visibility = View.VISIBLE
        }
        viewLayoutUpdate(StatsHelperLogic.statisticsModel)
    }

}
