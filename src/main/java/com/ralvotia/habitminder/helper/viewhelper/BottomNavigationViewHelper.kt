/*
 * Adjusts each item view of a bottom navigation bar in place, setting its label visibility mode
 * and top padding, then re-applying its checked state from its menu data.
 */
package com.ralvotia.habitminder.helper.viewhelper

import com.ralvotia.habitminder.util.Debug
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Class to handle Disable shift mode
 */
class BottomNavigationViewHelper {
    companion object {

        fun disableShiftMode(view: BottomNavigationView) {
            // The bar's first child must be its menu view; otherwise this cast throws
            // ClassCastException, outside the try block.
            val menuView = view.getChildAt(0) as BottomNavigationMenuView
            try {

                val count = menuView.childCount

                 for (i in 0 until count) {
                     val item = menuView.getChildAt(i) as BottomNavigationItemView

                    item.setLabelVisibilityMode(2)
                    item.setPadding(0, 15, 0, 0)
                    // The checked state is copied from the item's data, and null data throws
                    // NullPointerException.
                    item.setChecked(item.getItemData()!!.isChecked())


                }

            } catch (e: NoSuchFieldException) {
                Debug.e("BNVHelper", "Unable to get shift mode field", e)
            } catch (e: IllegalAccessException) {
                Debug.e("BNVHelper", "Unable to change value of shift mode", e)
            }
        }

    }
}
