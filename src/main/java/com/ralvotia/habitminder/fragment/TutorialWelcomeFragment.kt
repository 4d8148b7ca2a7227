/*
 * First tutorial page: its Next button asks the hosting TutorialActivity to select position 1, the
 * lowest index that any page forwards. It keeps no state. The unchecked cast in onClick requires
 * TutorialActivity as the host, or the click throws ClassCastException.
 */
package com.ralvotia.habitminder.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.ralvotia.habitminder.R
import com.ralvotia.habitminder.activity.TutorialActivity
import com.ralvotia.habitminder.helper.utils.Utility

class TutorialWelcomeFragment: Fragment(), View.OnClickListener {
    companion object {
        fun newInstance():TutorialWelcomeFragment {
            return TutorialWelcomeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_tutorial_welcome, container, false)

        val buttonNext = view.findViewById<Button>(R.id.btn_next)

        buttonNext.typeface = Utility.typeface(activity!!.baseContext, 2)

        buttonNext.setOnClickListener(this)
        return view
    }

    override fun onClick(v: View?) {
        // v?.id yields null for a null view, which never equals btn_next, so such a click is
        // ignored rather than throwing.
        if (v?.id == R.id.btn_next) {
            (activity as TutorialActivity).setSelection(1)
        }
    }
}
