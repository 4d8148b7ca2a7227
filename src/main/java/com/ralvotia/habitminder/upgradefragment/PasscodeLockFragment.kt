/*
 * Shows the upgrade screen panel for the passcode lock by inflating its layout, with a companion
 * factory that returns a new instance without arguments.
 */
package com.ralvotia.habitminder.upgradefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ralvotia.habitminder.R

class PasscodeLockFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.upgrade_passcode, container, false)
    }

    companion object {
        fun newInstance(): PasscodeLockFragment {
            return PasscodeLockFragment()
        }
    }

}
