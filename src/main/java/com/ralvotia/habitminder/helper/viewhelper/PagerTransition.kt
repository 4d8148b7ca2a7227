package com.ralvotia.habitminder.helper.viewhelper

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Page transition of the pagers: a page fades out as it slides away from the centre and fades in
 * as it slides into place.
 */
class PagerTransition : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.alpha = if (position <= -1f || position >= 1f) 0f else 1f - Math.abs(position)
    }
}
