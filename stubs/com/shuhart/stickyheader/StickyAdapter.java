/*
 * Stand-in for StickyHeader's StickyAdapter (com.shuhart.stickyheader), which no registry serves: a
 * RecyclerView adapter that also says which row heads each item and makes and binds that header.
 */
package com.shuhart.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyAdapter<SVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    public abstract int getHeaderPositionForItem(int itemPosition);

    public abstract void onBindHeaderViewHolder(SVH holder, int headerPosition);

    public abstract SVH onCreateHeaderViewHolder(ViewGroup parent);
}
