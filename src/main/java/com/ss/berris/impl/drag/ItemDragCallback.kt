/*
 * Turns ItemTouchHelper's drag lifecycle into adapter calls: start, then moves and drag steps,
 * then end.
 */
package com.ss.berris.impl.drag

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter

/**
 * Long-press drags in any direction, no swipes; every step of a drag is reported to the adapter.
 */
class ItemDragCallback(private val adapter: BaseItemDraggableAdapter<*, *>) : ItemTouchHelper.Callback() {

    /**
     * Read when a long press is detected, so toggling the adapter's draggable flag takes effect
     * without a new callback.
     */
    override fun isLongPressDragEnabled(): Boolean = adapter.isItemDraggable

    override fun isItemViewSwipeEnabled(): Boolean = false

    /**
     * Swipe flags are 0, so a swipe never starts and onSwiped is not reached.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onItemDragMoving(source, target)
        // Returning true tells ItemTouchHelper the move happened, so it carries on from the
        // target's position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // On release, ItemTouchHelper passes a null holder with the idle state, so only a drag's
        // start reaches the adapter here; the end arrives through clearView.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            adapter.onItemDragStart(viewHolder)
        }
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // isCurrentlyActive is false while the view settles back after release, so that animation
        // is not reported as dragging.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
            adapter.onItemDragging(viewHolder, dX, dY)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.onItemDragEnd(viewHolder)
    }
}
