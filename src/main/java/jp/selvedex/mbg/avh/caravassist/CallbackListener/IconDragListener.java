/*
 * Handles icon drags in edit mode 1 for the RecyclerViews and the LinearLayout restore area it is
 * attached to. The drag's local state is the dragged item view; the integer tag on its grandparent
 * RecyclerView names the list, where a negative tag means the bar and a non-negative one is a
 * main-grid page index. On a drop it works out the source and the target, then either swaps icons
 * inside the bar itself or hands main-to-bar and bar-to-main moves to HomeCustomListener. Location
 * events tell the host whether a bar icon may leave, and the end event resets the host's editing
 * UI.
 */
package jp.selvedex.mbg.avh.caravassist.CallbackListener;

import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.NewHomeCustomActivity;
import jp.selvedex.mbg.avh.caravassist.Adapter.IconRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class IconDragListener implements View.OnDragListener {

    private static final String TAG = "DragListener";

    private HomeCustomListener mHomeCustomListener;

    public IconDragListener(HomeCustomListener listener) {
        this.mHomeCustomListener = listener;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        // Returning false on ACTION_DRAG_STARTED means Android sends this view no further events
        // for that drag, so outside icon mode the view ignores the whole drag.
        if (mHomeCustomListener == null || mHomeCustomListener.getEditMode() != 1){
            return false;
        }

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // a negative tag marks the bar list
                boolean isFromBar = (int) ((RecyclerView) ((View) event.getLocalState()).getParent().getParent()).getTag() < 0;
                if (isFromBar) mHomeCustomListener.onIconMoveStart();
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                event.getX();
                event.getY();
                break;

            case DragEvent.ACTION_DROP:
                View view = (View) event.getLocalState();

                RecyclerView recyclerView = (RecyclerView) view.getParent().getParent();
                IconRecyclerAdapter iconRecyclerAdapter = (IconRecyclerAdapter) recyclerView.getAdapter();

                // The item view's tag holds its position in the source list.
                int originPos = (int) view.getTag();
                List<Integer> originList = iconRecyclerAdapter.getIconList();

                boolean isOriginBar = ((int) recyclerView.getTag()) < 0;

                int adjacentPos = 0;
                boolean isAdjacentBar = false;
                boolean isAdjacentLayout = false;
                // Stays null when the drop target is not a RecyclerView, so the equals checks
                // below are false for a drop on the layout.
                List<Integer> adjacentList = null;

                //如果是从旁边的recyler view 得知 adjacent 相关信息
                if (v instanceof RecyclerView){
                    RecyclerView adjacentRecyclerView = (RecyclerView) v;
                    IconRecyclerAdapter adjacentIconRecyclerAdapter = (IconRecyclerAdapter) adjacentRecyclerView.getAdapter();

                    View childView = adjacentRecyclerView.findChildViewUnder(event.getX(), event.getY());
                    // adjacentPos stays 0 unless the drop lands on a RecyclerView; there it is the
                    // adapter position of the child under the drop point.
                    adjacentPos = adjacentRecyclerView.getChildAdapterPosition(childView);

                    adjacentList = adjacentIconRecyclerAdapter.getIconList();
                    isAdjacentBar = (int) v.getTag() < 0;
                }else if (v instanceof LinearLayout){
                    // A LinearLayout target is the restore area that stands in for the main list
                    // while an icon is dragged from the bar.
                    isAdjacentLayout = true;
                }

                // Both lists are the bar, so the two icons are exchanged in place; a position of
                // -1 (no child matched) becomes the last index.
                if (originList.equals(adjacentList) && isOriginBar) {
                    //如果是bar内部的换位置
                    if (adjacentPos < 0 || adjacentPos > adjacentList.size())
                        adjacentPos = adjacentList.size()-1;

                    Collections.swap(originList, originPos, adjacentPos);

                    //update the current list
                    iconRecyclerAdapter.notifyDataSetChanged();

                    //let the listener update its current data source
                    mHomeCustomListener.onIconOneselfSort();
                } else if (originList.equals(adjacentList)) {
                    // A drop back onto the same main-grid list is refused; returning false marks
                    // the drop as failed in the later ACTION_DRAG_ENDED.
                    return false;
                } else if (!isOriginBar && isAdjacentBar) {
                    //we're dragging main to bar
                    int tagIndex = (int) recyclerView.getTag();
                    // The page-local position is turned into an index in the whole main list: with
                    // a row count of 4, position 2 on page tag 1 becomes 6.
                    int newPos = originPos + NewHomeCustomActivity.mGirdViewRowCnt*tagIndex;
                    mHomeCustomListener.moveIconFromMainToBar(newPos, adjacentPos, tagIndex);
                } else if (isOriginBar && !isAdjacentBar && !isAdjacentLayout) {
                    //we're dragging bar to main list
                    mHomeCustomListener.moveIconFormBarToMain(originPos);
                } else if (isOriginBar && isAdjacentLayout) {
                    //dropped on the restore area that replaces the main list while dragging from the bar
                    mHomeCustomListener.moveIconFormBarToMain(originPos);
                } else if (isAdjacentLayout){
                    // Dropping a main-grid icon on the restore area only asks the host to re-sort.
                    mHomeCustomListener.onIconOneselfSort();
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // ACTION_DRAG_ENDED goes to every view that accepted ACTION_DRAG_STARTED, so the
                // host may get these calls once for each attached view.
                mHomeCustomListener.onIconMoveEnd();
                mHomeCustomListener.setNavigationBarStatus();
                break;

            case DragEvent.ACTION_DRAG_LOCATION: {
                boolean isDraggingFromBar = (int) ((RecyclerView) ((View) event.getLocalState()).getParent().getParent()).getTag() < 0;
                boolean isOverBar = false;
                boolean isOverLayout = false;
                if (v instanceof RecyclerView && (int) v.getTag() < 0){
                    isOverBar = true;
                }else if (v instanceof LinearLayout){
                    isOverLayout = true;
                }
                // Only drags that start in the bar change the host's state: over a main list or
                // the restore area the icon may move, and over the bar it may not.
                if (isDraggingFromBar && !isOverBar && !isOverLayout) {
                    mHomeCustomListener.canIconMove();
                    LogUtil.DLog(TAG, "after canIconMove");
                }
                if (isDraggingFromBar && isOverBar) {
                    mHomeCustomListener.canIconNotMove();
                    LogUtil.DLog(TAG, "after canIconNotMove");
                }
                if (isDraggingFromBar && isOverLayout) {
                    mHomeCustomListener.canIconMove();
                }
                break;
            }

            case DragEvent.ACTION_DRAG_EXITED:
                event.getX();
                event.getY();
                break;

        }

        // Returning true on STARTED keeps this view receiving events, and on DROP it reports the
        // drop as handled.
        return true;
    }
}
