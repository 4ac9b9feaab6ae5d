// Stands for BaseRecyclerViewAdapterHelper 2.x's drag listener, told by BaseItemDraggableAdapter.
package com.chad.library.adapter.base.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemDragListener {
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

    /** hasMoved: the item has changed places since the drag started. */
    void onItemDragging(RecyclerView.ViewHolder viewHolder, float dx, float dy, boolean hasMoved);

    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
