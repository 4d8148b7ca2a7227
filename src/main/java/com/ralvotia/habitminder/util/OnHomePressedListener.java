/*
 * Callbacks for a press and a long press of the home key.
 */
package com.ralvotia.habitminder.util;

public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
