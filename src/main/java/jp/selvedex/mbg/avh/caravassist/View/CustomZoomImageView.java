/*
 * Shows one home-screen widget as a bitmap on a grid of unit cells and lets the user move it,
 * resize it and put it into an edit mode. The widget's grid size and location are multiplied by
 * the unit pixel sizes from the listener to give the view's pixel size and margins. The bitmap is
 * a drawable whose name is built from the widget id and grid size. A long press or edit() shrinks
 * the view and, after a follow-up animation, asks the listener to add an edit image; a second long
 * press or setIsEdit removes it. Drags arrive from outside as onMove calls followed by onMoveEnd,
 * and dispatchTouchEvent times each press with a delayed runnable to tell long presses from short
 * ones.
 */
package jp.selvedex.mbg.avh.caravassist.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.selvedex.mbg.avh.caravassist.Activity.NewHomeCustomActivity;
import jp.selvedex.mbg.avh.caravassist.Animation.ViewSizeChangeAnimation;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * Only the widget constructor sets the listener, unit sizes and image view, which most methods
 * here dereference, so views built with the other constructors cannot use them.
 */
public class CustomZoomImageView extends FrameLayout implements View.OnLongClickListener, Animation.AnimationListener {

    private static final String TAG = "CustomZoomImageView";

    public static final int IS_EDIT = 1;

    public static final int NOT_EDIT = 0;

    /**
     * Set by a long press, edit() and setIsEdit, and checked on touch-up and at animation ends to
     * decide whether the edit image is shown.
     */
    private int isEdit = NOT_EDIT; // 0 未点击状态或未编辑状态  1 编辑状态

    public ImageView widgetImageView;
    public ImageView editImageView;

    private Bitmap bitmap;

    private float lastX, lastY, lastRawX, lastRawY;

    /**
     * Becomes true together with isShowEdit once the edit image is added, and both go false when
     * it is removed.
     */
    private boolean isEditState;

    private Context mContext;

    /**
     * Grid size times unit size, set in the constructor and onMoveEnd; setPosition measures touch
     * points against this box.
     */
    private int viewWidth, viewHeight;

    /**
     * Region found by setPosition, one of the five constants below.
     */
    private int pointPosition;

    private static final int TOP_LEFT = 0;

    private static final int TOP_RIGHT = 1;

    private static final int BOT_LEFT = 2;

    private static final int BOT_RIGHT = 3;

    private static final int CENTER = 4;
    private CommonWidget mCommonWidget;
    /**
     * Candidate widget: either the rectangle proposed by onEdit or the target passed to
     * changeImageBitmap.
     */
    private CommonWidget mToAddCommonWidget;
    /**
     * Guards onTouchEvent so the add-edit-image animation does not replay while the edit image is
     * already shown.
     */
    private boolean isShowEdit;

    /**
     * Pixels per grid cell; every grid size or location in this class is multiplied by these to
     * get pixels.
     */
    private int mUnitWidth;
    private int mUnitHeight;

    private int onWidgetMove;
    int downX = 0;
    int downY = 0;
    /**
     * Minimum movement on each axis before dispatchTouchEvent treats a move as leaving the press.
     */
    int mTouchSlop;
    private HomeCustomListener homeCustomListener;

    private NewHomeCustomActivity widgetCustomActivity;

    //长按时间 600毫秒
    private static int LONG_CLICK_TIME = 600;
    /**
     * Turned true by countDownRunnable once a press has lasted LONG_CLICK_TIME, and reset on each
     * ACTION_DOWN.
     */
    private boolean isLongClick = false;
    /**
     * Marks that the current gesture has already been judged long or short, so the move branch
     * decides only once.
     */
    private boolean isRelease = false;

    private boolean isFistAdd = true;


    /**
     * Last grid rectangle that onEdit got accepted by the listener.
     */
    private int locationGX_now = 0;
    private int locationGY_now = 0;
    private int sizeGX_now = 0;
    private int sizeGY_now = 0;

    public CustomZoomImageView(Context context) {
        super(context);
    }

    public CustomZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomZoomImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomZoomImageView(Context context, CommonWidget widget, HomeCustomListener listener) {
        super(context);
        mContext = context;
        mCommonWidget = widget;
        // The original area list starts equal to the current one; onEdit later copies it onto each
        // proposed rectangle.
        mCommonWidget.setOrginalAreaList(mCommonWidget.getAreaList());
        homeCustomListener = listener;
        // The listener must also be the activity, or this cast throws ClassCastException.
        widgetCustomActivity = (NewHomeCustomActivity) homeCustomListener;
        setOnLongClickListener(this);

        // getUnit() returns height at index 0 and width at index 1, so the order here matters.
        mUnitWidth = listener.getUnit()[1];
        mUnitHeight = listener.getUnit()[0];
        LogUtil.DLog(TAG, "Widget size w = " + widget.getGrid_size_x() + " h = " + widget.getGrid_size_y());
        LogUtil.DLog(TAG, "Widget size mUnitWidth = " + mUnitWidth + " mUnitHeight = " + mUnitHeight);
        // mCommonWidget must be assigned before this call, because getResourcePic reads the widget
        // id from the field.
        bitmap = getResourcePic(widget);
        widgetImageView = new ImageView(mContext);
        // -1 is MATCH_PARENT on both axes, so the image fills the frame and FIT_XY stretches the
        // bitmap to it.
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        widgetImageView.setLayoutParams(layoutParams);
        widgetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        widgetImageView.setImageBitmap(bitmap);
        LogUtil.DLog(TAG, "Param w = " + layoutParams.width + " h = " + layoutParams.height);
        addView(widgetImageView, layoutParams);
        LogUtil.DLog(TAG, "Param w = " + layoutParams.width + " h = " + layoutParams.height);
        // For example, a 2x3 widget with 100x80 pixel units gives 200x240.
        viewWidth = widget.getGrid_size_x() * mUnitWidth;
        viewHeight = widget.getGrid_size_y() * mUnitHeight;
    }

    /**
     * Reloads the bitmap for the current widget's id and grid size without touching the layout.
     */
    public void updateWidgetImage() {
        bitmap = getResourcePic(mCommonWidget);
        widgetImageView.setImageBitmap(bitmap);
        widgetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.DLog(TAG, "MotionEvent widget custom");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                LogUtil.DLog(TAG, "MotionEvent widget custom up");
                LogUtil.DLog(TAG, "go edit state 11");
                // On release in edit mode, the edit image is shown only if it is not already up.
                if (isEdit == IS_EDIT) {
                    if (!isShowEdit) {
                        LogUtil.DLog(TAG, "goto animation");
                        // An identity scale with fillAfter replaces the 96% shrink left by
                        // onLongClick, and because its listener is this view, onAnimationEnd then
                        // adds the edit image.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(100);
                        scaleAnimation.setFillAfter(true);
                        scaleAnimation.setAnimationListener(this);
                        startAnimation(scaleAnimation);
                    }
                } else {
                    LogUtil.DLog(TAG, "set Background Null");
                }
                // Restores opacity that onMove set to zero during a drag.
                setAlpha(1f);
                widgetImageView.setAlpha(1f);

                LogUtil.DLog(TAG, "onTouchEvent: action up");
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The parameter shadows the field; the comparison reads the parameter bare and the current
     * widget through this.
     */
    public void changeImageBitmap(CommonWidget mCommonWidget, int direction) {
        LogUtil.DLog(TAG, "changeImageBitmap: ");
        LogUtil.DLog(TAG, "changeImageBitmap: commonWidget.getGrid_size_x() = " + mCommonWidget.getGrid_size_x());
        LogUtil.DLog(TAG, "changeImageBitmap: commonWidget.getGrid_size_y() = " + mCommonWidget.getGrid_size_y());
        LogUtil.DLog(TAG, "changeImageBitmap: mCommonWidget.getGrid_location_x() = " + this.mCommonWidget.getGrid_location_x());
        LogUtil.DLog(TAG, "changeImageBitmap: mCommonWidget.getGrid_location_y() = " + this.mCommonWidget.getGrid_location_y());

        // When size and location both match the current widget, nothing is reloaded or animated.
        if (mCommonWidget.getGrid_size_x() == this.mCommonWidget.getGrid_size_x() &&
                mCommonWidget.getGrid_size_y() == this.mCommonWidget.getGrid_size_y() &&
                mCommonWidget.getGrid_location_x() == this.mCommonWidget.getGrid_location_x() &&
                mCommonWidget.getGrid_location_y() == this.mCommonWidget.getGrid_location_y()) {
            LogUtil.DLog(TAG, "changeImageBitmap: return.");
            return;
        }

        mToAddCommonWidget = mCommonWidget;
        this.mCommonWidget = mCommonWidget;
        Bitmap bitmap = getResourcePic(mCommonWidget);

        widgetImageView.setImageBitmap(bitmap);
        widgetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        widgetImageView.setAlpha(1f);
        // 高，宽，X间距，Y间距
        ViewSizeChangeAnimation animation = new ViewSizeChangeAnimation(this,
                mCommonWidget.getGrid_size_y() * mUnitHeight, mCommonWidget.getGrid_size_x() * mUnitWidth,
                mCommonWidget.getGrid_location_x() * mUnitWidth, mCommonWidget.getGrid_location_y() * mUnitHeight, direction);
        // In the constructor call above, the arguments run height, width, left offset, top offset,
        // then direction, all converted to pixels from grid units.
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the field at the end of the animation, so the layout matches whatever
                // widget is current when the animation finishes.
                CommonWidget current = CustomZoomImageView.this.mCommonWidget;
                LayoutParams layoutParams = new LayoutParams(current.getGrid_size_x() * mUnitWidth, current.getGrid_size_y() * mUnitHeight);
                layoutParams.leftMargin = current.getGrid_location_x() * mUnitWidth;
                layoutParams.topMargin = current.getGrid_location_y() * mUnitHeight;
                setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The animation runs on the child image, while the frame's own layout params are fixed
        // only in onAnimationEnd.
        widgetImageView.startAnimation(animation);
    }

    /**
     * Sorts a touch point into a corner when it lies within the outer 30% on both axes, and into
     * CENTER otherwise. With a 200x100 view, (50, 80) has x ≤ 60 and y ≥ 70, giving BOT_LEFT. The
     * tests run in the order top-left, bottom-left, top-right, bottom-right.
     */
    private void setPosition(float x, float y) {
        if (x <= viewWidth * 0.3 && y <= viewHeight * 0.3) {
            pointPosition = TOP_LEFT;
        } else if (x <= viewWidth * 0.3 && y >= viewHeight * 0.7) {
            pointPosition = BOT_LEFT;
        } else if (x >= viewWidth * 0.7 && y <= viewHeight * 0.3) {
            pointPosition = TOP_RIGHT;
        } else if (x >= viewWidth * 0.7 && y >= viewHeight * 0.7) {
            pointPosition = BOT_RIGHT;
        } else {
            pointPosition = CENTER;
        }
        LogUtil.DLog(TAG, "setPosition: " + pointPosition);
    }

    /**
     * Hides the whole view and places it at its grid position shifted by the pixel drag x, y;
     * onMoveEnd makes it visible again and snaps it to the grid.
     */
    public void onMove(CommonWidget commonWidget, float x, float y, float offsetX, float offsetY) {
        LogUtil.DLog(TAG, "onMove ");
        setAlpha(0f);
        mCommonWidget = commonWidget;
        LayoutParams layoutParams = new LayoutParams(mCommonWidget.getGrid_size_x() * mUnitWidth, mCommonWidget.getGrid_size_y() * mUnitHeight);
        // For example, location 1 with 100 px units and x = 35 gives leftMargin 135.
        layoutParams.leftMargin = (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + x);
        layoutParams.topMargin = (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + y);
        setLayoutParams(layoutParams);
    }

    /**
     * Works in two phases. First it resizes the view in pixels, keeping the corner opposite the
     * dragged one fixed. Then it rounds the drag to whole cells, builds a proposed widget and asks
     * the listener to accept it. CENTER leaves the layout unchanged and proposes a zero rectangle.
     */
    private void onEdit(float x, float y, int direction) {
        LogUtil.DLog(TAG, "onEdit ");
        int height;
        int width;
        switch (direction) {
            case TOP_LEFT:
                LogUtil.DLog(TAG, "TOP_LEFT");
                // Dragging the top-left corner by x moves the left edge and keeps the right edge
                // fixed. With size 2, 100 px units and x = -50, the width becomes 250 and the
                // margin moves 50 px left.
                width = (int) (-x + mCommonWidget.getGrid_size_x() * mUnitWidth);
                height = (int) (-y + mCommonWidget.getGrid_size_y() * mUnitHeight);
                LayoutParams layoutParams = new LayoutParams(width, height);
                layoutParams.leftMargin = (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + x);
                layoutParams.topMargin = (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + y);
                LogUtil.DLog(TAG, "left = " + (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + x) + "top = " + (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + y));
                LogUtil.DLog(TAG, "left = " + layoutParams.leftMargin + "top = " + layoutParams.topMargin);
                setLayoutParams(layoutParams);
                break;
            case TOP_RIGHT:
                LogUtil.DLog(TAG, "TOP_RIGHT");
                // Dragging a right corner keeps the left margin and adds x to the width.
                width = (int) (mCommonWidget.getGrid_size_x() * mUnitWidth + x);
                height = (int) (-y + mCommonWidget.getGrid_size_y() * mUnitHeight);
                layoutParams = new LayoutParams(width, height);
                layoutParams.leftMargin = (int) (mCommonWidget.getGrid_location_x() * mUnitWidth);
                layoutParams.topMargin = (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + y);
                LogUtil.DLog(TAG, "left = " + (int) (mCommonWidget.getGrid_location_x() * mUnitWidth) + "top = " + (int) (mCommonWidget.getGrid_location_y() * mUnitHeight + y));
                LogUtil.DLog(TAG, "left = " + layoutParams.leftMargin + "top = " + layoutParams.topMargin);
                setLayoutParams(layoutParams);
                break;
            case BOT_LEFT:
                LogUtil.DLog(TAG, "BOT_LEFT");
                width = (int) (-x + mCommonWidget.getGrid_size_x() * mUnitWidth);
                height = (int) (mCommonWidget.getGrid_size_y() * mUnitHeight + y);
                layoutParams = new LayoutParams(width, height);
                layoutParams.leftMargin = (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + x);
                layoutParams.topMargin = (int) (mCommonWidget.getGrid_location_y() * mUnitHeight);
                LogUtil.DLog(TAG, "left = " + (int) (mCommonWidget.getGrid_location_x() * mUnitWidth + x) + "top = " + (int) (mCommonWidget.getGrid_location_y() * mUnitHeight));
                LogUtil.DLog(TAG, "left = " + layoutParams.leftMargin + "top = " + layoutParams.topMargin);
                setLayoutParams(layoutParams);
                break;
            case BOT_RIGHT:
                LogUtil.DLog(TAG, "BOT_RIGHT");
                width = (int) (mCommonWidget.getGrid_size_x() * mUnitWidth + x);
                height = (int) (mCommonWidget.getGrid_size_y() * mUnitHeight + y);
                layoutParams = new LayoutParams(width, height);
                layoutParams.leftMargin = mCommonWidget.getGrid_location_x() * mUnitWidth;
                layoutParams.topMargin = mCommonWidget.getGrid_location_y() * mUnitHeight;
                LogUtil.DLog(TAG, "left = " + (mCommonWidget.getGrid_location_x() * mUnitWidth) + "top = " + (mCommonWidget.getGrid_location_y() * mUnitHeight));
                LogUtil.DLog(TAG, "left = " + layoutParams.leftMargin + "top = " + layoutParams.topMargin);
                setLayoutParams(layoutParams);
                break;
            case CENTER:
                break;
        }

        int size_grid_x;
        int size_grid_y;
        int location_grid_x;
        int location_grid_y;

        // 偏移量换算为格数，四舍五入
        float xX = x / mUnitWidth;
        // Each offset is first converted to cells as a fraction.
        float yY = y / mUnitHeight;

        // Rounds half away from zero. -1.6 has fraction 0.6, so it becomes -2.6 and truncates to
        // -2. 1.3 has fraction 0.3 and truncates to 1.
        if (Math.abs(xX) - Math.abs((int) xX) >= 0.5) {
            if (xX > 0) {
                xX++;
            } else {
                xX--;
            }
        }
        // x and y now hold whole-cell counts, not pixels.
        x = (int) xX;


        if (Math.abs(yY) - Math.abs((int) yY) >= 0.5) {
            if (yY > 0) {
                yY++;
            } else {
                yY--;
            }
        }

        y = (int) yY;

        // Mirrors the pixel phase in cells. A moved edge shifts the location by the offset and
        // shrinks the size by it; a dragged right or bottom edge only grows the size.
        switch (direction) {
            case TOP_LEFT:
                location_grid_x = mCommonWidget.getGrid_location_x() + (int) x;
                location_grid_y = mCommonWidget.getGrid_location_y() + (int) y;
                size_grid_x = mCommonWidget.getGrid_size_x() - (int) x;
                size_grid_y = mCommonWidget.getGrid_size_y() - (int) y;
                break;
            case TOP_RIGHT:
                location_grid_x = mCommonWidget.getGrid_location_x();
                location_grid_y = mCommonWidget.getGrid_location_y() + (int) y;
                size_grid_x = mCommonWidget.getGrid_size_x() + (int) x;
                size_grid_y = mCommonWidget.getGrid_size_y() - (int) y;
                break;
            case BOT_LEFT:
                location_grid_x = mCommonWidget.getGrid_location_x() + (int) x;
                location_grid_y = mCommonWidget.getGrid_location_y();
                size_grid_x = mCommonWidget.getGrid_size_x() - (int) x;
                size_grid_y = mCommonWidget.getGrid_size_y() + (int) y;
                break;
            case BOT_RIGHT:
                location_grid_x = mCommonWidget.getGrid_location_x();
                location_grid_y = mCommonWidget.getGrid_location_y();
                size_grid_x = mCommonWidget.getGrid_size_x() + (int) x;
                size_grid_y = mCommonWidget.getGrid_size_y() + (int) y;
                break;
            // CENTER and unknown directions propose a rectangle of zeros.
            case CENTER:
                size_grid_x = 0;
                size_grid_y = 0;
                location_grid_x = 0;
                location_grid_y = 0;
                break;
            default:
                size_grid_x = 0;
                size_grid_y = 0;
                location_grid_x = 0;
                location_grid_y = 0;
                break;
        }
        // The proposal keeps the widget id, so getResourcePic picks the drawable for the same
        // widget at its new size.
        mToAddCommonWidget = new CommonWidget(mCommonWidget.getId(), size_grid_x, size_grid_y, location_grid_x, location_grid_y);
        // The activity computes the cells the proposed rectangle covers, and the original list
        // keeps the cells it covered before the edit.
        mToAddCommonWidget.setAreaList(((NewHomeCustomActivity) homeCustomListener).calWidgetArea(mToAddCommonWidget));
        mToAddCommonWidget.setOrginalAreaList(mCommonWidget.getAreaList());

        // The listener decides whether the proposal is allowed; only an accepted one updates the
        // image and the recorded grid values.
        if (homeCustomListener.onWidgetEdit(mToAddCommonWidget)) {
            setAlpha(1f);
            bitmap = getResourcePic(mToAddCommonWidget);
            widgetImageView.setImageBitmap(bitmap);
            // FIT_CENTER here, unlike FIT_XY elsewhere, keeps the aspect ratio while the view has
            // a pixel size between grid steps.
            widgetImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            widgetImageView.setAlpha(1f);
            locationGX_now = location_grid_x;
            locationGY_now = location_grid_y;
            sizeGX_now = size_grid_x;
            sizeGY_now = size_grid_y;

        } else {
            // A rejected proposal only restores image opacity; the pixel layout from the first
            // phase stays as it is.
            widgetImageView.setAlpha(1f);
        }

    }

    /**
     * Toggles edit mode. Leaving it clears the flags and removes the edit image. Entering it
     * notifies the listener, sets the activity-wide static flag and shrinks the view to 96% around
     * its centre.
     */
    @Override
    public boolean onLongClick(View v) {
        LogUtil.DLog(TAG, "onLongClick: ");
        if (isEdit == IS_EDIT) {
            isEdit = NOT_EDIT;
            isShowEdit = false;
            isEditState = false;

            homeCustomListener.onEditImageRemove();
        } else {
            homeCustomListener.preWidgetEdit();
            isEdit = IS_EDIT;
            NewHomeCustomActivity.isEditStatus = true;
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.96f, 1.0f, 0.96f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(100);
            scaleAnimation.setFillAfter(true);
            // With no listener, the edit image waits for the identity animation started on the
            // next touch-up in onTouchEvent.
            scaleAnimation.setAnimationListener(null);
            startAnimation(scaleAnimation);
        }
        // Returns false, so the long press is reported as not handled.
        return false;
    }

    /**
     * Enters edit mode in code without a touch. It chains the 96% shrink into an identity scale,
     * and the edit image is added only if edit mode is still on when the second animation ends.
     */
    public void edit() {
        homeCustomListener.preWidgetEdit();
        isEdit = IS_EDIT;
        NewHomeCustomActivity.isEditStatus = true;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.96f, 1.0f, 0.96f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(100);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (isEdit == IS_EDIT) {
                            isEditState = true;
                            isShowEdit = true;
                            addView();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                startAnimation(scaleAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(scaleAnimation);
    }

    public int getIsEdit() {
        return isEdit;
    }

    /**
     * Always removes the edit image and clears the shown flags before storing the new mode; the
     * static isEditStatus flag is left as it is.
     */
    public void setIsEdit(int mod) {
        homeCustomListener.onEditImageRemove();
        isShowEdit = false;
        isEditState = false;
        this.isEdit = mod;
    }

    public CommonWidget getmWidgetBean() {
        return mCommonWidget;
    }

    /**
     * Replaces the widget without relayout or reloading the bitmap.
     */
    public void setCommonWidget(CommonWidget commonWidget) {
        mCommonWidget = commonWidget;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Reached only through the identity animation started in onTouchEvent, since onLongClick
     * passes no listener and edit() uses its own.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        LogUtil.DLog(TAG, "Animation end");
        if (isEdit == IS_EDIT) {
            isEditState = true;
            isShowEdit = true;
            LogUtil.DLog(TAG, "go edit state");
            addView();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Ends a drag: shows the view again and places it exactly on its grid cells.
     */
    public void onMoveEnd(CommonWidget mCommonWidget) {
        setAlpha(1f);
        this.mCommonWidget = mCommonWidget;
        LayoutParams layoutParams = new LayoutParams(this.mCommonWidget.getGrid_size_x() * mUnitWidth, this.mCommonWidget.getGrid_size_y() * mUnitHeight);
        layoutParams.leftMargin = this.mCommonWidget.getGrid_location_x() * mUnitWidth;
        layoutParams.topMargin = this.mCommonWidget.getGrid_location_y() * mUnitHeight;
        setLayoutParams(layoutParams);
        // Refreshes the pixel box that setPosition uses, because the grid size may differ from the
        // one given at construction.
        viewWidth = layoutParams.width;
        viewHeight = layoutParams.height;
    }

    /**
     * Asks the listener to remove any edit image first, so only one is added for this widget.
     */
    private void addView() {
        homeCustomListener.onEditImageRemove();
        homeCustomListener.onEditImageAdd(mCommonWidget);
    }


    /**
     * Resolves a drawable by name: "widget", the id of the field widget, "_", then the parameter's
     * size as "WxH". On screen type 0 the name also ends in "_s", or in "_kb045" for widget id 6
     * on one of two head-unit model numbers. For example, id 3 at 2x1 on screen type 0 resolves
     * "widget3_2x1_s".
     */
    Bitmap getResourcePic(CommonWidget commonWidget) {
        LogUtil.DLog(TAG, "Widget WidgetId = " + mCommonWidget.getId());
        LogUtil.DLog(TAG, "Widget size w = " + commonWidget.getGrid_size_x() + " h = " + commonWidget.getGrid_size_y());
        int id;
        // The screen type is a static on the activity, so every widget shares it.
        if (NewHomeCustomActivity.mScreenType == 0) {
            // Each getHu() and getModelNumber() call is checked for null before its result is
            // compared.
            if (mCommonWidget.getId() == 6 && BaseApplication.getHu() != null && BaseApplication.getHu().getModelNumber() != null && (BaseApplication.getHu().getModelNumber().equals("KB045") || BaseApplication.getHu().getModelNumber().equals("KB045D"))) {
                LogUtil.DLog(TAG, "23MID-DA対応 1.15 Widget  KB045  WidgetId = " + 6);
                id = BaseApplication.getContext().getResources().getIdentifier("widget" + mCommonWidget.getId() + "_" + commonWidget.getGrid_size_x() + "x" + commonWidget.getGrid_size_y() + "_kb045", "drawable", BaseApplication.getContext().getPackageName());
            } else {
                id = BaseApplication.getContext().getResources().getIdentifier("widget" + mCommonWidget.getId() + "_" + commonWidget.getGrid_size_x() + "x" + commonWidget.getGrid_size_y() + "_s", "drawable", BaseApplication.getContext().getPackageName());
            }
        } else {
            id = BaseApplication.getContext().getResources().getIdentifier("widget" + mCommonWidget.getId() + "_" + commonWidget.getGrid_size_x() + "x" + commonWidget.getGrid_size_y(), "drawable", BaseApplication.getContext().getPackageName());
        }

        LogUtil.DLog(TAG, "Widget id = " + id);
        // Decodes through this view's resources, although the id was looked up through the
        // application context.
        return BitmapFactory.decodeResource(getResources(), id);
    }


    /**
     * Lets children and onTouchEvent handle the event first, then times the press to choose the
     * value returned to the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isDispatch = super.dispatchTouchEvent(event);
        LogUtil.DLog(TAG, "MotionEvent widget custom isDispatch = " + isDispatch);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                isRelease = false;
                isLongClick = false;
                // Marks the press as long after LONG_CLICK_TIME ms; the flags are reset first so
                // each gesture starts fresh.
                postDelayed(countDownRunnable, LONG_CLICK_TIME);
                break;
            case MotionEvent.ACTION_MOVE:
                // Counts as leaving the press only when the move reaches the slop on both axes,
                // and only once per gesture.
                if (!(Math.abs(event.getX() - downX) < mTouchSlop)
                        && !(Math.abs(event.getY() - downY) < mTouchSlop) && !isRelease) {
                    //不在一定范围内移动松开手指也取消长按
                    isRelease = true;
                    if (isLongClick) {
                        LogUtil.DLog(TAG, "MotionEvent widget custom long");
                        return isDispatch;
                    } else {
                        LogUtil.DLog(TAG, "MotionEvent widget custom unlong");
                        if (isEdit != IS_EDIT) {
                            // A short press outside edit mode reports the event as not consumed,
                            // even though super has already dispatched it.
                            return false;
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Ending or cancelling the gesture settles the press the same way as the move
                // branch.
                isRelease = true;
                if (isLongClick) {
                    LogUtil.DLog(TAG, "MotionEvent widget custom long");
                    return isDispatch;
                } else {
                    LogUtil.DLog(TAG, "MotionEvent widget custom unlong");
                    if (isEdit != IS_EDIT) {
                        return false;
                    }
                }
                break;
        }
        return isDispatch;
    }

    /**
     * Posted on each ACTION_DOWN; when it runs, dispatchTouchEvent treats the rest of the gesture
     * as a long press.
     */
    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            isLongClick = true;
        }
    };

    /**
     * Requires the view to be attached to a FrameLayout parent, or the cast or call fails.
     */
    public void onWidgetRemove() {
        ((FrameLayout) getParent()).removeView(this);
    }

}
