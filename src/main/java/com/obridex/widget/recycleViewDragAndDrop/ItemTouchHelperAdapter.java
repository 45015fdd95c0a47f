package com.obridex.widget.recycleViewDragAndDrop;

/**
 * Implemented by a RecyclerView adapter whose rows SimpleItemTouchHelperCallback moves.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called each time a dragged row passes over another one; the adapter moves its item and
     * notifies the move.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Called when a row is swiped away; the adapter removes its item and notifies the removal.
     */
    void onItemDismiss(int position);
}
