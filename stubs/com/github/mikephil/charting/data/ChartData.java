/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), which no registry serves:
 * only the members the app calls, keeping what they are given.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T> {
    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets == null ? 0 : dataSets.size(); }

    /** Empties every data set, keeping the sets. */
    public void clearValues() {
        if (dataSets == null) return;
        for (T set : dataSets) {
            if (set instanceof DataSet) ((DataSet<?>) set).clear();
        }
    }

    static <S> List<S> listOf(S[] sets) {
        List<S> list = new ArrayList<>();
        for (S set : sets) list.add(set);
        return list;
    }
}
