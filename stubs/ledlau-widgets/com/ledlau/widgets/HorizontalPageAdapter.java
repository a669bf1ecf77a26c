/* Replacement for the widget library's HorizontalPageAdapter (com.ledlau.widgets), written for this
 * app: a RecyclerView adapter that inflates one layout for each item of a list and lets the subclass
 * bind it. */
package com.ledlau.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class HorizontalPageAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private final Context context;
    protected final List<T> data;
    private final int layoutId;

    public HorizontalPageAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    public abstract void bindViews(ViewHolder holder, T item, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindViews(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
