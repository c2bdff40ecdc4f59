/*
 * Shows one home-screen widget inside a grid editor and turns touches on it into moves and resizes
 * measured in grid cells. A press picks a zone from where the finger lands: the middle drags the
 * widget, and a corner resizes it with the opposite side held. While the finger moves, the layout
 * margins follow it in pixels and the listener is asked for the nearest cell and a verdict. On
 * release the verdict decides whether the widget lands, swaps, goes to the bar or snaps back.
 * mCommonWidget holds the committed grid rect and mToAddCommonWidget the candidate; nothing moves
 * until showEditImageView or onAnimationEnd has set the edit flags.
 */
package jp.selvedex.mbg.avh.caravassist.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.NewHomeCustomActivity;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * Registers itself as its own long-click listener. The animation callbacks run only for animations
 * that name this view as listener; edit() passes null.
 */
public class CustomZoomEditImageView extends FrameLayout implements View.OnLongClickListener, Animation.AnimationListener {
    private static final String TAG = CustomZoomEditImageView.class.getSimpleName();
    /**
     * Touch zone codes written by setPosition, switched on in onEdit and handed to the listener's
     * changeImageBitmap.
     */
    private static final int TOP_LEFT = 0;
    private static final int TOP_RIGHT = 1;
    private static final int BOT_LEFT = 2;
    private static final int BOT_RIGHT = 3;
    private static final int CENTER = 4;
    /**
     * Public edit-mode values kept in isEdit and exposed through getIsEdit and setIsEdit.
     */
    public static final int NOT_EDIT = 0;
    public static final int IS_EDIT = 1;
    private Context mContext;
    public ImageView editImageView;
    /**
     * Pixel size of the view, used only by setPosition to find the zones. It is recomputed from
     * grid size times unit size whenever the widget is shown or committed.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * Screen coordinates at the down event. Drag deltas are taken from raw coordinates because the
     * view itself moves during a drag, so its local coordinates would shift under the finger.
     */
    private float lastRawX, lastRawY;
    /**
     * View-local coordinates at the down event, used only to choose the zone.
     */
    private float lastX, lastY;
    private int pointPosition;
    /**
     * The listener and the activity are the same object: the constructor casts one to the other,
     * so the listener must be a NewHomeCustomActivity.
     */
    private HomeCustomListener homeCustomListener;
    private NewHomeCustomActivity widgetCustomActivity;
    /**
     * Pixel size of one grid cell. Every grid-to-pixel conversion here multiplies by these.
     */
    private int mUnitWidth;
    private int mUnitHeight;
    private CommonWidget mCommonWidget;
    /**
     * Candidate grid rect built during a drag or resize. It is judged by the listener and, if
     * accepted on release, replaces mCommonWidget.
     */
    private CommonWidget mToAddCommonWidget;
    private Bitmap bitmap;
    /**
     * isEditState and isShowEdit together gate all move handling in onTouchEvent, and isEditState
     * also gates the release logic.
     */
    private boolean isEditState;
    private boolean isShowEdit;
    /**
     * Last verdict code from onWidgetMove in onMove; the switch there acts on it.
     */
    private int onWidgetMove;
    /**
     * Marks the first move of a drag, so that the hide and onWidgetMoveStart happen once per
     * gesture; reset on release.
     */
    private boolean isFistAdd = true;

    /**
     * Last accepted grid rect of the current gesture. A corner press sets it from mCommonWidget,
     * and onEdit overwrites it each time the listener accepts a candidate; release restores it
     * when the final candidate is rejected.
     */
    private int locationGX_now;
    private int locationGY_now;
    private int sizeGX_now;
    private int sizeGY_now;

    private int isEdit = NOT_EDIT;

    public CustomZoomEditImageView(Context context) {
        super(context);
    }

    /**
     * Only this constructor fills the listener, unit sizes and overlay image; the editing paths
     * depend on them. getUnit() is read as index 0 for height and index 1 for width.
     */
    public CustomZoomEditImageView(Context context, HomeCustomListener listener) {
        super(context);
        locationGX_now = 0;
        locationGY_now = 0;
        sizeGX_now = 0;
        sizeGY_now = 0;
        mContext = context;
        homeCustomListener = listener;
        widgetCustomActivity = (NewHomeCustomActivity) listener;
        setOnLongClickListener(this);
        mUnitWidth = listener.getUnit()[1];
        mUnitHeight = listener.getUnit()[0];
        LogUtil.DLog(TAG, "Widget size mUnitWidth = " + mUnitWidth + " mUnitHeight = " + mUnitHeight);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Overlay that marks edit mode. MATCH_PARENT and FIT_XY stretch it over the whole widget
        // at any size.
        editImageView = new ImageView(mContext);
        editImageView.setLayoutParams(params);
        editImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // This local bitmap shadows the field. The background is set only when the decoded
        // resource carries a nine-patch chunk; otherwise the overlay has no background.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.widget_edit);
        if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
            LogUtil.DLog(TAG, "draw Nine");
            NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
            editImageView.setBackground(drawable);
        }
        LogUtil.DLog(TAG, "Param width = " + params.width + " height = " + params.height);
    }

    public CustomZoomEditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomZoomEditImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomZoomEditImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Enters edit mode directly, without the shrink animation, and sets both gating flags at once.
     * The pixel size is derived from grid size, so a 3x2 widget with 100-pixel cells gets
     * viewWidth 300 and viewHeight 200.
     */
    public void showEditImageView(CommonWidget widgetBean) {
        LogUtil.DLog(TAG, "showEditImageView: ");
        mCommonWidget = widgetBean;
        mCommonWidget.setOrginalAreaList(widgetBean.getAreaList());
        viewWidth = mCommonWidget.getGrid_size_x() * mUnitWidth;
        viewHeight = mCommonWidget.getGrid_size_y() * mUnitHeight;
        setElevation(1.0f);
        // Remove before add, because adding a child that already has a parent throws
        // IllegalStateException; this keeps exactly one overlay attached.
        removeView(editImageView);
        addView(editImageView);
        isEdit = IS_EDIT;
        isEditState = true;
        isShowEdit = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Drives the whole gesture. Down picks the zone and takes a snapshot, move drags or resizes,
     * and up commits or reverts. The final super call still lets FrameLayout run its own click and
     * long-press handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.DLog(TAG, "MotionEvent widget custom");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                lastX = event.getX();
                lastY = event.getY();
                setPosition(lastX, lastY);
                // Only a corner press clears the candidate and snapshots the current rect. A
                // middle press keeps whatever candidate an earlier gesture left until onMove
                // replaces it.
                if (pointPosition != CENTER && mCommonWidget != null) {
                    mToAddCommonWidget = null;
                    locationGX_now = mCommonWidget.getGrid_location_x();
                    locationGY_now = mCommonWidget.getGrid_location_y();
                    sizeGX_now = mCommonWidget.getGrid_size_x();
                    sizeGY_now = mCommonWidget.getGrid_size_y();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isEditState && isShowEdit) {
                    // The long-click listener is removed while the finger moves and restored on
                    // release, so a long press cannot fire mid-drag.
                    setOnLongClickListener(null);
                    if (pointPosition == CENTER) {
                        float dRawX = event.getRawX() - lastRawX;
                        float dRawY = event.getRawY() - lastRawY;
                        LogUtil.DLog(TAG, "onTouchEvent dRawX: " + dRawX + " | dRawY : " + dRawY);
                        // On the first drag step this view turns invisible and the listener is
                        // told where the drag began; alpha goes back to 1 on release.
                        if (isFistAdd) {
                            isFistAdd = false;
                            setAlpha(0.0f);
                            homeCustomListener.onWidgetMoveStart(mCommonWidget, lastRawX, lastRawY);
                        }
                        onMove(dRawX, dRawY, event.getRawX(), event.getRawY());
                        //手指移动widget
                        homeCustomListener.onImageMove(mCommonWidget, dRawX, dRawY, event.getRawX(), event.getRawY());
                    } else {
                        // The delta is always measured from the down point, not from the previous
                        // move, so onEdit recomputes the rect from mCommonWidget each time.
                        onEdit(event.getRawX() - lastRawX, event.getRawY() - lastRawY, pointPosition);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Restores the long-click listener removed at the first move, whether or not edit
                // mode is on.
                setOnLongClickListener(this);
                LogUtil.DLog(TAG, "MotionEvent widget custom up");
                LogUtil.DLog(TAG, "go edit state 11");
                if (isEdit == IS_EDIT) {
                    if (isEditState) {
                        // Each else-if below calls the listener again: onWidgetEdit up to twice
                        // and onWidgetMove up to three times. Reordering the branches changes how
                        // many times they run. For the middle zone, the finger must end away from
                        // its down point, so a tap with no movement falls to the final snap-back
                        // branch.
                        if (pointPosition != CENTER && mToAddCommonWidget != null && homeCustomListener.onWidgetEdit(mToAddCommonWidget)) {
                            LogUtil.DLog(TAG, "ADD widget 1");
                            // Accepted resize: the candidate's grid rect becomes the pixel layout.
                            // The original area list moves onto the new widget, and the activity's
                            // widget list is updated.
                            LayoutParams params = new LayoutParams(mToAddCommonWidget.getGrid_size_x() * mUnitWidth,
                                    mToAddCommonWidget.getGrid_size_y() * mUnitHeight);
                            params.leftMargin = mToAddCommonWidget.getGrid_location_x() * mUnitWidth;
                            params.topMargin = mToAddCommonWidget.getGrid_location_y() * mUnitHeight;
                            setLayoutParams(params);
                            List<String> orginalAreaList = mCommonWidget.getAreaList();
                            mCommonWidget = mToAddCommonWidget;
                            mCommonWidget.setOrginalAreaList(orginalAreaList);
                            widgetCustomActivity.updateHomeScreenWidgetList(mToAddCommonWidget);
                            viewWidth = params.width;
                            viewHeight = params.height;
                            bitmap = getResourcePic(mCommonWidget);
                        } else if (pointPosition != CENTER && mToAddCommonWidget != null && !homeCustomListener.onWidgetEdit(mToAddCommonWidget)) {
                            LogUtil.DLog(TAG, "ADD widget 2");
                            // Rejected resize: the widget is rolled back to the last accepted rect
                            // of this gesture, or to the rect from the down event if none was
                            // accepted.
                            mCommonWidget.setGrid_size_x(sizeGX_now);
                            mCommonWidget.setGrid_size_y(sizeGY_now);
                            mCommonWidget.setGrid_location_x(locationGX_now);
                            mCommonWidget.setGrid_location_y(locationGY_now);
                            LayoutParams params = new LayoutParams(sizeGX_now * mUnitWidth,
                                    sizeGY_now * mUnitHeight);
                            params.leftMargin = locationGX_now * mUnitWidth;
                            params.topMargin = locationGY_now * mUnitHeight;
                            setLayoutParams(params);
                            widgetCustomActivity.updateHomeScreenWidgetList(mCommonWidget);
                            viewWidth = params.width;
                            viewHeight = params.height;
                            bitmap = getResourcePic(mCommonWidget);
                        } else if (pointPosition == CENTER && (event.getRawX() != lastRawX | event.getRawY() != lastRawY) &&
                                homeCustomListener.onWidgetMove(mToAddCommonWidget, event.getRawX(), event.getRawY()) == -2) {
                            //拖动放手，判断放到合适的地方放置
                            LogUtil.DLog(TAG, "ADD widget 3");
                            // Verdict -2 places the widget at the candidate cell chosen by the
                            // last onMove, keeping the area list the widget had before the move.
                            LayoutParams params = new LayoutParams(mToAddCommonWidget.getGrid_size_x() * mUnitWidth,
                                    mToAddCommonWidget.getGrid_size_y() * mUnitHeight);
                            params.leftMargin = mToAddCommonWidget.getGrid_location_x() * mUnitWidth;
                            LogUtil.DLog(TAG, "onMove y " + mToAddCommonWidget.getGrid_location_y());
                            params.topMargin = mToAddCommonWidget.getGrid_location_y() * mUnitHeight;
                            LogUtil.DLog(TAG, "after move y " + params.topMargin);
                            setLayoutParams(params);
                            List<String> orginalAreaList = mCommonWidget.getAreaList();
                            mCommonWidget = mToAddCommonWidget;
                            mCommonWidget.setOrginalAreaList(orginalAreaList);
                            widgetCustomActivity.updateHomeScreenWidgetList(mToAddCommonWidget);

                            viewWidth = params.width;
                            bitmap = getResourcePic(mCommonWidget);
                        } else if (pointPosition == CENTER && (event.getRawX() != lastRawX | event.getRawY() != lastRawY) &&
                                homeCustomListener.onWidgetMove(mToAddCommonWidget, event.getRawX(), event.getRawY()) == -3) {
                            //拖动widget放手，交换位置
                            CommonWidget mExchangeCommonWidget = widgetCustomActivity.getToExchangeWidget();
                            // Verdict -3 swaps places. This view takes the rect of the widget from
                            // getToExchangeWidget, and the two objects trade ids: if the dragged
                            // widget had id 5 and the other id 9, this view's widget ends with the
                            // other's rect and id 5, while the cached object keeps the old rect
                            // and gets id 9.
                            LayoutParams params = new LayoutParams(mExchangeCommonWidget.getGrid_size_x() * mUnitWidth,
                                    mExchangeCommonWidget.getGrid_size_y() * mUnitHeight);
                            params.leftMargin = mExchangeCommonWidget.getGrid_location_x() * mUnitWidth;
                            params.topMargin = mExchangeCommonWidget.getGrid_location_y() * mUnitHeight;
                            LogUtil.DLog(TAG, "exchange origin view  getGrid_location_x: " + mExchangeCommonWidget.getGrid_location_x());
                            LogUtil.DLog(TAG, "exchange origin view  getGrid_location_y: " + mExchangeCommonWidget.getGrid_location_y());
                            LogUtil.DLog(TAG, "exchange origin view  getGrid_size_x: " + mExchangeCommonWidget.getGrid_size_x());
                            LogUtil.DLog(TAG, "exchange origin view  getGrid_size_y: " + mExchangeCommonWidget.getGrid_size_y());
                            LogUtil.DLog(TAG, "exchange origin view  getGrid_location_x: " + mCommonWidget.getGrid_location_x());
                            LogUtil.DLog(TAG, "exchange origin view  getGrid_location_y: " + mCommonWidget.getGrid_location_y());
                            LogUtil.DLog(TAG, "exchange origin view  getGrid_size_x: " + mCommonWidget.getGrid_size_x());
                            LogUtil.DLog(TAG, "exchange origin view  getGrid_size_y: " + mCommonWidget.getGrid_size_y());
                            // The dragged widget is cached so that both objects can be passed to
                            // onWidgetExchange after the ids are swapped.
                            CommonWidget mCachedCommonWidget = mCommonWidget;
                            int widgetId = mCachedCommonWidget.getId();
                            LogUtil.DLog(TAG, "exchange change  widgetId = " + widgetId);
                            mCommonWidget = mExchangeCommonWidget;
                            mCachedCommonWidget.setId(mExchangeCommonWidget.getId());
                            mCommonWidget.setId(widgetId);
                            LogUtil.DLog(TAG, "EXC  EXCHANGE id = " + mCommonWidget.getId());
                            homeCustomListener.onWidgetExchange(mCommonWidget, mCachedCommonWidget);
                            setLayoutParams(params);
                            viewWidth = params.width;
                            viewHeight = params.height;
                            bitmap = getResourcePic(mCommonWidget);
                        } else if (pointPosition == CENTER && (event.getRawX() != lastRawX | event.getRawY() != lastRawY) &&
                                homeCustomListener.onWidgetMove(mToAddCommonWidget, event.getRawX(), event.getRawY()) == -4) {
                            //widget移除主页至widgetbar
                            ((FrameLayout) getParent()).removeView(this);
                            // The view has just detached itself from its parent, cast to
                            // FrameLayout, so the parent must be one. The listener receives the
                            // widget as it was before the drag.
                            homeCustomListener.onWidgetRemove(mCommonWidget);
                        } else {
                            // Any other outcome, including -1 or a tap without movement, snaps the
                            // view back to mCommonWidget's grid rect. This undoes the pixel
                            // offsets that onMove left in the margins.
                            LogUtil.DLog(TAG, "onTouchEvent: " + mCommonWidget.getGrid_location_y());
                            LogUtil.DLog(TAG, "onTouchEvent: " + mUnitWidth + " " + mUnitHeight);
                            LayoutParams params = new LayoutParams(mCommonWidget.getGrid_size_x() * mUnitWidth,
                                    mCommonWidget.getGrid_size_y() * mUnitHeight);
                            params.leftMargin = mCommonWidget.getGrid_location_x() * mUnitWidth;
                            params.topMargin = mCommonWidget.getGrid_location_y() * mUnitHeight;
                            setLayoutParams(params);
                            widgetCustomActivity.updateHomeScreenWidgetList(mCommonWidget);
                            viewWidth = params.width;
                            viewHeight = params.height;
                            bitmap = getResourcePic(mCommonWidget);
                        }
                        LogUtil.DLog(TAG, "onMove end: " + isFistAdd);
                        // Resets the first-move flag for the next drag. onWidgetMoveEnd gets
                        // mCommonWidget after any replacement above.
                        isFistAdd = true;
                        homeCustomListener.onWidgetMoveEnd(mCommonWidget);
                    }
                } else {
                    LogUtil.DLog(TAG, "set Background Null");
                }
                // Always restores full opacity, undoing the hide from the first drag step.
                setAlpha(1.0f);
                LogUtil.DLog(TAG, "onTouchEvent: action up");
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Splits the view into a 3x3 layout of 30/70 percent bands; the four corners resize and
     * everything else counts as CENTER. For a 300x200 view, a touch at (50, 150) has x ≤ 90 and y
     * ≥ 140, so it is BOT_LEFT, and (150, 100) is CENTER. Before the size is known (0x0), any
     * touch at positive coordinates falls through to BOT_RIGHT.
     */
    private void setPosition(float lastX, float lastY) {
        if (lastX <= viewWidth * 0.3 && lastY <= viewHeight * 0.3) {
            pointPosition = TOP_LEFT;
        } else if (lastX <= viewWidth * 0.3 && lastY >= viewHeight * 0.7) {
            pointPosition = BOT_LEFT;
        } else if (lastX >= viewWidth * 0.7 && lastY <= viewHeight * 0.3) {
            pointPosition = TOP_RIGHT;
        } else if (lastX >= viewWidth * 0.7 && lastY >= viewHeight * 0.7) {
            pointPosition = BOT_RIGHT;
        } else {
            pointPosition = CENTER;
        }
        LogUtil.DLog(TAG, "setPosition: " + pointPosition);
    }

    //拖动事件
    private void onMove(float dRawX, float dRawY, float rawX, float rawY) {
        // Keeps the grid size and offsets the committed pixel origin by the finger delta: grid x
        // 2, 100-pixel cells and dRawX 35 give leftMargin 235. The unrounded pixel origin is then
        // passed to calNearestPoint to find a target cell.
        LogUtil.DLog(TAG, "onMove ");
        LayoutParams params = new LayoutParams(mCommonWidget.getGrid_size_x() * mUnitWidth,
                mCommonWidget.getGrid_size_y() * mUnitHeight);
        params.leftMargin = (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + dRawX);
        params.topMargin = (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + dRawY);
        setLayoutParams(params);
        //回调
        Point point = homeCustomListener.calNearestPoint(mCommonWidget.getGrid_location_x() * mUnitWidth + dRawX, mCommonWidget.getGrid_location_y() * mUnitHeight + dRawY);
        if (point != null) {
            // A new candidate keeps id and size but takes the nearest point as its grid location.
            // The activity computes its area list from that location.
            mToAddCommonWidget = new CommonWidget(mCommonWidget.getId(), mCommonWidget.getGrid_size_x(),
                    mCommonWidget.getGrid_size_y(), point.x, point.y);
            mToAddCommonWidget.setOrginalAreaList(mCommonWidget.getAreaList());
            mToAddCommonWidget.setAreaList(((NewHomeCustomActivity) homeCustomListener).calWidgetArea(mToAddCommonWidget));
            onWidgetMove = homeCustomListener.onWidgetMove(mToAddCommonWidget, rawX, rawY);
            homeCustomListener.onWidgetMoveAction(rawX, rawY);
            // -2 shows a preview at the candidate cell and -4 signals the bar; -1 and every other
            // code hide the preview.
            switch (onWidgetMove) {
                default:
                    homeCustomListener.onNextWidgetPositionDismiss();
                    break;
                case -1:
                    //cant move
                    homeCustomListener.onNextWidgetPositionDismiss();
                    LogUtil.DLog(TAG, "onMove can't move ");
                    break;
                case -2:
                    //will add to point
                    homeCustomListener.onNextWidgetPosition(mToAddCommonWidget);
                    break;
                case -4:
                    homeCustomListener.onWidgetMoveToBar();
                    break;
            }
        } else {
            // With no nearest cell, the drag's pixel centre is sent instead: origin 235 plus half
            // of a 3-cell, 300-pixel width gives 385. The candidate passed along may be null or
            // left over from an earlier step.
            int rawX2 = (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + dRawX) + mCommonWidget.getGrid_size_x() * mUnitWidth / 2;
            int rawY2 = (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + dRawY) + mCommonWidget.getGrid_size_y() * mUnitHeight / 2;
            boolean canWidgetAddToBar = homeCustomListener.canWidgetAddToBar(mToAddCommonWidget, rawX2, rawY2);
            if (canWidgetAddToBar) {
                homeCustomListener.onWidgetMoveToBar();
            }
            homeCustomListener.onNextWidgetPositionDismiss();
            LogUtil.DLog(TAG, "onMove can't move " + "null");

        }
    }

    /**
     * Works in two stages. The view is first resized in pixels with the corner opposite the
     * touched one held still; the delta is then rounded to whole cells, snapped to allowed sizes
     * and offered to the listener as a candidate.
     */
    private void onEdit(float dRawX, float dRawY, int pointPosition) {
        LogUtil.DLog(TAG, "onEdit ");
        int gridTempSizeX = 0;
        int gridTempSizeY = 0;
        int gridTempX = 0;
        int gridTempY = 0;
        switch (pointPosition) {
            case TOP_LEFT:
                // TOP_LEFT moves the left and top edges by the delta and shrinks the size by the
                // same amount. Width 300 at left 200 with dRawX -50 becomes width 350 at left 150,
                // so the right edge stays at 500.
                LayoutParams params = new LayoutParams((int) (-dRawX + mCommonWidget.getGrid_size_x() * mUnitWidth),
                        (int) (-dRawY + mCommonWidget.getGrid_size_y() * mUnitHeight));
                params.leftMargin = (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + dRawX);
                params.topMargin = (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + dRawY);
                LogUtil.DLog(TAG, "left = " + (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + dRawX) + "top = " + (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + dRawY));
                LogUtil.DLog(TAG, "left = " + params.leftMargin + "top = " + params.topMargin);
                setLayoutParams(params);
                break;
            case BOT_LEFT:
                LayoutParams params2 = new LayoutParams((int) (-dRawX + mCommonWidget.getGrid_size_x() * mUnitWidth),
                        (int) (mCommonWidget.getGrid_size_y() * mUnitHeight + dRawY));
                params2.leftMargin = (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + dRawX);
                params2.topMargin = (int) (mCommonWidget.getGrid_location_y() * mUnitHeight);
                LogUtil.DLog(TAG, "left = " + (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + dRawX) + "top = " + (int) (mCommonWidget.getGrid_location_y() * mUnitHeight));
                LogUtil.DLog(TAG, "left = " + params2.leftMargin + "top = " + params2.topMargin);
                setLayoutParams(params2);
                break;
            case TOP_RIGHT:
                LayoutParams params3 = new LayoutParams((int) (mCommonWidget.getGrid_size_x() * mUnitWidth + dRawX),
                        (int) (-dRawY + mCommonWidget.getGrid_size_y() * mUnitHeight));
                params3.leftMargin = mCommonWidget.getGrid_location_x() * mUnitWidth;
                params3.topMargin = (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + dRawY);
                LogUtil.DLog(TAG, "left = " + mCommonWidget.getGrid_location_x() * mUnitWidth + "top = " + (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + dRawY));
                LogUtil.DLog(TAG, "left = " + params3.leftMargin + "top = " + params3.topMargin);
                setLayoutParams(params3);
                break;
            case BOT_RIGHT:
                LayoutParams params4 = new LayoutParams((int) (mCommonWidget.getGrid_size_x() * mUnitWidth + dRawX),
                        (int) (mCommonWidget.getGrid_size_y() * mUnitHeight + dRawY));
                params4.leftMargin = mCommonWidget.getGrid_location_x() * mUnitWidth;
                params4.topMargin = mCommonWidget.getGrid_location_y() * mUnitHeight;
                LogUtil.DLog(TAG, "left = " + mCommonWidget.getGrid_location_x() * mUnitWidth + "top = " + mCommonWidget.getGrid_location_y() * mUnitHeight);
                LogUtil.DLog(TAG, "left = " + params4.leftMargin + "top = " + params4.topMargin);
                setLayoutParams(params4);
                break;
        }
        //set now Grid size

        float delta_x = dRawX / mUnitWidth;
        float delta_y = dRawY / mUnitHeight;
        int intDelta_x = (int) delta_x;
        float deltaX2 = Math.abs(delta_x) - Math.abs(intDelta_x);
        if (deltaX2 >= 0.5) {
            if (delta_x > 0) {
                intDelta_x++;
            } else {
                intDelta_x--;
            }
        }

        int intDelta_y = (int) delta_y;
        float deltaY2 = Math.abs(delta_y) - Math.abs(intDelta_y);
        if (deltaY2 >= 0.5) {
            if (delta_y > 0) {
                intDelta_y++;
            } else {
                intDelta_y--;
            }
        }

        switch (pointPosition) {
            case TOP_LEFT:
                // Grid rect before snapping, right and bottom edges kept. spaceM2 and spaceM3
                // count the free cells right of and below it, so a snapped origin of screen size
                // minus new size minus that space keeps those edges. If mScreenXGird were 10, x 2
                // with width 6 leaves spaceM2 2, and snapping to width 8 moves x to 0, so the
                // right edge stays at column 8.
                gridTempX = mCommonWidget.getGrid_location_x() + intDelta_x;
                gridTempY = mCommonWidget.getGrid_location_y() + intDelta_y;
                gridTempSizeX = mCommonWidget.getGrid_size_x() - intDelta_x;
                gridTempSizeY = mCommonWidget.getGrid_size_y() - intDelta_y;
                int spaceM2 = NewHomeCustomActivity.mScreenXGird - gridTempSizeX - gridTempX;
                int spaceM3 = NewHomeCustomActivity.mScreenYGrid - gridTempSizeY - gridTempY;

                if (NewHomeCustomActivity.mScreenType != 0) {
                    // Each doubled test reduces to one width and a height range; this one means
                    // width exactly 3 with height at least 4. The checks run in sequence, and each
                    // sees the values set by the ones before it. Sizes that match none keep their
                    // raw values.
                    if (gridTempSizeX >= 3 && gridTempSizeY >= 4 && gridTempSizeX <= 3 && gridTempSizeY >= 4) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 3 - spaceM2;
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 3 - spaceM3;
                        gridTempSizeX = 3;
                        gridTempSizeY = 3;
                    }
                    if (gridTempSizeX >= 4 && gridTempSizeY >= 5 && gridTempSizeX <= 4 && gridTempSizeY >= 5) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 4 - spaceM2;
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 6 - spaceM3;
                        gridTempSizeX = 4;
                        gridTempSizeY = 6;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 5 && gridTempSizeX <= 5 && gridTempSizeY >= 5) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 5 - spaceM2;
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 6 - spaceM3;
                        gridTempSizeX = 5;
                        gridTempSizeY = 6;
                    }
                    if (gridTempSizeX >= 6 && gridTempSizeY >= 3 && gridTempSizeX <= 6 && gridTempSizeY >= 3 && gridTempSizeX <= 6 && gridTempSizeY <= 4) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 8 - spaceM2;
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 4 - spaceM3;
                        gridTempSizeX = 8;
                        gridTempSizeY = 4;
                    }
                } else {
                    if (gridTempSizeX >= 3 && gridTempSizeY >= 4 && gridTempSizeX <= 3 && gridTempSizeY >= 4) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 3 - spaceM2;
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 4 - spaceM3;
                        gridTempSizeX = 3;
                        gridTempSizeY = 4;
                    }
                    if (gridTempSizeX >= 4 && gridTempSizeY >= 3 && gridTempSizeX <= 4 && gridTempSizeY >= 3) {
                        // At grid column 0 this branch widens the widget to the full mScreenXGird
                        // and leaves its origin alone. Any other column snaps to 4x4 with the
                        // right and bottom edges kept.
                        if (gridTempX == 0) {
                            // At the left edge the widget takes the full screen width
                            gridTempSizeX = NewHomeCustomActivity.mScreenXGird;
                            gridTempSizeY = 4;
                        } else {
                            gridTempX = NewHomeCustomActivity.mScreenXGird - 4 - spaceM2;
                            gridTempY = NewHomeCustomActivity.mScreenYGrid - 4 - spaceM3;
                            gridTempSizeX = 4;
                            gridTempSizeY = 4;
                        }
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 3 && gridTempSizeX <= 5 && gridTempSizeY <= 3) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 6 - spaceM2;
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 3 - spaceM3;
                        gridTempSizeX = 6;
                        gridTempSizeY = 3;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 4 && gridTempSizeX <= 6) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 6 - spaceM2;
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 4 - spaceM3;
                        gridTempSizeX = 6;
                        gridTempSizeY = 4;
                    }
                }
                break;
            case BOT_LEFT:
                // BOT_LEFT keeps the top row and re-anchors only x, so the right edge holds while
                // width snaps. Height takes the snapped value downward from the unchanged top.
                gridTempX = mCommonWidget.getGrid_location_x() + intDelta_x;
                gridTempY = mCommonWidget.getGrid_location_y();
                gridTempSizeX = mCommonWidget.getGrid_size_x() - intDelta_x;
                gridTempSizeY = mCommonWidget.getGrid_size_y() + intDelta_y;

                int spaceM2_1 = NewHomeCustomActivity.mScreenXGird - gridTempSizeX - gridTempX;
                if (NewHomeCustomActivity.mScreenType != 0) {
                    if (gridTempSizeX >= 3 && gridTempSizeY >= 4 && gridTempSizeX <= 3 && gridTempSizeY >= 4) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 3 - spaceM2_1;
                        gridTempSizeX = 3;
                        gridTempSizeY = 3;
                    }
                    if (gridTempSizeX >= 4 && gridTempSizeY >= 5 && gridTempSizeX <= 4 && gridTempSizeY >= 5) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 4 - spaceM2_1;
                        gridTempSizeX = 4;
                        gridTempSizeY = 6;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 5 && gridTempSizeX <= 5 && gridTempSizeY >= 5) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 5 - spaceM2_1;
                        gridTempSizeX = 5;
                        gridTempSizeY = 6;
                    }
                    if (gridTempSizeX >= 6 && gridTempSizeY >= 3 && gridTempSizeX <= 6 && gridTempSizeY >= 3 && gridTempSizeX <= 6 && gridTempSizeY <= 4) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 8 - spaceM2_1;
                        gridTempSizeX = 8;
                        gridTempSizeY = 4;
                    }
                } else {
                    if (gridTempSizeX >= 3 && gridTempSizeY >= 4 && gridTempSizeX <= 3 && gridTempSizeY >= 4) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 3 - spaceM2_1;
                        gridTempSizeX = 3;
                        gridTempSizeY = 4;
                    }
                    if (gridTempSizeX >= 4 && gridTempSizeY >= 3 && gridTempSizeX <= 4 && gridTempSizeY >= 3) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 4 - spaceM2_1;
                        gridTempSizeX = 4;
                        gridTempSizeY = 4;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 3 && gridTempSizeX <= 5 && gridTempSizeY <= 3) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 6 - spaceM2_1;
                        gridTempSizeX = 6;
                        gridTempSizeY = 3;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 4 && gridTempSizeX <= 6) {
                        gridTempX = NewHomeCustomActivity.mScreenXGird - 6 - spaceM2_1;
                        gridTempSizeX = 6;
                        gridTempSizeY = 4;

                    }

                }
                break;
            case TOP_RIGHT:
                // TOP_RIGHT keeps the left column. The snapped top row is the grid height minus
                // the new height, which puts the bottom edge on the grid's last row.
                gridTempX = mCommonWidget.getGrid_location_x();
                gridTempY = mCommonWidget.getGrid_location_y() + intDelta_y;
                gridTempSizeX = mCommonWidget.getGrid_size_x() + intDelta_x;
                gridTempSizeY = mCommonWidget.getGrid_size_y() - intDelta_y;
                if (NewHomeCustomActivity.mScreenType != 0) {
                    if (gridTempSizeX >= 3 && gridTempSizeY >= 4 && gridTempSizeX <= 3 && gridTempSizeY >= 4) {
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 3;
                        gridTempSizeX = 3;
                        gridTempSizeY = 3;
                    }
                    if (gridTempSizeX >= 4 && gridTempSizeY >= 5 && gridTempSizeX <= 4 && gridTempSizeY >= 5) {
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 6;
                        gridTempSizeX = 4;
                        gridTempSizeY = 6;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 5 && gridTempSizeX <= 5 && gridTempSizeY >= 5) {
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 6;
                        gridTempSizeX = 5;
                        gridTempSizeY = 6;
                    }
                    if (gridTempSizeX >= 6 && gridTempSizeY >= 3 && gridTempSizeX <= 6 && gridTempSizeY >= 3 && gridTempSizeX <= 6 && gridTempSizeY <= 4) {
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 4;
                        gridTempSizeX = 8;
                        gridTempSizeY = 4;
                    }
                } else {
                    if (gridTempSizeX >= 3 && gridTempSizeY >= 4 && gridTempSizeX <= 3 && gridTempSizeY >= 4) {
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 4;
                        gridTempSizeX = 3;
                        gridTempSizeY = 4;
                    }
                    if (gridTempSizeX >= 4 && gridTempSizeY >= 3 && gridTempSizeX <= 4 && gridTempSizeY >= 3) {
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 4;
                        gridTempSizeX = 4;
                        gridTempSizeY = 4;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 3 && gridTempSizeX <= 5 && gridTempSizeY <= 3) {
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 3;
                        gridTempSizeX = 6;
                        gridTempSizeY = 3;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 4 && gridTempSizeX <= 6) {
                        gridTempY = NewHomeCustomActivity.mScreenYGrid - 4;
                        gridTempSizeX = 6;
                        gridTempSizeY = 4;
                    }
                }

                break;
            case BOT_RIGHT:
                // BOT_RIGHT keeps the origin, and only the size is snapped.
                gridTempX = mCommonWidget.getGrid_location_x();
                gridTempY = mCommonWidget.getGrid_location_y();
                gridTempSizeX = mCommonWidget.getGrid_size_x() + intDelta_x;
                gridTempSizeY = mCommonWidget.getGrid_size_y() + intDelta_y;

                if (NewHomeCustomActivity.mScreenType != 0) {
                    if (gridTempSizeX >= 3 && gridTempSizeY >= 4 && gridTempSizeX <= 3 && gridTempSizeY >= 4) {
                        gridTempSizeX = 3;
                        gridTempSizeY = 3;
                    }
                    if (gridTempSizeX >= 4 && gridTempSizeY >= 5 && gridTempSizeX <= 4 && gridTempSizeY >= 5) {
                        gridTempSizeX = 4;
                        gridTempSizeY = 6;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 5 && gridTempSizeX <= 5 && gridTempSizeY >= 5) {
                        gridTempSizeX = 5;
                        gridTempSizeY = 6;
                    }
                    if (gridTempSizeX >= 6 && gridTempSizeY >= 3 && gridTempSizeX <= 6 && gridTempSizeY >= 3 && gridTempSizeX <= 6 && gridTempSizeY <= 4) {
                        gridTempSizeX = 8;
                        gridTempSizeY = 4;
                    }

                } else {
                    if (gridTempSizeX >= 3 && gridTempSizeY >= 4 && gridTempSizeX <= 3 && gridTempSizeY >= 4) {
                        gridTempSizeX = 3;
                        gridTempSizeY = 4;
                    }
                    if (gridTempSizeX >= 4 && gridTempSizeY >= 3 && gridTempSizeX <= 4 && gridTempSizeY >= 3) {
                        gridTempSizeX = 4;
                        gridTempSizeY = 4;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 3 && gridTempSizeX <= 5 && gridTempSizeY <= 3) {
                        gridTempSizeX = 6;
                        gridTempSizeY = 3;
                    }
                    if (gridTempSizeX >= 5 && gridTempSizeY >= 4 && gridTempSizeX <= 6) {
                        gridTempSizeX = 6;
                        gridTempSizeY = 4;
                    }
                }

                break;
            // onTouchEvent calls onEdit only for corner zones, so this case is not reached from
            // there.
            case CENTER:
                gridTempX = 0;
                gridTempY = 0;
                break;
        }
        // The candidate keeps the widget's id. It is accepted only when onWidgetEdit returns true,
        // in which case the listener redraws the image and the rect is recorded for a possible
        // rollback on release.
        mToAddCommonWidget = new CommonWidget(mCommonWidget.getId(), gridTempSizeX, gridTempSizeY, gridTempX, gridTempY);
        mToAddCommonWidget.setAreaList(((NewHomeCustomActivity) homeCustomListener).calWidgetArea(mToAddCommonWidget));
        mToAddCommonWidget.setOrginalAreaList(mCommonWidget.getAreaList());
        if (homeCustomListener.onWidgetEdit(mToAddCommonWidget)) {
            setAlpha(1.0f);
            homeCustomListener.changeImageBitmap(mToAddCommonWidget, pointPosition);
            locationGX_now = gridTempX;
            locationGY_now = gridTempY;
            sizeGX_now = gridTempSizeX;
            sizeGY_now = gridTempSizeY;
        } else {
            editImageView.setAlpha(1.0f);
        }
    }


    @Override
    public boolean onLongClick(View v) {
        // Returns false, so the long click is not consumed and the touch stream goes on to
        // onTouchEvent as usual.
        LogUtil.DLog(TAG, "onLongClick: ");
        return false;
    }

    public void edit() {
        // Enters edit mode with a shrink to 96% around the centre over 100 ms; fill-after keeps
        // the reduced scale after the animation ends. The AnimationSet built here is not used, and
        // with a null listener onAnimationEnd is not called for this animation, so this method
        // does not set the move-gating flags.
        homeCustomListener.preWidgetEdit();
        isEdit = IS_EDIT;
        setElevation(1.0f);
        NewHomeCustomActivity.isEditStatus = true;
        AnimationSet set = new AnimationSet(true);
        Animation animation = new ScaleAnimation(1.0f, 0.96f, 1.0f, 0.96f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        animation.setAnimationListener(null);
        startAnimation(animation);
        addView();
    }

    public int getIsEdit() {
        return isEdit;
    }

    /**
     * Whatever value is passed, the overlay is removed and both gating flags are cleared. Even
     * setIsEdit(IS_EDIT) leaves drags disabled until showEditImageView or onAnimationEnd runs.
     */
    public void setIsEdit(int isEdit) {
        removeView(editImageView);
        isShowEdit = false;
        isEditState = false;
        this.isEdit = isEdit;
    }

    public CommonWidget getmWidgetBean() {
        return mCommonWidget;
    }

    public void setCommonWidget(CommonWidget mCommonWidget) {
        this.mCommonWidget = mCommonWidget;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LogUtil.DLog(TAG, "Animation end");
        // Re-enables drag handling only when the view is still in edit mode.
        if (isEdit == IS_EDIT) {
            isEditState = true;
            isShowEdit = true;
            LogUtil.DLog(TAG, "go edit state");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * A private no-argument overload that re-attaches the overlay exactly once, for the same
     * reason as in showEditImageView.
     */
    private void addView() {
        removeView(editImageView);
        addView(editImageView);
    }

    Bitmap getResourcePic(CommonWidget commonWidget) {
        LogUtil.DLog(TAG, "Widget size w = " + commonWidget.getGrid_size_x() + " h = " + commonWidget.getGrid_size_y());
        int resourceId;
        if (NewHomeCustomActivity.mScreenType == 0) {
            // Builds a drawable name from the committed widget's id and the given size: id 3 at
            // 4x2 gives "widget3_4x2" for screen type 0 with the suffix "_s". getIdentifier
            // returns 0 when no drawable has that name, and decodeResource then returns null.
            resourceId = BaseApplication.getContext().getResources().getIdentifier("widget" + mCommonWidget.getId() + "_" + commonWidget.getGrid_size_x() + "x" + commonWidget.getGrid_size_y() + "_s",
                    "drawable", BaseApplication.getContext().getPackageName());

        } else {
            resourceId = BaseApplication.getContext().getResources().getIdentifier("widget" + mCommonWidget.getId() + "_" + commonWidget.getGrid_size_x() + "x" + commonWidget.getGrid_size_y(),
                    "drawable", BaseApplication.getContext().getPackageName());
        }
        return BitmapFactory.decodeResource(getResources(), resourceId);
    }

    // Long press detection state
    int mTouchSlop;
    int downX = 0, downY = 0;
    private boolean isLongClick = false;
    /**
     * Delay in milliseconds between a down event and the runnable that marks a long press.
     */
    private static int Long_Click_Time = 600;//Long press time
    private boolean isRelease = false;

    /**
     * Lets the children and onTouchEvent handle the event first, then keeps its own long-press
     * bookkeeping on top of that result. When the press ends before the long-press time and the
     * view is not in edit mode, the method reports the event as unhandled.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatchTouchEvent = super.dispatchTouchEvent(event);
        LogUtil.DLog(TAG, "MotionEvent widget custom isDispatch = " + dispatchTouchEvent);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                isRelease = false;
                isLongClick = false;
                // Each down schedules the runnable that sets isLongClick after Long_Click_Time.
                postDelayed(countDownRunnable, Long_Click_Time);
                break;
            case MotionEvent.ACTION_MOVE:
                //A move beyond the touch slop on both axes is handled like a release
                if (Math.abs(event.getX() - downX) < mTouchSlop ||
                        Math.abs(event.getY() - downY) < mTouchSlop ||
                        isRelease) {
                    // Movement within the slop on either axis, or any move after a release, leaves
                    // the state unchanged.
                    break;
                }
                // fall through
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Marking the release here makes any later move events break out early.
                isRelease = true;
                if (isLongClick) {
                    LogUtil.DLog(TAG, "MotionEvent widget custom long");
                    return dispatchTouchEvent;
                } else {
                    LogUtil.DLog(TAG, "MotionEvent widget custom unlong");
                    // Outside edit mode a short press returns false to the parent, whatever the
                    // children and onTouchEvent returned.
                    if (isEdit != IS_EDIT) return false;
                }
                break;
            default:
                break;
        }
        return dispatchTouchEvent;
    }

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // The only lasting effect is isLongClick = true: when isRelease is already true it is
            // set to the same value again.
            isLongClick = true;
            if (!isRelease) {
                return;
            }
            isRelease = true;
        }
    };

}
