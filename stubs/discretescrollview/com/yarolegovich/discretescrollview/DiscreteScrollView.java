/*
 * Replacement for the scroll view library's DiscreteScrollView (discrete-scrollview), written for
 * this app: a horizontal RecyclerView that settles on one item at a time, in the centre, applies the
 * item transformer to the items as they scroll, and tells its listeners when the centred item
 * changes.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages items with a LinearLayoutManager and a PagerSnapHelper and re-centres them after each
 * layout. Listeners hear only when the centred adapter position changes to a real one. The
 * transformer gets each child's offset from the centre, measured in that child's own widths.
 */
public class DiscreteScrollView extends RecyclerView {
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private ScaleTransformer transformer;
    private int currentPosition = NO_POSITION;
    private int positionToCentre = NO_POSITION;

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    /** Keeps this many items beyond the visible ones ready to show. */
    public void setOffscreenItems(int items) {
        // This only sizes the cache of off-screen holders, whereas the library lays out this many
        // extra items.
        setItemViewCacheSize(items);
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        positionToCentre = position;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        if (getScrollState() == SCROLL_STATE_IDLE) post(this::settle);
    }

    /** Brings the item scrolled to, else the one nearest the centre, to the centre. */
    private void settle() {
        View item = positionToCentre == NO_POSITION ? null : getLayoutManager().findViewByPosition(positionToCentre);
        if (item == null) item = snapHelper.findSnapView(getLayoutManager());
        if (item == null) return;
        positionToCentre = NO_POSITION;
        int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), item);
        if (distance[0] != 0) scrollBy(distance[0], 0);
        notifyIfCurrentChanged();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        applyTransformer();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) notifyIfCurrentChanged();
    }

    private void applyTransformer() {
        if (transformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) continue;
            transformer.transformItem(child, (centreOf(child) - getWidth() / 2f) / child.getWidth());
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyIfCurrentChanged() {
        View centred = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (centred == null || Math.abs(centreOf(child) - getWidth() / 2f) < Math.abs(centreOf(centred) - getWidth() / 2f)) {
                centred = child;
            }
        }
        int position = centred == null ? NO_POSITION : getChildAdapterPosition(centred);
        if (position == currentPosition || position == NO_POSITION) return;
        currentPosition = position;
        ViewHolder holder = getChildViewHolder(centred);
        for (OnItemChangedListener listener : new ArrayList<>(listeners)) listener.onCurrentItemChanged(holder, position);
    }

    private static float centreOf(View child) {
        return (child.getLeft() + child.getRight()) / 2f;
    }
}
