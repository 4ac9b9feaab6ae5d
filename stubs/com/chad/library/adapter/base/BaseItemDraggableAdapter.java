// Stands for BaseRecyclerViewAdapterHelper 2.x's draggable adapter: moves items as a drag callback reports.
package com.chad.library.adapter.base;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

/**
 * A drag callback attached with the ItemTouchHelper reports to onItemDragStart, onItemDragMoving,
 * onItemDragging and onItemDragEnd; long-press drags are on while isItemDraggable.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private boolean itemDraggable;
    private boolean moved;
    private OnItemDragListener onItemDragListener;

    public BaseItemDraggableAdapter(List<T> data) {
        super(data);
    }

    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        // The helper is ignored here, while the library keeps it and uses it to start drags from
        // the items' long presses.
        itemDraggable = true;
    }

    public boolean isItemDraggable() {
        return itemDraggable;
    }

    public void setOnItemDragListener(OnItemDragListener onItemDragListener) {
        this.onItemDragListener = onItemDragListener;
    }

    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        moved = false;
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragStart(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        List<T> data = getData();
        // There is no range check on from and to here, where the library swaps only when both
        // positions fall inside the data.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
        moved = true;
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }

    /** dx, dy: the dragged view's offset from where the drag started. */
    public void onItemDragging(RecyclerView.ViewHolder viewHolder, float dx, float dy) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragging(viewHolder, dx, dy, moved);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragEnd(viewHolder, viewHolder.getAdapterPosition());
        }
    }
}
