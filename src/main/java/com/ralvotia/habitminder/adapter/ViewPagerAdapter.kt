package com.ralvotia.habitminder.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages appear in addFragment call order. Nothing here notifies the pager, so add pages before
 * attaching the adapter.
 */
class ViewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    // A page the fragment manager restored (the activity re-created) takes the prebuilt one's
    // place, so getItem returns the page that is shown.
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        mFragmentList[position] = fragment
        return fragment
    }

    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFragment(fragment: Fragment) {
        mFragmentList.add(fragment)
    }
}
