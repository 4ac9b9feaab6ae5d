// Stands for BaseRecyclerViewAdapterHelper 2.x's ItemTouchHelper: RecyclerView's drag and swipe helper.
package com.chad.library.adapter.base;

public class ItemTouchHelper extends androidx.recyclerview.widget.ItemTouchHelper {

    public ItemTouchHelper(Callback callback) {
        super(callback);
    }
}
