/*
 * Shows a four-page statistics pager above a horizontal habit list, and refreshes both whenever
 * habits are fetched. onCreateView builds the pager, replaces ViewPager's scroller by reflection,
 * wires the bullets and page tracking, and registers a local refresh receiver. Becoming visible or
 * receiving the "refersh_stats" broadcast starts StatsHelperLogic.fetchAllHabits with this
 * fragment as the callback. onFetchAllHabits then fills the habit adapter, resets
 * StatsHelperLogic's position fields and tells the page in varfragment to reload. Shared state
 * lives in StatsHelperLogic (arrayHabit, position, lastposition1-4) and in Utility (the
 * summary-loaded flag and the saved page index).
 */
package com.ralvotia.habitminder.fragment.homefragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.adapter.StatsHabitAdapter
import com.ralvotia.habitminder.customui.view.CustomViewPager
import com.ralvotia.habitminder.helper.logichelper.StatsHelperLogic
import com.ralvotia.habitminder.helper.utils.Utility
import com.ralvotia.habitminder.helper.viewhelper.FixedSpeedScroller
import com.ralvotia.habitminder.helper.viewhelper.PagerBullet
import com.ralvotia.habitminder.model.StatisticsModel
import com.ralvotia.habitminder.model.dbmodel.HabitModel
import com.ralvotia.habitminder.statsfragment.StatisticsFragment1
import com.ralvotia.habitminder.statsfragment.StatisticsFragment2
import com.ralvotia.habitminder.statsfragment.StatisticsFragment3
import com.ralvotia.habitminder.statsfragment.StatisticsFragment4
import com.ralvotia.habitminder.util.HMApplication
import java.util.Vector

class StatisticsFragment :Fragment(), StatsHelperLogic.WaitResultHabit, StatsHabitAdapter.StatHabitAdapterInterface {

    private var mViewPager: CustomViewPager? = null
    /**
     * Page that callbacks dispatch to. setupViewPager sets it to the first page, and it is updated
     * on page selection, on habit clicks and when instantiateItem swaps in a restored page.
     */
    var varfragment: Fragment? = null
    var appdata: HMApplication? = null
    var mAdapter: StatsFragmentPagerAdapter? = null
    var statHabitsAdapter: StatsHabitAdapter? = null
    var tvHabitName: AppCompatTextView? = null
    var rlMsg: RelativeLayout? = null

    companion object {
        fun newInstance(): StatisticsFragment {
            return StatisticsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.fragment_statstics, container, false)
        mViewPager  = v.findViewById<CustomViewPager>(R.id.viewpager)
        mViewPager!!.setPagingEnabled(true)
        // With four pages, a limit of 3 keeps every page alive on both sides of the current one,
        // so the fragments that getItem returns stay attached.
        mViewPager!!.setOffscreenPageLimit(3)
        // Throws ClassCastException unless the application object is an HMApplication.
        appdata = activity!!.applicationContext as HMApplication

        tvHabitName = v.findViewById<AppCompatTextView>(R.id.tv_habit_name)
        rlMsg = v.findViewById<RelativeLayout>(R.id.rl_error_msg)

        // Needs mViewPager to be assigned first, because setupViewPager dereferences it with !!.
        setupViewPager()


        try {
            // Replaces ViewPager's private mScroller so page changes animate over a fixed 450 ms.
            // Any failure is swallowed and the default scroller stays in place.
            val mScroller = ViewPager::class.java!!.getDeclaredField("mScroller")
            mScroller.setAccessible(true)
            val context = mViewPager!!.getContext()
            val scroller = FixedSpeedScroller(context)
            scroller.setFixedDuration(450)
            mScroller.set(mViewPager, scroller)
        } catch (e: Exception) {
        }
        val pagerBullet = v.findViewById<PagerBullet>(R.id.pager_bullet)
        pagerBullet.setViewPager(mViewPager)
        pagerBullet.invalidateBullets()
        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Saves the page index into Utility so a recreated view reopens the same page, then
            // moves the bullet and retargets varfragment. The newly selected page is not told to
            // reload here.
            override fun onPageSelected(position: Int) {
                Utility.setNavStatsPosition(position)
                pagerBullet.setIndicatorItem(position)
                varfragment = getActiveFragment()
                Log.i("Current Frag", "" + varfragment)

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        val recyclerView = v.findViewById<RecyclerView>(R.id.recyclerview) as RecyclerView
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.setLayoutManager(layoutManager)
        // Passing this as the adapter's interface routes habit taps back to onStatsHabitClicked.
        statHabitsAdapter = StatsHabitAdapter(activity!!, this, appdata!!)
        recyclerView.setAdapter(statHabitsAdapter)

        // Clears the flag, so the next fetchAllHabits call receives false until onFetchAllHabits
        // sets it true again.
        Utility.setSummaryLoaded(false);
        mViewPager!!.setCurrentItem(0)
        // Jumps to the saved page, and the listener updates varfragment. If the saved index is 0,
        // no selection event fires, which is harmless because setupViewPager already made page 0
        // the target.
        mViewPager!!.setCurrentItem(Utility.getNavStatsPosition())


        // Paired with the unregister in onDestroyView, so the receiver only runs while this view
        // exists.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(refreshReceiver, IntentFilter("refersh_stats"));

        return v
    }

    override fun onDestroyView() {
        // Uses activity!!, so this throws if the fragment is already detached at this point.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(refreshReceiver);
        super.onDestroyView()


    }

    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Starts a refetch and immediately refreshes the current page with the data already
            // held. The page is refreshed again once onFetchAllHabits arrives.
            StatsHelperLogic.fetchAllHabits(HMApplication.getInstance(), Utility.isSummaryLoaded(), this@StatisticsFragment);

            callVisibleToUser()
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses whatever arrayHabit holds from an earlier fetch; 0 or 1 entries shows the error
        // message.
        if (StatsHelperLogic.arrayHabit.size > 1) {
            viewVisiable(true)
        } else {
            viewVisiable(false)
        }


    }



    /**
     * Can be called before the view exists. In that case the retry runnable is posted, and that
     * path fetches without calling callVisibleToUser.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            if (getView() != null) {
                StatsHelperLogic.fetchAllHabits(HMApplication.getInstance(), Utility.isSummaryLoaded(), this);
                callVisibleToUser()

            } else {
                handler.postDelayed(runnable, 100);

            }

        }

    }


    /**
     * Bound to the looper of the thread that constructs the fragment, so the retries run on that
     * thread.
     */
    var handler = Handler()

    // Retries every 100 ms until the view exists, then loads the habits
    var runnable: Runnable = object : Runnable {
        override fun run() {
            if (getView() != null) {
                // Also drops any queued copies of this runnable, so repeated visibility hints end
                // in one fetch per pending chain rather than extra retries.
                handler.removeCallbacks(this)//<-- stop Runnable
                StatsHelperLogic.fetchAllHabits(HMApplication.getInstance(), Utility.isSummaryLoaded(), this@StatisticsFragment);

            } else {
                handler.postDelayed(this, 100)
            }
        }
    }

    /**
     * Does nothing until a page target exists. Otherwise it updates the error panel and tells the
     * current page to reload through its own visiableToUser.
     */
    private fun callVisibleToUser() {
        if (varfragment != null) {
            Utility.setSummaryLoaded(false);
            if (StatsHelperLogic.arrayHabit.size > 1) {
                viewVisiable(true)

            } else {
                viewVisiable(false)

            }

            if (varfragment is StatisticsFragment1) {
                val statFragment1 = varfragment as StatisticsFragment1
                statFragment1.visiableToUser()
            } else if (varfragment is StatisticsFragment2) {
                val statFragment2 = varfragment as StatisticsFragment2
                statFragment2.visiableToUser()
            } else if (varfragment is StatisticsFragment3) {
                val statFragment3 = varfragment as StatisticsFragment3
                statFragment3.visiableToUser()
            } else if (varfragment is StatisticsFragment4) {
                val statFragment4 = varfragment as StatisticsFragment4
                statFragment4.visiableToUser()
            }


        }
    }

    /**
     * runOnUiThread runs the block inline when already on the UI thread, and posts it otherwise.
     * true hides rlMsg and false shows it.
     */
    private fun viewVisiable(isVisiable: Boolean) {
        activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                if (isVisiable) {
                    rlMsg!!.visibility = View.GONE

                } else {
                    rlMsg!!.visibility = View.VISIBLE

                }

            }
        })
    }

    /**
     * Here the view pager of fragment is initialized.
     */
    private fun setupViewPager() {

        // Made the target at once, so callbacks have a page to update before any page selection
        // happens.
        varfragment = StatisticsFragment1()
        val listFragment1 = StatisticsFragment2()
        val listFragment2 = StatisticsFragment3()
        val listFragment3 = StatisticsFragment4()

        // Add the statistics fragments to a vector
        val listFragments = Vector<Fragment>()
        listFragments.add(varfragment as StatisticsFragment1)
        listFragments.add(listFragment1)
        listFragments.add(listFragment2)
        listFragments.add(listFragment3)


        // Pages are children of this fragment, so the child manager saves and restores them with
        // it.
        val childFragmentManager = getChildFragmentManager()

        // Create StatsFragmentPagerAdapter object and set for ViewPager
        mAdapter = StatsFragmentPagerAdapter(childFragmentManager, listFragments)

        mViewPager!!.adapter = mAdapter
    }

    /**
     * getItem always returns the held instance for a position and never creates one. Both
     * ViewPager and getActiveFragment rely on this. A page the fragment manager restored replaces
     * the prebuilt one in instantiateItem.
     */
    inner class StatsFragmentPagerAdapter(fm: FragmentManager, private val mFragments: List<Fragment>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            // After recreation the manager can return a restored page instead of the prebuilt one.
            // For example, position 1 yields a restored StatisticsFragment2, which replaces list
            // entry 1 and becomes varfragment if the old entry was the target. The MutableList
            // cast works because setupViewPager passes a Vector.
            if (mFragments[position] !== fragment) {
                if (varfragment === mFragments[position]) varfragment = fragment
                (mFragments as MutableList<Fragment>)[position] = fragment
            }
            return fragment
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }

    /**
     * Returns the held instance for the current page. Any exception, such as a null mViewPager,
     * yields null.
     */
    fun getActiveFragment(): Fragment? {
        try {
            return if (mAdapter != null) {
                mAdapter!!.getItem(mViewPager!!.getCurrentItem())
            } else {
                null
            }
        } catch (e: Exception) {
        }

        return null
    }
    /**
     * Stores the tapped position in StatsHelperLogic. Position 0 gets the all-habits label and any
     * other position gets the resolved habit name. The first page reacts through
     * StatsHelperLogic.displayCalStreak, while the other pages are told directly through
     * updateWhenHabitSelection.
     */
    override fun onStatsHabitClicked(habitModel: HabitModel, position: Int) {

        StatsHelperLogic.position = position
        Log.d("HabitMinder Pos", "" + position)
        if (position == 0) {
            tvHabitName!!.text = resources.getString(R.string.stats_all_habits)
        } else {
            tvHabitName!!.text = appdata!!.resolveHabitName(habitModel.habitId.toString(), habitModel.habitName.toString())
        }
        varfragment = getActiveFragment()
        if (varfragment != null) {
            if (varfragment is StatisticsFragment1) {
                StatsHelperLogic.displayCalStreak(position);

            } else if (varfragment is StatisticsFragment2) {
                val statFragment2 = varfragment as StatisticsFragment2
                statFragment2.updateWhenHabitSelection()

            } else if (varfragment is StatisticsFragment3) {
                val statFragment3 = varfragment as StatisticsFragment3
                statFragment3.updateWhenHabitSelection()

            } else if (varfragment is StatisticsFragment4) {
                val statFragment4 = varfragment as StatisticsFragment4
                statFragment4.updateWhenHabitSelection()

            }


        }
    }

    /**
     * Switches to the UI thread, is skipped when there is no activity, and returns if the fragment
     * was detached before the block ran. It resets the selection to 0 and lastposition1-4 to -1
     * before the current page reloads.
     */
    override fun onFetchAllHabits(arrayHabit: ArrayList<HabitModel>, arrStatistics: ArrayList<StatisticsModel>?) {
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                if (!isAdded) return

                updateRecords()

                Utility.setSummaryLoaded(true);
                StatsHelperLogic.position = 0;
                StatsHelperLogic.lastposition1 = -1;

                StatsHelperLogic.lastposition2 = -1;
                StatsHelperLogic.lastposition3 = -1;
                StatsHelperLogic.lastposition4 = -1;
                if (StatsHelperLogic.arrayHabit.size > 1) {

                    if (varfragment != null) {

                        if (varfragment is StatisticsFragment1) {
                            // Cleared so the first page rebuilds its records from fresh data
                            // instead of a model left over from earlier.
                            StatsHelperLogic.statisticsModel = null
                            val statFragment1 = varfragment as StatisticsFragment1
                            statFragment1.updateRecords()
                        } else if (varfragment is StatisticsFragment2) {
                            val statFragment2 = varfragment as StatisticsFragment2
                            statFragment2.visiableToUser()

                        } else if (varfragment is StatisticsFragment3) {
                            val statFragment3 = varfragment as StatisticsFragment3
                            statFragment3.visiableToUser()

                        } else if (varfragment is StatisticsFragment4) {
                            val statFragment4 = varfragment as StatisticsFragment4
                            statFragment4.visiableToUser()

                        }

                    }
                }
            }
        })
    }

    /**
     * Only the first page reacts to streak results. No thread switch happens here, so the caller's
     * thread is used.
     */
    override fun onFetchStreakHabits() {
        if (varfragment != null) {
            if (varfragment is StatisticsFragment1) {
                val statFragment1 = varfragment as StatisticsFragment1
                statFragment1.updateStrealRecords()
            }
        }
    }
    /**
     * Fills the habit list only when arrayHabit has more than one entry, and passes the reset
     * position 0 to the adapter. With 0 or 1 entries it only shows the error message.
     */
    private fun updateRecords() {
        StatsHelperLogic.position = 0

        if (StatsHelperLogic.arrayHabit.size > 1) {
            viewVisiable(true)

            // Called from onFetchAllHabits, which is already on the UI thread, so this block runs
            // inline.
            activity!!.runOnUiThread(object : Runnable {
                override fun run() {


                    statHabitsAdapter!!.addAll(StatsHelperLogic.arrayHabit)
                    if (statHabitsAdapter != null)
                        statHabitsAdapter!!.setLastPosition(StatsHelperLogic.position)


                }
            })


        } else {
            viewVisiable(false)
        }
    }
}
