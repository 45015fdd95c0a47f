package com.obridex.widget.recycleViewDragAndDrop;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets rows be dragged up and down to reorder them. A drag starts only through
 * ItemTouchHelper.startDrag, which the lists call from a row's touch listener while their drag
 * mode is on; a long press starts nothing and swiping is off. Each step of a drag goes to the
 * adapter's onItemMove, and OnDragDoneListener is told once the dropped row has settled, if it
 * moved.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    private boolean isMoved = false;

    private OnDragDoneListener onDragDoneListener;

    public interface OnDragDoneListener {
        void onDragDone();
    }

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        isMoved = true;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    /**
     * Called when the dropped row has finished its settle animation.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (isMoved) {
            isMoved = false;
            if (onDragDoneListener != null)
                onDragDoneListener.onDragDone();
        }
    }

    public void setOnDragDoneListener(OnDragDoneListener onDragDoneListener) {
        this.onDragDoneListener = onDragDoneListener;
    }
}
