/*
 * Tracks one touch at a time in three fields. ACTION_DOWN stores the child under the finger and
 * the start point. A MOVE past the slop, a second finger or a cancel forgets that child. UP fires
 * onItemClick only when the same child is still under the finger.
 */
package com.dev.puer.guestsvk.Listners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Reports a tap on a row: a DOWN and an UP on the same child with no more movement than the touch
 * slop. The Context may be null, since the callers build this in a field initializer.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mListener;
    /**
     * Null whenever no tap is in progress; every UP clears it.
     */
    private View mDownChild;
    private float mDownX;
    private float mDownY;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownChild = view.findChildViewUnder(e.getX(), e.getY());
                mDownX = e.getX();
                mDownY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownChild != null && isMoved(view, e)) {
                    mDownChild = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Cleared before the checks so a stale child can never carry into the next
                // gesture.
                View child = mDownChild;
                mDownChild = null;
                // With a slop of 24, a DOWN at (100, 200) and an UP at (110, 230) differ by 30 in
                // y, so no click fires.
                if (child != null && mListener != null && !isMoved(view, e)
                        && view.findChildViewUnder(e.getX(), e.getY()) == child) {
                    int position = view.getChildAdapterPosition(child);
                    // NO_POSITION occurs when the child has no adapter position yet, such as right
                    // after a data change and before the next layout.
                    if (position != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(child, position);
                        // Returning true makes the RecyclerView take the UP, so the child does not
                        // also handle it; every other path returns false and lets events pass.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                mDownChild = null;
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean isMoved(RecyclerView view, MotionEvent e) {
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        return Math.abs(e.getX() - mDownX) > slop || Math.abs(e.getY() - mDownY) > slop;
    }
}
