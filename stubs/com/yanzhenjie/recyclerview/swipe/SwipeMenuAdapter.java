/*
 * Stand-in for the older SwipeMenuAdapter of recyclerview-swipe, which the only version served
 * (1.1.4) lacks. In 1.1.4 SwipeMenuRecyclerView wraps any adapter with the swipe menu itself, so
 * this adapter only builds the content view and hands it to the view holder.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCompatCreateViewHolder(onCreateContentView(parent, viewType), viewType);
    }
}
