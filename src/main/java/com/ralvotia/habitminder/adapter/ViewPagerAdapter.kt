package com.ralvotia.habitminder.adapter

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

    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFragment(fragment: Fragment) {
        mFragmentList.add(fragment)
    }
}
