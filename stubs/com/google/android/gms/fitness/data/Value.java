/*
 * Stand-in for Google Fit's Value (play-services-fitness, not served): one field's number in a data
 * point.
 */
package com.google.android.gms.fitness.data;

public final class Value {
    private float value;

    public int asInt() {
        return (int) value;
    }

    public float asFloat() {
        return value;
    }

    public void setFloat(float value) {
        this.value = value;
    }

    void setInt(int value) {
        this.value = value;
    }
}
