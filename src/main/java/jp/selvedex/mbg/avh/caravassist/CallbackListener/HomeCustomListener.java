/*
 * Host contract the drag listeners call while the home layout is being edited: icon moves between
 * the main grid and the bar, widget add, move, edit and remove, and queries about the editing
 * state. IconDragListener acts only when getEditMode() returns 1, and WidgetDragListener only when
 * it returns 2, so the host must switch this value to change which kind of drag is handled. The
 * host owns the data; the listeners only report positions and coordinates.
 */
package jp.selvedex.mbg.avh.caravassist.CallbackListener;

import android.graphics.Point;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;

public interface HomeCustomListener {

    /**
     * IconDragListener passes the icon's main-list index with its page already added in, the bar
     * position under the drop, and the source page tag.
     */
    void moveIconFromMainToBar(int iconAnchor, int barAnchor, int tagIndex);

    void moveIconFormBarToMain(int barIndex);

    void moveBarBottom();

    void moveBarTop();

    void canIconMove();

    void canIconNotMove();

    void onIconOneselfSort();

    void onIconMoveStart();

    void onIconMoveEnd();

    void onNextWidgetPosition(CommonWidget widget);
    void onNextWidgetPositionDismiss();

    Point calNearestPoint(float x_this, float y_this);

    boolean canWidgetAddToBar(CommonWidget commonWidget, float x, float y);

    void onWidgetRemove(CommonWidget commonWidget);

    int onWidgetMove(CommonWidget commonWidget, float x, float y);

    @Deprecated
    List<Integer> getOriginList();

    /**
     * WidgetDragListener passes the offset from the drag start first and the raw event coordinates
     * last; the boolean returned on a drop becomes that drop's result.
     */
    boolean onWidgetAdd(float x, float y, int iconTabId, float moveX, float moveY);

    void setNormalMode(int iconTabId);

    void onWidgetAddFail(float x, float y);

    void onWidgetDragEnd(float x, float y);

    void onWidgetDragStart(float x, float y, int IconTabID);

    void onImageMove(CommonWidget commonWidget, float x, float y, float dx, float dy);

    void setIconEditMode();

    void setNavigationBarStatus();

    void setWidgetEditMode();

    void onWidgetMoveToBar();

    void onWidgetMoveStart(CommonWidget commonWidget, float x, float y);

    void onWidgetMoveEnd(CommonWidget commonWidget);

    void onWidgetMoveAction(float x, float y);

    boolean onWidgetEdit(CommonWidget commonWidget);

    void preWidgetEdit();

    boolean onWidgetExchange(CommonWidget commonWidget, CommonWidget oldWidget);

    void changeImageBitmap(CommonWidget commonWidget, int type);

    void onEditImageAdd(CommonWidget commonWidget);
    void onEditImageRemove();


    int getEditMode();

    void canWidgetAdd(int tabId);

    int[] getUnit();

    int getWidgetListPosition();
}
