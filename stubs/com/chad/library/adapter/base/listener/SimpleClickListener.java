// Stands for BaseRecyclerViewAdapterHelper 2.x's item touch listener: turns taps and long presses on items into calls.
package com.chad.library.adapter.base.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public abstract void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    public abstract void onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    /** A tap inside a view registered with BaseViewHolder.addOnClickListener. */
    public abstract void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    public abstract void onItemChildLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    dispatch(e, false);
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dispatch(e, true);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void dispatch(MotionEvent e, boolean longPress) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Header, footer and empty views get no special handling here, while the library skips
        // them and counts positions after the headers.
        if (child == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Every long press goes to onItemLongClick here; the library first tries views registered
        // for child long clicks and calls onItemChildLongClick for them, which nothing in this
        // stub calls.
        if (longPress) {
            onItemLongClick(adapter, child, position);
            return;
        }
        if (holder instanceof BaseViewHolder) {
            for (int id : ((BaseViewHolder) holder).getChildClickViewIds()) {
                View view = child.findViewById(id);
                if (view != null && view.isShown() && contains(view, e)) {
                    onItemChildClick(adapter, view, position);
                    return;
                }
            }
        }
        onItemClick(adapter, child, position);
    }

    private boolean contains(View view, MotionEvent e) {
        int[] list = new int[2];
        int[] at = new int[2];
        recyclerView.getLocationOnScreen(list);
        view.getLocationOnScreen(at);
        float x = list[0] + e.getX();
        float y = list[1] + e.getY();
        return x >= at[0] && x < at[0] + view.getWidth() && y >= at[1] && y < at[1] + view.getHeight();
    }
}
