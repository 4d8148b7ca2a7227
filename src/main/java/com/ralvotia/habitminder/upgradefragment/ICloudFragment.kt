/*
 * Shows the upgrade screen panel for sync by inflating its layout, with a companion factory that
 * returns a new instance without arguments.
 */
package com.ralvotia.habitminder.upgradefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ralvotia.habitminder.R

class ICloudFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager attaches the returned view; attaching
        // here would add it twice.
        return inflater.inflate(R.layout.upgrade_icloud_sync, container, false)
    }

    companion object {

        fun newInstance(): ICloudFragment {
            return ICloudFragment()
        }
    }

}
