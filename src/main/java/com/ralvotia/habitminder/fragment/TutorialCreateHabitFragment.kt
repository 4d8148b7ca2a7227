/*
 * Final tutorial page: tapping its create-habit row stores the tutorial as completed, opens
 * CreateHabitActivity tagged as coming from the tutorial, and finishes the host activity. The
 * application reference is captured in onCreateView and read in onClick, so a click can only
 * follow view creation.
 */
package com.ralvotia.habitminder.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.habit.CreateHabitActivity
import com.ralvotia.habitminder.helper.utils.PrefrenceHelper
import com.ralvotia.habitminder.util.HMApplication

class TutorialCreateHabitFragment: Fragment(), View.OnClickListener {
    var app : HMApplication? = null
    companion object {
        fun newInstance():TutorialCreateHabitFragment {
            return TutorialCreateHabitFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_tutorial_createhabit, container, false)

        val llCreateHabit = view.findViewById<LinearLayout>(R.id.ll_create_habit)

        llCreateHabit.setOnClickListener(this)


        // This is set here rather than at construction because activity is only available once the
        // fragment is attached, and onClick relies on it being non-null.
        app = activity!!.applicationContext as HMApplication

        return view
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.ll_create_habit) {

            PrefrenceHelper.setisTutorialShowCompleted(app!!, true)
            val intent = Intent(activity, CreateHabitActivity::class.java);
            intent.putExtra("from", "tutorial")
            startActivity(intent);
            activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
            // Finishing removes the tutorial from the back stack, so Back from the new screen does
            // not return here.
            activity!!.finish();
        }
    }
}
