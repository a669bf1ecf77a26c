package com.jalnoto.bsochill.views.customViews.storyView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal flings over a RecyclerView's row into left and right swipes, reported with the
 * row and its adapter position. Written in Java so callers may override with View or View?.
 */
public class MyTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnTouchActionListener {
        void onLeftSwipe(View view, int position);

        void onRightSwipe(View view, int position);
    }

    private final GestureDetector gestureDetector;

    public MyTouchListener(Context context, final RecyclerView recyclerView, final OnTouchActionListener listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // The row under the finger when it went down, before any scrolling moved the rows.
            private View touched;

            @Override
            public boolean onDown(MotionEvent event) {
                touched = recyclerView.findChildViewUnder(event.getX(), event.getY());
                return false;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null || touched == null) return false;
                float dx = end.getX() - start.getX();
                // Mostly vertical flings are left to the views below.
                if (Math.abs(dx) <= Math.abs(end.getY() - start.getY())) return false;
                int position = recyclerView.getChildAdapterPosition(touched);
                // A finger moving left asks for the next item, moving right for the previous one.
                if (dx < 0) listener.onLeftSwipe(touched, position);
                else listener.onRightSwipe(touched, position);
                return true;
            }
        });
    }

    /**
     * Every event is only watched, never taken, so the rows keep their own taps.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
