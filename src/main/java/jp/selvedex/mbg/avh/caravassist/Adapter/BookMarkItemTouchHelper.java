/*
 * ItemTouchHelper callback that lets bookmark rows be reordered by long-press drag in any
 * direction, with swiping turned off. Each accepted move is forwarded as a pair of adapter
 * positions to the ItemTouchListener, which must reorder the data itself. A row gets a highlight
 * background while it is dragged, and the list background is restored when the interaction ends.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import jp.selvedex.mbg.avh.caravassist.R;

public class BookMarkItemTouchHelper extends ItemTouchHelper.Callback {

    private BookMarkRecyclerAdapter.ItemTouchListener mListener;
    private BookMarkRecyclerAdapter mAdapter;
    /**
     * Defaults to false. While it is true, long-press dragging is turned off.
     */
    private boolean isEdit;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public BookMarkItemTouchHelper(BookMarkRecyclerAdapter.ItemTouchListener listener){
        mListener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        if(isEdit){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four drag directions are allowed so rows can move in a grid or a list. A swipe mask
        // of 0 also blocks swipes.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types are never exchanged. Returning false leaves the dragged row
        // where it was.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Returning true tells ItemTouchHelper the move was applied, so the listener must update
        // the data and notify the adapter for the rows to stay in sync.
        mListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a drag or swipe start gets the highlight. The idle state does not reset it here,
        // because clearView does that.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundResource(R.color.dialog_background_color);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the drag ends or is cancelled and restores the normal row background.
        viewHolder.itemView.setBackgroundResource(R.color.list_background_color);
        super.clearView(recyclerView, viewHolder);
    }
}
