/*
 * Interactive image editor view that lets the user place and scale a picture inside a fixed crop
 * box, then renders the box contents as background images for a head unit. On every draw, initDate
 * derives the crop box geometry from the view height. onDraw then places the picture by the
 * current mode: fit, fill keeping aspect, fill stretched, or the free rectangle left by touch
 * gestures. onTouchEvent moves the shared left/top/right/bottom rectangle with one finger,
 * snapping to guide lines reported by the attached BGPImageView, and resizes it with two fingers;
 * onDraw commits that rectangle to the origian* fields and recomputes the in-box piece in
 * cutoutImage. setBgpType and setBGPImageView must be set before setBitmap enables drawing, and
 * applyPic captures the window to save a phone preview, a head-unit sized JPEG and its database
 * record.
 */
package jp.selvedex.mbg.avh.caravassist.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import jp.selvedex.mbg.avh.caravassist.Activity.BGPSettingActivity;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Model.BgpInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SDStorageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SystemInfoUtil;

/**
 * Holds one editing session: the original picture in oriangeBitmap, the displayed rectangle in
 * left/top/right/bottom, and the crop box in the imaginaryLine*, stoneLine* and widthSize fields.
 * None of it is synchronized; it is read and written by onDraw and onTouchEvent, which Android
 * calls on the UI thread.
 */
public class BGPOperationImageView extends AppCompatImageView {
    private static final String TAG = "BGPOperationImageView";
    /**
     * Values stored in EVENT_ACTION: EVENT_MOVE is set on each first finger down and EVENT_SCALE
     * when a second finger starts a pinch, and ACTION_MOVE branches on which one is current.
     */
    private static final int EVENT_MOVE = 1000;
    private static final int EVENT_SCALE = 10001;

    /**
     * Smallest allowed side of the on-screen picture in pixels. A pinch step that would leave
     * either side at or below 20 is undone, and its multiples 100 and 150 gate pinching,
     * OTHER-mode drawing and the redraw of small pictures.
     */
    private static final int IMAGE_MIN_SIZE = 20;
    /**
     * Finger spacing in pixels that a pinch reading must exceed. With only one finger down the
     * measured distance is 0, so moves are ignored until a new two-finger gesture starts.
     */
    private static final int POINT_MIN_SIZE = 10;

    private Bitmap bitmap;
    /**
     * Piece of the picture that falls inside the box, scaled toward head-unit pixels; the draw
     * modes and cutoutImage write it together with cutoutX and cutoutY.
     */
    private Bitmap desBitmap;
    /**
     * Copy of the original resized to the displayed rectangle. Its width and height fix the
     * rectangle size when a drag snaps an edge, and cutoutImage crops from it, so it must match
     * what was last drawn.
     */
    private Bitmap currentBitmap;

    /**
     * Mutable ARGB_8888 copy of the picture given to setBitmap. The three preset modes draw from
     * fresh copies of it, so the bitmap field can be replaced without losing the source.
     */
    private Bitmap oriangeBitmap;
    /**
     * Display size in pixels, read once when the class is initialized.
     */
    public static final float screenWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;

    public static final float screenHeight = BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels;

    /**
     * Top-left of the inner box used for home-screen pictures; initDate gives it the outer box's x
     * and centers it vertically inside the outer box.
     */
    private float stoneLineStartX;
    private float stoneLineStartY;

    /**
     * Top-left of the outer crop box; with widthSize and imaginaryLineHeightSize it is the area
     * that drawBlackRect, cutoutImage and the head-unit capture work on.
     */
    private float imaginarylineStartY;
    private float imaginaryLineStartX;
    private float widthSize;


    private BgpInfoModel.BgpType bgpType;

    /**
     * Height-to-width ratios of the outer and inner boxes. With the defaults they equal
     * huHomeScreenHeight/huHomeScreenWidth and huAvScreenHeigh/huAvScreenWidth, for example
     * 1440/1280 = 1.125 and 720/1280 = 0.5625, so the boxes keep the head unit's proportions.
     * These initializers call BaseApplication.getHu().isWvga() directly, so getHu() must be
     * non-null when the view is constructed.
     */
    private float imaginaryLineScale = BaseApplication.getHu().isWvga() ? 1.0549451f : 1.125f;

    private float stoneLineScale = BaseApplication.getHu().isWvga() ? 0.52747256f : 0.5625f;

    /**
     * Target sizes in pixels of the saved head-unit images; setBitmap replaces them for two model
     * numbers.
     */
    private float huHomeScreenWidth = BaseApplication.getHu().isWvga() ? 910 : 1280;
    private float huHomeScreenHeight = BaseApplication.getHu().isWvga() ? 960 : 1440;
    private float huAvScreenWidth = !BaseApplication.getHu().isWvga() ? 1280 : 910;
    private float huAvScreenHeigh = BaseApplication.getHu().isWvga() ? 480 : 720;
    /**
     * Width factor for WVGA output: the scaled capture is narrowed to 88 percent of the head-unit
     * width and centered.
     */
    private float wvgaScale = 0.88f;

    /**
     * Last pointer coordinates read by calculationDistance; because they are fields, a failed read
     * reuses the previous values.
     */
    private float pointX1;
    private float pointX2;
    private float pointY1;
    private float pointY2;
    /**
     * Finger distance at the previous applied pinch step, so each step's ratio is relative to the
     * step before rather than to the gesture start.
     */
    private float oriangeLength;

    private float imaginaryLineHeightSize;
    private float stoneLineHeightSize;
    /**
     * Current picture height and width, used as the aspect ratio when a pinch resizes the
     * rectangle; setBitmap seeds them from the crop box and each pinch step updates them.
     */
    private float height;
    private float width;

    private PointF mid = new PointF();

    /**
     * Displayed picture rectangle in view pixels; touch handling and the preset modes write it,
     * and onDraw draws it as is in BGP_TYPE_OTHER mode.
     */
    private int left = 0;
    private int top = 0;
    private int right = 0;
    private int bottom = 0;
    /**
     * Snap distance in pixels between a picture edge and a blue guide line.
     */
    private int toleranceScope = 10;

    private int fixleft = 0;
    private int fixtop = 0;
    private int fixright = 0;
    private int fixbottom = 0;

    private float sleft = 0;
    private float stop = 0;
    private float sright = 0;
    private float sbottom = 0;

    /**
     * Rectangle as last committed by onDraw. A drag only moves while the previous touch point lies
     * inside it, and each pinch step scales from it rather than from left/top/right/bottom.
     */
    private int origianLeft = 0;
    private int origianTop = 0;
    private int origianRight = 0;
    private int origianBottom = 0;

    private int lockLeft = 0;
    private int lockTop = 0;
    private int lockRight = 0;
    private int lockBottom = 0;

    /**
     * Offset in head-unit pixels at which desBitmap sits inside the head-unit image.
     */
    private int cutoutX;
    private int cutoutY;

    /**
     * Holds 0 until the first touch, then EVENT_MOVE or EVENT_SCALE. ACTION_UP leaves it unchanged
     * and the next ACTION_DOWN resets it to EVENT_MOVE.
     */
    private int EVENT_ACTION;

    private boolean isFirst = false;

    /**
     * Screen position of the last applied drag point; drag deltas are measured in raw screen
     * coordinates.
     */
    private float lastRawX;
    private float lastRawY;

    /**
     * Last applied drag point in view coordinates, tested against the origian rectangle before a
     * drag is applied.
     */
    private float lastViewX;
    private float lastViewY;

    private boolean isfix = false;
    private boolean isfix_2nd = false;

    /**
     * Overlay that reports the blue guide lines. Dragging, the BGP_TYPE_OTHER draw and the public
     * draw* methods all read it, and applyPic hides it.
     */
    private BGPImageView bgpImageView;

    /**
     * Set by setBitmap; until then onDraw paints only the background.
     */
    private boolean canGetBGPtype = false;

    /**
     * Placement mode chosen by onDraw, each with a code from 0 to 4 returned by getType.
     * BGPTYPE_CENTER has no case in onDraw, so in that mode only the background and the black box
     * are painted.
     */
    public enum BGPType {
        BGPType_FIT(0),
        BGPType_FILL_KEEPON(1),
        BGPType_FILL_KEEPOFF(2),
        BGP_TYPE_OTHER(3),
        BGPTYPE_CENTER(4),
        ;

        private int mType;

        private BGPType(int type) {
            this.mType = type;
        }

        public int getType() {
            return this.mType;
        }

    }

    /**
     * Current mode. setBitmap and resetPic start with BGPType_FILL_KEEPON, the draw* methods pick
     * the others, and any finger down switches to BGP_TYPE_OTHER so the touched rectangle is drawn
     * as is.
     */
    private BGPType mBGPType;


    private float scaleSize = 1.0f;

    /**
     * Called after each applied drag or pinch step.
     */
    private BGPOperationListner listner;

    /**
     * While true, a second finger may start a pinch. A drag that snaps to a guide line clears it,
     * and it stays cleared until the fingers lift.
     */
    private boolean lockZoomAction = true;

    public BGPOperationImageView(Context context) {
        super(context);
    }

    public BGPOperationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BGPOperationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Selects the home or AV layout. initDate dereferences it, so it must be set before setBitmap
     * enables the first draw.
     */
    public void setBgpType(BgpInfoModel.BgpType bgpType) {
        this.bgpType = bgpType;
    }

    public void setListner(BGPOperationListner listner) {
        this.listner = listner;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBGPImageView(BGPImageView bgpImageView) {
        this.bgpImageView = bgpImageView;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The mutable copy becomes the source for later redraws, while the passed bitmap stays the
        // displayed one until a mode replaces it.
        this.oriangeBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        LogUtil.DLog(TAG, "current original bitmap size ===" + oriangeBitmap.getByteCount());
        LogUtil.DLog(TAG, "RAM size ==" + SystemInfoUtil.getFreeRamSize());
        //默认显示填充无冻结
        isFirst = true;
        mBGPType = BGPType.BGPType_FILL_KEEPON;
        // Seeds the pinch aspect ratio from the crop box, as set through the setters or by the
        // last initDate.
        width = widthSize;
        height = imaginaryLineHeightSize;

        canGetBGPtype = true;

        // invalidate only schedules a redraw, so the model-specific values set below are already
        // in place when onDraw runs.
        invalidate();
        // For these two model numbers the box ratios, head-unit sizes and WVGA factor are
        // replaced; in this class setBitmap is the only place that does so.
        if (BaseApplication.getHu() != null && BaseApplication.getHu().getModelNumber() != null && (BaseApplication.getHu().getModelNumber().equals("KB045") || BaseApplication.getHu().getModelNumber().equals("KB045D"))) {
            LogUtil.DLog(TAG, "23MID-DA\u5bfe\u5fdc 1.15   setBitmap KB045||KB045D");
            imaginaryLineScale = 1.171875f;
            stoneLineScale = 0.625f;
            huHomeScreenWidth = 1024;
            huHomeScreenHeight = 1200;
            huAvScreenWidth = 1024;
            huAvScreenHeigh = 600;
            wvgaScale = 1.0f;
        }
    }


    /**
     * Handles one-finger drag, two-finger pinch and recentering on release. It returns true for
     * every event so the view receives the whole gesture after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Touching leaves the preset modes, so onDraw draws the rectangle kept here and
                // commits it as the new baseline.
                mBGPType = BGPType.BGP_TYPE_OTHER;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                lastViewX = event.getX();
                lastViewY = event.getY();

                EVENT_ACTION = EVENT_MOVE;


                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                // 屏幕上有两个点同时被按住了，触发了缩放事件
                if (lockZoomAction) {
                    if (pointsInImage(event)) {
                        mBGPType = BGPType.BGP_TYPE_OTHER;
                        // 缩放事件开始了，缩电开始标记为true
                        EVENT_ACTION = EVENT_SCALE;
                        // The starting distance is the baseline the first pinch step divides by.
                        oriangeLength = calculationDistance(event);
                        mid = getMid(event);


                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (EVENT_ACTION == EVENT_MOVE) {

                    // Delta since the last applied move, truncated to whole pixels. It is added to
                    // the rectangle only after the snapping below.
                    int x = (int) (event.getRawX() - lastRawX);
                    int y = (int) (event.getRawY() - lastRawY);

                    //蓝色边界，左幅贴边
                    double blueLeftLinePoint = bgpImageView.getBlueLeftLinePoint();
                    //蓝色边界，右幅贴边
                    double blueRightLinePoint = bgpImageView.getBlueRightLinePoint();
                    //蓝色边界，顶部边
                    double blueTopLinePoint = bgpImageView.getBlueTopLinePoint();
                    //蓝色边界，底部边
                    double blueBottomLinePoint = bgpImageView.getBlueBottomLinePoint();

					/*左上角顶部对齐的处理机制*/
                    if (currentBitmap != null) {
                        //左位移幅
                        if ((left >= blueLeftLinePoint - toleranceScope) && (left <= blueLeftLinePoint + toleranceScope)) {
                            // Example: with the guide at 100 and tolerance 10, a left edge
                            // anywhere from 90 to 110 becomes 100, and right is rebuilt from
                            // currentBitmap's width. Snapping uses the position before this
                            // event's delta, so while each event moves 10 pixels or less the edge
                            // keeps returning to the line; only a larger single step breaks free.
                            left = (int) blueLeftLinePoint;
                            right = left + currentBitmap.getWidth();
                            // A snapped picture cannot start a pinch until ACTION_UP restores the
                            // flag.
                            lockZoomAction = false;

                            //补正对象（上部边）位移
                            if( (top >= blueTopLinePoint - toleranceScope) && (top <= blueTopLinePoint + toleranceScope) ) {
                                top = (int) blueTopLinePoint;
                                bottom = top + currentBitmap.getHeight();
                            }

                            //补正对象（底部边）选定位移
                            else if( (bottom >= blueBottomLinePoint - toleranceScope) && (bottom <= blueBottomLinePoint + toleranceScope) ) {
                                bottom = (int) blueBottomLinePoint;
                                top = bottom - currentBitmap.getHeight();
                            }
                            LogUtil.DLog(TAG, "move to left: left = " + left);
                        }

                        //右位移幅
                        else if ((right >= blueRightLinePoint - toleranceScope) && (right <= blueRightLinePoint + toleranceScope)) {
                            // Reached only when the left edge did not snap, so a picture near both
                            // side guides snaps by its left edge.
                            right = (int) blueRightLinePoint;
                            left = right - currentBitmap.getWidth();
                            lockZoomAction = false;
                            //补正对象（上部边）位移
                            if ((top >= blueTopLinePoint - toleranceScope) && (top <= blueTopLinePoint + toleranceScope)) {
                                top = (int) blueTopLinePoint;
                                bottom = top + currentBitmap.getHeight();
                            }

                            //补正对象（底部边）选定位移
                            else if ((bottom >= blueBottomLinePoint - toleranceScope) && (bottom <= blueBottomLinePoint + toleranceScope)) {
                                bottom = (int) blueBottomLinePoint;
                                top = bottom - currentBitmap.getHeight();
                            }
                        }

                        //上部边
                        else if ((top >= blueTopLinePoint - toleranceScope) && (top <= blueTopLinePoint + toleranceScope)) {
                            // A horizontal edge is the primary snap only when neither side edge is
                            // near its guide; it then corrects one side edge in the same way.
                            top = (int) blueTopLinePoint;
                            bottom = top + currentBitmap.getHeight();
                            lockZoomAction = false;

                            //补正对象（左部边）位移
                            if( (left >= blueLeftLinePoint - toleranceScope) && (left <= blueLeftLinePoint + toleranceScope) ) {
                                left = (int) blueLeftLinePoint;
                                right = left + currentBitmap.getWidth();
                            }

                            //补正对象（右部边）选定位移
                            else if( (right >= blueRightLinePoint - toleranceScope) && (right <= blueRightLinePoint + toleranceScope) ) {
                                right = (int) blueRightLinePoint;
                                left = right - currentBitmap.getWidth();
                            }
                        }

                        //底部边
                        else if ((bottom >= blueBottomLinePoint - toleranceScope) && (bottom <= blueBottomLinePoint + toleranceScope)) {
                            bottom = (int) blueBottomLinePoint;
                            top = bottom - currentBitmap.getHeight();
                            lockZoomAction = false;
                            //补正对象（左部边）位移
                            if ((left >= blueLeftLinePoint - toleranceScope) && (left <= blueLeftLinePoint + toleranceScope)) {
                                left = (int) blueLeftLinePoint;
                                right = left + currentBitmap.getWidth();
                            }

                            //补正对象（右部边）选定位移
                            else if ((right >= blueRightLinePoint - toleranceScope) && (right <= blueRightLinePoint + toleranceScope)) {
                                right = (int) blueRightLinePoint;
                                left = right - currentBitmap.getWidth();
                            }
                        }
                    }


                    // Redraws with the snapped position even when the drag below is rejected.
                    invalidate();
					
					
					/* 防止画像移出对象外的对策 */
                    int fixTop = getTop(); // 对象区的 top 位置取得

                    // The previous touch point must lie inside the last committed rectangle, or
                    // nothing moves and the stored points stay as they are. A gesture that starts
                    // outside the picture therefore never drags it, because the stored point is
                    // never updated.
                    if (lastViewX > origianRight || lastViewX < origianLeft || lastViewY < origianTop || lastViewY > origianBottom) {
                    } else {

                        // Example: a delta of (15, -4) shifts left and right by 15 and top and
                        // bottom by -4, keeping the size.
                        left += x;
                        right += x;
                        top += y;
                        bottom += y;


                        invalidate();
                        if (listner != null) {
                            listner.isOperation();
                        }


                        // Stored only when a move is applied, so the next delta is measured from
                        // here.
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();

                        lastViewX = event.getX();
                        lastViewY = event.getY();
                    }
                } else {
                    // With fewer than two pointers the distance is 0, so after one finger lifts no
                    // further pinch steps run.
                    float mScale = calculationDistance(event);
                    if (mScale > POINT_MIN_SIZE) {
                        // The ratio is clamped to the range 0.8 to 1.2 per event, which bounds how
                        // much one step can resize.
                        float scale = mScale / oriangeLength;
                        if(scale > 1.2){
                            scale = 1.2f;
                        }
                        if(scale < 0.8){
                            scale = 0.8f;
                        }

                        scaleSize = scaleSize * scale;

                        int realWidth = origianRight - origianLeft;

                        if (realWidth > IMAGE_MIN_SIZE * 5) {
                            // Each side moves by realWidth*(1-scale), so the width becomes
                            // realWidth*(2*scale-1). For a 500-pixel picture and scale 1.1, both
                            // sides move out by 50 and the width becomes 600. The vertical change
                            // uses the same amount times height/width, which keeps the aspect
                            // ratio when that ratio matches the committed rectangle.
                            left = (int) (origianLeft + realWidth * 1.0f * (1 - scale));
                            right = (int) (origianRight - realWidth * 1.0f * (1 - scale));

                            top = (int) (origianTop + realWidth * 1.0f * height / width * (1 - scale));
                            bottom = (int) (origianBottom - realWidth * 1.0f * height / width * (1 - scale));


                            // A step that would bring either side to 20 pixels or less is undone
                            // by restoring the committed rectangle.
                            if (right - left <= IMAGE_MIN_SIZE || bottom - top <= IMAGE_MIN_SIZE) {
                                left = origianLeft;
                                right = origianRight;

                                top = origianTop;
                                bottom = origianBottom;
                            } else {
                                // Shrink steps on a picture narrower than 150 pixels set the
                                // rectangle without a redraw. origian* is refreshed only in
                                // onDraw, so the next step again starts from the last drawn
                                // rectangle.
                                if (realWidth < IMAGE_MIN_SIZE * 7.5 && scale <= 1) {

                                } else {
                                    invalidate();
                                }
                                if (listner != null) {
                                    listner.isOperation();
                                }
                                // Only applied steps rebase the distance, so the next ratio
                                // compares against this reading.
                                oriangeLength = mScale;
                            }

                            width = right - left;
                            height = bottom - top;
                        } else {
                            // Pictures 100 pixels wide or less are not scaled; the committed
                            // rectangle is restored.
                            left = origianLeft;
                            right = origianRight;

                            top = origianTop;
                            bottom = origianBottom;
                        }


                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                //恢复缩放的锁
                lockZoomAction = true;
                // Resets per-gesture flags. EVENT_ACTION is left for the next ACTION_DOWN to
                // reset.
                isfix = false;
                isfix_2nd = false;
                //中央对齐
                if (!imageIsInCropArea()) {
                    // Runs only when the picture no longer overlaps the outer box. Touching edges
                    // count as no overlap, because Rect.intersect needs an intersection of
                    // positive area.
                    mBGPType = BGPType.BGP_TYPE_OTHER;


                    int ob = (int) (right * 0.5 + left * 0.5);

                    int ob2 = (int) (bottom * 0.5 + top * 0.5);

                    int nb = (int) (imaginaryLineStartX + widthSize / 2);
                    int nb2 = (int) (imaginarylineStartY + imaginaryLineHeightSize / 2);

                    // Example: a box starting at x 200 with width 800 has center 600. A picture
                    // from 1500 to 1900 has center 1700, so it moves by -1100 to span 400 to 800.
                    // The vertical shift is done the same way, and the size is kept.
                    int xXcept = nb - ob;
                    int yXcept = nb2 - ob2;
                    left += xXcept;
                    right += xXcept;
                    top += yXcept;
                    bottom += yXcept;


                    invalidate();
                }
                break;

            default:

        }
        return true;
    }


    /**
     * Derives the box geometry from the view height on each draw, overwriting values set through
     * the setters except the stone-line fields in the AV layout. Example for home with h = 1000,
     * dip2px(20) = 60 and the default non-WVGA ratios: the outer box is 940 high and about 835.6
     * wide, and the inner box is 470 high, starting 235 below the outer top.
     */
    private void initDate() {
        int h = getBottom() - getTop();

        if (bgpType.getBgpType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
            imaginaryLineHeightSize = h - SingleProgressDialog.dip2px(20.0f);
            imaginarylineStartY = SingleProgressDialog.dip2px(10.0f);
            widthSize = imaginaryLineHeightSize / imaginaryLineScale;

            // If the width would exceed the screen, it is narrowed to the screen width minus 20dp.
            // imaginaryLineHeightSize was already set, so the outer box then no longer has
            // imaginaryLineScale as its ratio, while the inner box height is taken from the
            // narrowed width.
            if (widthSize > screenWidth) {
                widthSize = screenWidth - SingleProgressDialog.dip2px(20.0f);
            }

            // The inner box gets the AV ratio, so the outer and inner boxes share one width.
            stoneLineHeightSize = widthSize * stoneLineScale;

            imaginaryLineStartX = (screenWidth - widthSize) / 2;

            stoneLineStartY = imaginarylineStartY + (1 - stoneLineScale / imaginaryLineScale) / 2 * imaginaryLineHeightSize;
            stoneLineStartX = imaginaryLineStartX;
        } else {
            // For AV only the outer box is computed. Its width is what the home box would have,
            // and its height is that width times stoneLineScale, which gives the AV ratio.
            imaginaryLineHeightSize = (h - SingleProgressDialog.dip2px(20.0f)) / imaginaryLineScale * stoneLineScale;
            widthSize = (h - SingleProgressDialog.dip2px(20.0f)) / imaginaryLineScale;

            if (widthSize > screenWidth) {
                widthSize = screenWidth - SingleProgressDialog.dip2px(20.0f);
            }

            imaginaryLineStartX = (screenWidth - widthSize) / 2;


            imaginarylineStartY = SingleProgressDialog.dip2px(10.0f) + (1 - stoneLineScale / imaginaryLineScale) / 2 * (h - SingleProgressDialog.dip2px(20.0f) / imaginaryLineScale);

            LogUtil.DLog(TAG, "2 imagin Y  === " + imaginarylineStartY);
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cleared every frame, so the view shows only what the current mode draws.
        canvas.drawColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.black));


        //只有获取到了bgpType才能做下面的操作
        if (canGetBGPtype == false) {
            return;
        }
        // Recomputed on every draw so the box follows the current view height.
        initDate();


        if (bitmap == null) {
            return;
        }


        if (!isFirst) {
            drawBlackRect(canvas);
            RectF fRect = new RectF(BGPImageView.screenWidth / 2 - oriangeBitmap.getWidth() / 2, imaginarylineStartY + imaginaryLineHeightSize / 2 - oriangeBitmap.getHeight() / 2,
                    oriangeBitmap.getWidth() / 2 + BGPImageView.screenWidth / 2, imaginarylineStartY + imaginaryLineHeightSize / 2 + oriangeBitmap.getHeight() / 2);
            canvas.drawBitmap(oriangeBitmap, null, fRect, new Paint());

            left = (int) (BGPImageView.screenWidth / 2 - oriangeBitmap.getWidth() / 2);
            right = left + bitmap.getWidth();
            bottom = top + bitmap.getHeight();

            origianLeft = left;
            origianTop = top;
            origianRight = right;
            origianBottom = bottom;

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            isFirst = true;
        } else {
            // The outer box is filled first, so any part of it the picture does not cover stays
            // black.
            drawBlackRect(canvas);

            switch (mBGPType) {
                case BGPType_FIT:
                    FitScreenPic(canvas);
                    break;

                case BGPType_FILL_KEEPON:
                    fillScreenPicKeepAspectRadio(canvas);
                    break;

                case BGPType_FILL_KEEPOFF:
                    fillScreenPicNotKeepAspectRadio(canvas);
                    break;

                case BGP_TYPE_OTHER:
                    // Rectangles 100 pixels wide or less are neither drawn nor committed in this
                    // mode.
                    if (right - left > IMAGE_MIN_SIZE * 5) {
                        double blueLeftLinePoint =  bgpImageView.getBlueLeftLinePoint();
                        double blueRightLinePoint =  bgpImageView.getBlueRightLinePoint();
                        double blueTopLinePoint =   bgpImageView.getBlueTopLinePoint();
                        double blueBottomLinePoint =   bgpImageView.getBlueBottomLinePoint();

                        Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888,true);
                        // 按原图宽度决定可放大的倍率上限
                        int ratio = 3;
                        // Widths above 5000 allow 1x, above 3000 allow 2x, 1401 to 3000 keep the
                        // default 3x, above 1000 allow 4x, above 700 allow 6x, above 400 allow
                        // 10x, above 200 allow 20x, and 200 or less allow 25x.
                        if (bitmap.getWidth()>5000){
                            ratio = 1;
                        }else if(bitmap.getWidth()>3000){
                            ratio = 2;
                        }else if(bitmap.getWidth()<=1400){
                            if(bitmap.getWidth()>1000){
                                ratio = 4;
                            }else if(bitmap.getWidth()>700){
                                ratio =6;
                            }else if(bitmap.getWidth()>400){
                                ratio = 10;
                            }else if(bitmap.getWidth()>200){
                                ratio =20;
                            }else{
                                ratio = 25;
                            }
                        }
                        // Example: an 800-pixel-wide original allows 6 x 800 = 4800 pixels. A
                        // 5000-pixel rectangle gives subWid 200, so each side moves in by 110,
                        // leaving 4780. This runs on every draw, so the cap also limits what
                        // pinching produced.
                        if (right - left > bitmap.getWidth() * ratio) {
                            int subWid = right - left - oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true).getWidth()*ratio;

                            left = left + subWid / 2+10;
                            right = right - subWid / 2-10;
                        }
                        // Height is capped with the same ratio against the original height,
                        // checked separately from width.
                        if (bottom - top > oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true).getHeight() * ratio) {
                            int subHi = bottom - top - oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true).getHeight()*ratio;
                            top = top + subHi / 2 +10;
                            bottom = bottom - subHi / 2-10;
                        }

                        RectF fRect = new RectF(left, top, right, bottom);
                        // Draws the bitmap field, not the local copy above, stretched to the
                        // rectangle.
                        canvas.drawBitmap(this.bitmap, null, fRect, new Paint());

                        // currentBitmap is rebuilt at the drawn size so that drag snapping and
                        // cutoutImage use the same dimensions as the screen.
                        currentBitmap = ImageUtil.creatBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), right - left, bottom - top);

                        // Commits the rectangle as the baseline for the next pinch step and the
                        // drag hit test.
                        origianLeft = left;
                        origianTop = top;
                        origianRight = right;
                        origianBottom = bottom;

                        //判断，移动截取裁切
                        cutoutImage();
                    }

                    break;
            }
        }
    }


    /**
     * Renders a view into a new ARGB_8888 bitmap by laying it out at the origin with the given
     * size and drawing it. Both callers pass the decor view's own width and height, so the result
     * covers the whole window.
     */
    private static Bitmap loadBitmapFromView(View v, int startX, int startY, int imaginaryLineHeightSize, int widthSize) {
        Bitmap bmp = Bitmap.createBitmap(imaginaryLineHeightSize, widthSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // DecorViewは元の位置のまま（(startX, startY)へ動かすと次の呼び出しでサイズが縮み、切り取りが画像外になる）
        v.layout(0, 0, imaginaryLineHeightSize, widthSize);
        v.draw(c);
        return bmp;
    }

    /* 截取对象区，保存手机预览用图片 */
    private void screenshotForPhoneShow(final BgpInfoModel.BgpType type, final BGPSettingActivity bgpSettingUI) {
        // Captures the whole window and crops the area the phone preview shows: the inner box for
        // home, the outer box for AV. Box coordinates are relative to this view, so the status bar
        // and title bar heights are added to reach window coordinates. Bitmap.createBitmap throws
        // if the crop reaches past the capture.
        int iStartX =(int) imaginaryLineStartX;

        int width = (int) widthSize;
        int height;

        View view = bgpSettingUI.getWindow().getDecorView();
        Bitmap b = null;
        // From API 28 the window is drawn into a new bitmap; older versions use the view's drawing
        // cache.
        if (Build.VERSION.SDK_INT >= 28) {
            Bitmap bitmap = loadBitmapFromView(view, (int) stoneLineStartX, (int) stoneLineStartY, view.getWidth(), view.getHeight());
            b = bitmap;
        } else {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            b = bitmap;
        }

        //状态栏高度
        int statusBarhe = bgpSettingUI.getStatusBarHeight();
        //TitleBar高度
        int titleBarHei = bgpSettingUI.getTitleHeight();

        Bitmap fb;
        String path;
        if (type == BgpInfoModel.BgpType.BGP_TYPE_HOME) {
            height = (int) stoneLineHeightSize;
            // The x start comes from the outer box, which initDate places at the same x as the
            // inner box.
            fb = Bitmap.createBitmap(b, iStartX, (int) stoneLineStartY + statusBarhe + titleBarHei, width, height);
            path = SDStorageUtil.BGP_FILE_PATH + "previewHomeCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg";
        } else {
            height = (int) imaginaryLineHeightSize;
            fb = Bitmap.createBitmap(b, iStartX, (int) imaginarylineStartY + statusBarhe + titleBarHei, width, height);
            path = SDStorageUtil.BGP_FILE_PATH + "previewAvCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg";
        }

        // Written under a name that includes the display order id, giving one preview file per id.
        ImageUtil.saveBitmap(fb, path);
    }

    /* 截取对象区，生成车机用图片并保存 */
    private void screenshotToHU(final BgpInfoModel.BgpType type, final BGPSettingActivity bgpSettingUI) {
        //开始X坐标
        int iStartX =(int) imaginaryLineStartX;
        //开始Y坐标
        int iStartY =(int) imaginarylineStartY;
        //宽度值
        int width = (int) widthSize;
        //高度值
        int height = (int) imaginaryLineHeightSize;

        //状态栏高度
        int statusBarhe = bgpSettingUI.getStatusBarHeight();
        //TitleBar高度
        int titleBarHei = bgpSettingUI.getTitleHeight();

        // Captures the window as screenshotForPhoneShow does, but crops the outer box for both
        // types, then fits the crop to the head-unit size.
        Bitmap b = null;
        View view = bgpSettingUI.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 28) {
            Bitmap bitmap = loadBitmapFromView(view, (int) stoneLineStartX, (int) stoneLineStartY, view.getWidth(), view.getHeight());
            b = bitmap;
        } else {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            b = view.getDrawingCache();
        }
        // Same window offset as the preview: status bar and title bar heights are added to the box
        // top.
        Bitmap fb = Bitmap.createBitmap(b, iStartX, iStartY + statusBarhe + titleBarHei, width, height);

        if (type == BgpInfoModel.BgpType.BGP_TYPE_HOME) {
            Bitmap newBitmap;

            // WVGA path: the crop is stretched to the full head-unit size, narrowed by wvgaScale,
            // and centered on a canvas of the narrowed width. With 910 x 0.88 both widths truncate
            // to 800, so the picture is drawn at x 0.
            if (BaseApplication.getHu().isWvga()) {
                Bitmap fbb = Bitmap.createScaledBitmap(fb, (int)huHomeScreenWidth, (int)huHomeScreenHeight,false);

                int w = (int) (fbb.getWidth()*wvgaScale);
                int h = (int) (fbb.getHeight() * 1.0);
                fbb = ImageUtil.creatBitmap(fbb.copy(Bitmap.Config.ARGB_8888, true),w, h);
                newBitmap = Bitmap.createBitmap((int) (huHomeScreenWidth*wvgaScale), (int) huHomeScreenHeight, Bitmap.Config.ARGB_8888);
                Canvas cavas = new Canvas(newBitmap);
                cavas.drawBitmap(fbb, newBitmap.getWidth()/2 - w/2, 0, null);
                cavas.save();
                cavas.restore();
            }
            else {
                // Otherwise the crop is scaled by the smaller of the two axis factors so it fits
                // whole, then centered on a transparent canvas of the head-unit size. An 800 x
                // 1000 crop into 1280 x 1440 gives factors 1.6 and 1.44, uses 1.44, becomes 1152 x
                // 1440 and is drawn at x 64.
                newBitmap = Bitmap.createBitmap((int) huHomeScreenWidth, (int) huHomeScreenHeight, Bitmap.Config.ARGB_8888);

                int targetWidth = newBitmap.getWidth();
                int targetHeight = newBitmap.getHeight();

                int bitmapWidth = fb.getWidth();
                int bitmapHeight = fb.getHeight();

                float scaleX = targetWidth / (float) bitmapWidth;
                float scaleY = targetHeight / (float) bitmapHeight;

                float scale;
                Matrix matrix = new Matrix();
                if (scaleX > scaleY) {
                    scale = scaleY;
                    matrix.postScale(scale, scale);
                } else {
                    scale = scaleX;
                    matrix.postScale(scale, scale);
                }

                fb = Bitmap.createBitmap(fb, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
                Canvas cavas = new Canvas(newBitmap);
                cavas.drawBitmap(fb, newBitmap.getWidth() / 2 - fb.getWidth() / 2, newBitmap.getHeight() / 2 - fb.getHeight() / 2, null);
                cavas.save();
                cavas.restore();
            }

            // The file and a record with the same path and a name are written for the current
            // display order id, with "Custom" passed to the database helper.
            ImageUtil.saveBitmap(newBitmap, SDStorageUtil.BGP_FILE_PATH + "homeCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg");

            BgpInfoModel model = new BgpInfoModel();
            model.setPath(SDStorageUtil.BGP_FILE_PATH + "homeCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg");
            model.setName("homeCustom" + BaseApplication.getHu().getDisplayOrderId());
            HuDBHelper.getInstance().saveBgpHomeInfo(String.valueOf(BaseApplication.getHu().getDisplayOrderId()), model, "Custom");
        } else {
            // AV output follows the same two paths with the AV head-unit size and is saved as
            // avCustom with its own record.
            Bitmap newBitmap;
            if (BaseApplication.getHu().isWvga()) {
                Bitmap fbb = Bitmap.createScaledBitmap(fb, (int)huAvScreenWidth, (int)huAvScreenHeigh,false);

                int w = (int) (fbb.getWidth()*wvgaScale);
                int h = (int) (fbb.getHeight() * 1.0);
                fbb = ImageUtil.creatBitmap(fbb.copy(Bitmap.Config.ARGB_8888, true),w, h);
                newBitmap = Bitmap.createBitmap((int) (huAvScreenWidth*wvgaScale), (int) huAvScreenHeigh, Bitmap.Config.ARGB_8888);
                Canvas cavas = new Canvas(newBitmap);
                cavas.drawBitmap(fbb, newBitmap.getWidth()/2 - w/2, 0, null);
                cavas.save();
                cavas.restore();
            }
            else{
                newBitmap = Bitmap.createBitmap((int) huAvScreenWidth, (int) huAvScreenHeigh, Bitmap.Config.ARGB_8888);

                int targetWidth = newBitmap.getWidth();
                int targetHeight = newBitmap.getHeight();

                int bitmapWidth = fb.getWidth();
                int bitmapHeight = fb.getHeight();

                float scaleX = targetWidth / (float) bitmapWidth;
                float scaleY = targetHeight / (float) bitmapHeight;

                float scale;
                Matrix matrix = new Matrix();
                if (scaleX > scaleY) {
                    scale = scaleY;
                    matrix.postScale(scale, scale);
                } else {
                    scale = scaleX;
                    matrix.postScale(scale, scale);
                }

                fb = Bitmap.createBitmap(fb, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
                Canvas cavas = new Canvas(newBitmap);
                cavas.drawBitmap(fb, newBitmap.getWidth() / 2 - fb.getWidth() / 2, newBitmap.getHeight() / 2 - fb.getHeight() / 2, null);
                cavas.save();
                cavas.restore();
            }
            ImageUtil.saveBitmap(newBitmap, SDStorageUtil.BGP_FILE_PATH + "avCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg");

            BgpInfoModel model = new BgpInfoModel();
            model.setPath(SDStorageUtil.BGP_FILE_PATH + "avCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg");
            model.setName("avCustom" + BaseApplication.getHu().getDisplayOrderId());
            HuDBHelper.getInstance().saveBgpAvInfo(String.valueOf(BaseApplication.getHu().getDisplayOrderId()), model, "Custom");
        }
    }

    /**
     * Hides the guide overlay so it is left out of the captured window, then saves the phone
     * preview before the head-unit image. Both use the box geometry from the last initDate.
     */
    public void applyPic(BGPSettingActivity bgpSettingUI) {
        bgpImageView.setVisibility(GONE);
        screenshotForPhoneShow(bgpType, bgpSettingUI);
        screenshotToHU(bgpType, bgpSettingUI);
    }

    /**
     * Returns to fill-with-aspect mode and restores the displayed bitmap from the original;
     * setBitmap must have been called first. onDraw's fill mode replaces the rectangle set here,
     * but currentBitmap keeps the size built from the guide lines.
     */
    public void resetPic() {
        isFirst = true;
        mBGPType = BGPType.BGPType_FILL_KEEPON;
        top = 0;
        bottom = bitmap.getHeight();

        left = (int) bgpImageView.getBlueLeftLinePoint();
        right = (int) bgpImageView.getBlueRightLinePoint();

        currentBitmap = ImageUtil.creatBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), right - left, bottom - top);
        bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);

        invalidate();
    }

    /**
     * Selects fit mode. top and bottom come from the guide lines, while left and right keep their
     * current values for sizing currentBitmap; onDraw then replaces the rectangle with the fitted
     * one.
     */
    public void drawFitScreenPic() {

        mBGPType = BGPType.BGPType_FIT;


        top = (int) bgpImageView.getBlueTopLinePoint();
        bottom = (int) bgpImageView.getBlueBottomLinePoint();
        currentBitmap = ImageUtil.creatBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), right - left, bottom - top);


        invalidate();
    }

    /**
     * Fills the box with the picture at its own aspect ratio and crops the overflow; home uses the
     * inner box and AV the outer box. A picture wider than the AV ratio is scaled to the box
     * height and centered horizontally; otherwise it is scaled to the box width and centered
     * vertically. desBitmap gets the part of the original inside the box, passed through
     * ImageUtil.scaleImageByPosition with the AV head-unit size.
     */
    private void fillScreenPicKeepAspectRadio(Canvas canvas) {
        if (bgpType == BgpInfoModel.BgpType.BGP_TYPE_HOME) {
            // With the default ratios the inner home box has the AV ratio, so the AV sizes decide
            // which side overflows here too.
            if (oriangeBitmap.getWidth() * 1.0f / oriangeBitmap.getHeight() > huAvScreenWidth / huAvScreenHeigh) {
                // Example: a 4000 x 2000 picture (ratio 2, above 1280/720, about 1.78) in a box
                // 835.6 wide and 470 high becomes 940 wide and starts 52.2 left of the box.
                float scaleWidth = oriangeBitmap.getWidth() * stoneLineHeightSize / oriangeBitmap.getHeight();

                float startX = stoneLineStartX + (widthSize - scaleWidth) / 2;


                Rect rect = new Rect((int) (startX), (int) (stoneLineStartY), (int) (startX + scaleWidth), (int) (stoneLineStartY + stoneLineHeightSize));
                canvas.drawBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), null, rect, new Paint());

                bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                left = (int) startX;
                top = (int) stoneLineStartY;
                right = (int) (startX + scaleWidth);
                bottom = (int) (stoneLineStartY + stoneLineHeightSize);


                origianLeft = left;
                origianTop = top;
                origianRight = right;
                origianBottom = bottom;

                float repairx = stoneLineStartX - startX;
                if (repairx > 0) {
                    // Converts the overflow to original pixels, 4000 x 52.2 / 940, about 222 in
                    // the example, and crops that much from each side.
                    float x = oriangeBitmap.getWidth() * repairx / scaleWidth;
                    desBitmap = ImageUtil.scaleImageByPosition(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), (int) x, 0, (int) (bitmap.getWidth() - x * 2), bitmap.getHeight(), (int) huAvScreenWidth, (int) huAvScreenHeigh);
                    cutoutX = 0;
                    // Centers the piece vertically within the home head-unit height.
                    cutoutY = (int) (huHomeScreenHeight - desBitmap.getHeight()) / 2;

                }
            } else {
                float scaleHeight = oriangeBitmap.getHeight() * widthSize / oriangeBitmap.getWidth();

                float startY = stoneLineStartY + (stoneLineHeightSize - scaleHeight) / 2;


                Rect rect = new Rect((int) (stoneLineStartX), (int) (startY), (int) (stoneLineStartX + widthSize), (int) (startY + scaleHeight));
                canvas.drawBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), null, rect, new Paint());
                bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                left = (int) stoneLineStartX;
                top = (int) startY;
                right = (int) (stoneLineStartX + widthSize);
                bottom = (int) (startY + scaleHeight);

                origianLeft = left;
                origianTop = top;
                origianRight = right;
                origianBottom = bottom;


                // start is the higher of the two top edges, so repairY is the overflow above the
                // box and is never negative; it is 0 when the picture does not reach above the
                // box.
                float start = stoneLineStartY > startY ? startY : stoneLineStartY;
                float repairY = stoneLineStartY - start;
                if (repairY >= 0) {
                    float y = oriangeBitmap.getHeight() * repairY / scaleHeight;
                    desBitmap = ImageUtil.scaleImageByPosition(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), 0, (int) y, (int) oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true).getWidth(), (int) (oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true).getHeight() - y * 2), (int) huAvScreenWidth, (int) huAvScreenHeigh);
                    cutoutX = 0;
                    cutoutY = (int) (huHomeScreenHeight - desBitmap.getHeight()) / 2;

                }
            }
        } else {
            // Same as the home layout but on the outer box, and the piece is placed at the
            // head-unit origin.
            if (oriangeBitmap.getWidth() * 1.0f / oriangeBitmap.getHeight() > huAvScreenWidth / huAvScreenHeigh) {
                float scaleWidth = oriangeBitmap.getWidth() * imaginaryLineHeightSize / oriangeBitmap.getHeight();

                float startX = imaginaryLineStartX + (widthSize - scaleWidth) / 2;


                Rect rect = new Rect((int) (startX), (int) (imaginarylineStartY), (int) (startX + scaleWidth), (int) (imaginarylineStartY + imaginaryLineHeightSize));
                canvas.drawBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), null, rect, new Paint());

                bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                left = (int) startX;
                top = (int) imaginarylineStartY;
                right = (int) (startX + scaleWidth);
                bottom = (int) (imaginarylineStartY + imaginaryLineHeightSize);


                origianLeft = left;
                origianTop = top;
                origianRight = right;
                origianBottom = bottom;

                float repairx = imaginaryLineStartX - startX;
                if (repairx > 0) {
                    float x = oriangeBitmap.getWidth() * repairx / scaleWidth;
                    desBitmap = ImageUtil.scaleImageByPosition(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), (int) x, 0, (int) (bitmap.getWidth() - x * 2), bitmap.getHeight(), (int) huAvScreenWidth, (int) huAvScreenHeigh);
                    cutoutX = 0;
                    cutoutY = 0;
                }
            } else {
                float scaleHeight = oriangeBitmap.getHeight() * widthSize / oriangeBitmap.getWidth();

                float startY = imaginarylineStartY + (imaginaryLineHeightSize - scaleHeight) / 2;


                Rect rect = new Rect((int) (imaginaryLineStartX), (int) (startY), (int) (imaginaryLineStartX + widthSize), (int) (startY + scaleHeight));
                canvas.drawBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), null, rect, new Paint());
                bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                left = (int) imaginaryLineStartX;
                top = (int) startY;
                right = (int) (imaginaryLineStartX + widthSize);
                bottom = (int) (startY + scaleHeight);

                origianLeft = left;
                origianTop = top;
                origianRight = right;
                origianBottom = bottom;

                // Both branches crop the absolute distance between the picture top and the box
                // top, converted to original pixels, from the top and the bottom.
                float repairY = imaginarylineStartY - startY;
                float y;
                if (repairY < 0) {
                    y = oriangeBitmap.getHeight() * (startY - imaginarylineStartY) / scaleHeight;
                    desBitmap = ImageUtil.scaleImageByPosition(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), 0, (int) y, (int) oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true).getWidth(), (int) (oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true).getHeight() - y * 2), (int) huAvScreenWidth, (int) huAvScreenHeigh);
                    cutoutX = 0;
                    cutoutY = 0;
                } else {
                    y = oriangeBitmap.getHeight() * (imaginarylineStartY - startY) / scaleHeight;
                    desBitmap = ImageUtil.scaleImageByPosition(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), 0, (int) y, (int) oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true).getWidth(), (int) (oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true).getHeight() - y * 2), (int) huAvScreenWidth, (int) huAvScreenHeigh);
                    cutoutX = 0;
                    cutoutY = 0;
                }
            }
        }
    }

    /**
     * Public entry for fill-with-aspect mode. onDraw replaces the rectangle set here, while
     * currentBitmap keeps the guide-line size.
     */
    public void drawFillScreenPicKeepAspectRadio() {
        mBGPType = BGPType.BGPType_FILL_KEEPON;
        top = 0;
        bottom = bitmap.getHeight();
        left = (int) bgpImageView.getBlueLeftLinePoint();
        right = (int) bgpImageView.getBlueRightLinePoint();
        currentBitmap = ImageUtil.creatBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), right - left, bottom - top);
        invalidate();
    }

    /**
     * Fits the whole picture inside the box and leaves black bars. Wider pictures are scaled to
     * the box width and centered vertically; others are scaled to the box height and centered
     * horizontally. desBitmap is the original scaled by ImageUtil.scaleImage, and cutoutX and
     * cutoutY center it on the head-unit image.
     */
    private void FitScreenPic(Canvas canvas) {
        if (bgpType == BgpInfoModel.BgpType.BGP_TYPE_HOME) {
            if (oriangeBitmap.getWidth() * 1.0f / oriangeBitmap.getHeight() > huAvScreenWidth * 1.0f / huAvScreenHeigh) {
                float scaleHeight = oriangeBitmap.getHeight() * widthSize / oriangeBitmap.getWidth();
                float startY = stoneLineStartY + (stoneLineHeightSize - scaleHeight) / 2;
                Rect rect = new Rect((int) (stoneLineStartX), (int) (startY), (int) (stoneLineStartX + widthSize), (int) (startY + scaleHeight));
                canvas.drawBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), null, rect, new Paint());
                bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);

                left = (int) stoneLineStartX;
                top = (int) startY;
                right = (int) (stoneLineStartX + widthSize);
                bottom = (int) (startY + scaleHeight);

                origianLeft = left;
                origianTop = top;
                origianRight = right;
                origianBottom = bottom;

                desBitmap = ImageUtil.scaleImage(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), huAvScreenWidth / bitmap.getWidth());
                cutoutX = 0;
                // Example: if desBitmap comes out 1280 x 640, cutoutY = (1440 - 640) / 2 = 400.
                cutoutY = (int) ((huHomeScreenHeight - desBitmap.getHeight()) / 2);
                LogUtil.DLog(TAG, "BGP---Home: Reset Picture ---- Picture Position:x = " + left + ", y = " + top + ", width = " + (right - left) + ", height = " + (bottom - top));
            } else {
                float scaleWidth = oriangeBitmap.getWidth() * stoneLineHeightSize / oriangeBitmap.getHeight();

                float startX = stoneLineStartX + (widthSize - scaleWidth) / 2;
                Rect rect = new Rect((int) (startX), (int) (stoneLineStartY), (int) (startX + scaleWidth), (int) (stoneLineStartY + stoneLineHeightSize));
                canvas.drawBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), null, rect, new Paint());

                left = (int) startX;
                top = (int) stoneLineStartY;
                right = (int) (startX + scaleWidth);
                bottom = (int) (stoneLineStartY + stoneLineHeightSize);

                origianLeft = left;
                origianTop = top;
                origianRight = right;
                origianBottom = bottom;

                bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);

                desBitmap = ImageUtil.scaleImage(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), huAvScreenHeigh / bitmap.getHeight());
                // Centers horizontally in the AV width and vertically in the home height.
                cutoutX = (int) ((huAvScreenWidth - desBitmap.getWidth()) / 2);
                cutoutY = (int) ((huHomeScreenHeight - desBitmap.getHeight()) / 2);
                LogUtil.DLog(TAG, "BGP---Home: Reset Picture ---- Picture Position:x = " + left + ", y = " + top + ", width = " + (right - left) + ", height = " + (bottom - top));
            }
        } else {
            if (oriangeBitmap.getWidth() * 1.0f / oriangeBitmap.getHeight() > huAvScreenWidth / huAvScreenHeigh) {
                float scaleHeight = oriangeBitmap.getHeight() * widthSize / oriangeBitmap.getWidth();

                float startY = imaginarylineStartY + (imaginaryLineHeightSize - scaleHeight) / 2;


                Rect rect = new Rect((int) (imaginaryLineStartX), (int) (startY), (int) (imaginaryLineStartX + widthSize), (int) (startY + scaleHeight));
                canvas.drawBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), null, rect, new Paint());
                left = (int) imaginaryLineStartX;
                top = (int) startY;
                right = (int) (imaginaryLineStartX + widthSize);
                bottom = (int) (startY + scaleHeight);

                origianLeft = left;
                origianTop = top;
                origianRight = right;
                origianBottom = bottom;

                bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);

                desBitmap = ImageUtil.scaleImage(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), huAvScreenHeigh / bitmap.getHeight());
                cutoutX = 0;
                // Centers vertically within the AV height.
                cutoutY = (int) ((huAvScreenHeigh - desBitmap.getHeight()) / 2);
                LogUtil.DLog(TAG, "BGP---AV: Reset Picture ---- Picture Position:x = " + left + ", y = " + top + ", width = " + (right - left) + ", height = " + (bottom - top));
            } else {
                float scaleWidth = oriangeBitmap.getWidth() * imaginaryLineHeightSize / oriangeBitmap.getHeight();

                float startX = imaginaryLineStartX + (widthSize - scaleWidth) / 2;


                Rect rect = new Rect((int) (startX), (int) (imaginarylineStartY), (int) (startX + scaleWidth), (int) (imaginarylineStartY + imaginaryLineHeightSize));

                left = (int) startX;
                top = (int) imaginarylineStartY;
                right = (int) (startX + scaleWidth);
                bottom = (int) (imaginarylineStartY + imaginaryLineHeightSize);

                origianLeft = left;
                origianTop = top;
                origianRight = right;
                origianBottom = bottom;

                bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                canvas.drawBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), null, rect, new Paint());

                desBitmap = ImageUtil.scaleImage(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), huAvScreenHeigh / bitmap.getHeight());
                // Centers horizontally within the AV width; the piece starts at the top.
                cutoutX = (int) ((huAvScreenWidth - desBitmap.getWidth()) / 2);
                cutoutY = 0;
                LogUtil.DLog(TAG, "BGP---AV: Reset Picture ---- Picture Position:x = " + left + ", y = " + top + ", width = " + (right - left) + ", height = " + (bottom - top));
            }
        }
    }

    /**
     * Selects stretch mode, with the rectangle and currentBitmap taken from all four guide lines.
     */
    public void drawFillScreenPicNotKeepAspectRadio() {
        mBGPType = BGPType.BGPType_FILL_KEEPOFF;
        top = (int) bgpImageView.getBlueTopLinePoint();
        bottom = (int) bgpImageView.getBlueBottomLinePoint();
        left = (int) bgpImageView.getBlueLeftLinePoint();
        right = (int) bgpImageView.getBlueRightLinePoint();
        currentBitmap = ImageUtil.creatBitmap(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), right - left, bottom - top);
        invalidate();
    }

    /**
     * Stretches the picture over the whole box and ignores its aspect ratio. The original is first
     * scaled by ImageUtil.scaleImageByPixel to the AV head-unit size, kept as bitmap, and drawn
     * into the inner box for home or the outer box for AV.
     */
    private void fillScreenPicNotKeepAspectRadio(Canvas canvas) {
        if (bgpType == BgpInfoModel.BgpType.BGP_TYPE_HOME) {
            Rect rect = new Rect((int) (stoneLineStartX), (int) (stoneLineStartY), (int) (stoneLineStartX + widthSize), (int) (stoneLineStartY + stoneLineHeightSize));
            canvas.drawBitmap(bitmap = ImageUtil.scaleImageByPixel(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), (int) huAvScreenWidth, (int) huAvScreenHeigh), null, rect, new Paint());
            left = (int) stoneLineStartX;
            top = (int) stoneLineStartY;
            right = (int) (stoneLineStartX + widthSize);
            bottom = (int) (stoneLineStartY + stoneLineHeightSize);

            origianLeft = left;
            origianTop = top;
            origianRight = right;
            origianBottom = bottom;


            desBitmap = ImageUtil.scaleImageByPixel(bitmap.copy(Bitmap.Config.ARGB_8888, true), (int) huAvScreenWidth, (int) huAvScreenHeigh);
            cutoutX = 0;
            // Example: if desBitmap is 720 high, the home offset is (1440 - 720) / 2 = 360,
            // centering it vertically.
            cutoutY = (int) (huHomeScreenHeight - desBitmap.getHeight()) / 2;

        } else {
            Rect rect = new Rect((int) (imaginaryLineStartX), (int) (imaginarylineStartY), (int) (imaginaryLineStartX + widthSize), (int) (imaginarylineStartY + imaginaryLineHeightSize));

            canvas.drawBitmap(bitmap = ImageUtil.scaleImageByPixel(oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true), (int) huAvScreenWidth, (int) huAvScreenHeigh), null, rect, new Paint());
            left = (int) imaginaryLineStartX;
            top = (int) imaginarylineStartY;
            right = (int) (imaginaryLineStartX + widthSize);
            bottom = (int) (imaginarylineStartY + imaginaryLineHeightSize);

            origianLeft = left;
            origianTop = top;
            origianRight = right;
            origianBottom = bottom;


            desBitmap = ImageUtil.scaleImageByPixel(bitmap.copy(Bitmap.Config.ARGB_8888, true), (int) huAvScreenWidth, (int) huAvScreenHeigh);
            cutoutX = 0;
            cutoutY = 0;

        }
    }

    /**
     * Fills the outer box with R.color.colorBlack on top of the R.color.black background that
     * onDraw paints.
     */
    private void drawBlackRect(Canvas canvas) {
        Rect rect = new Rect((int) (imaginaryLineStartX), (int) (imaginarylineStartY), (int) (imaginaryLineStartX + widthSize), (int) (imaginarylineStartY + imaginaryLineHeightSize));
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorBlack));
        canvas.drawRect(rect, paint);
    }

    /**
     * Works out which part of the drawn picture lies inside the outer box and where it lands on
     * the head-unit image. Each branch matches one way the rectangle can overlap the box, crops
     * that part from currentBitmap in view pixels with ImageUtil.cutoutBitmap, and passes
     * HuWwidth/widthSize as the factor to head-unit pixels; the first match returns. Comparisons
     * are strict, so when no branch matches, for example when an edge lies exactly on a box edge
     * as snapping can produce, desBitmap, cutoutX and cutoutY keep their previous values.
     */
    private void cutoutImage() {
        /* 自動切断（为截取，主体四角边框位置赋值）*/
        int sLeft = (int) imaginaryLineStartX;
        int sTop = (int) imaginarylineStartY;
        int sRight = (int) (imaginaryLineStartX + widthSize);
        int sBottom = (int) (imaginarylineStartY + imaginaryLineHeightSize);
        float HuWwidth;

        if (bgpType == BgpInfoModel.BgpType.BGP_TYPE_HOME) {
            HuWwidth = huHomeScreenWidth;
        } else {
            HuWwidth = huAvScreenWidth;
        }

        // Picture covers the box's top-left corner and ends inside the box on the right and
        // bottom, so the crop starts at the box corner and goes to head-unit 0,0. Example: picture
        // at 50,40 with the box at 100,80 crops from 50,40 inside currentBitmap.
        if (left < sLeft && sLeft < right) {
            if (top < sTop && sTop < bottom) {
                if (sBottom > bottom && sRight > right) {
                    Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    desBitmap = ImageUtil.cutoutBitmap(currentBitmap, sLeft - left, sTop - top, right - sLeft, bottom - sTop, HuWwidth / widthSize);
                    cutoutX = 0;
                    cutoutY = 0;
                    return;
                }
            }
        }
        // Covers the top-left corner and extends below the box; the right edge is inside.
        if (left < sLeft && sLeft < right) {
            if (top < sTop && sTop < bottom) {
                if (sBottom < bottom && sRight > right) {
                    Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    desBitmap = ImageUtil.cutoutBitmap(currentBitmap, sLeft - left, sTop - top, right - sLeft, sBottom - sTop, HuWwidth / widthSize);
                    cutoutX = 0;
                    cutoutY = 0;
                    return;
                }
            }
        }
        // Covers the left side, with top, right and bottom inside. The crop starts at the picture
        // top, and cutoutY is its distance below the box top in head-unit pixels: 30 pixels with
        // 1280/800 gives 48.
        if (left < sLeft && sLeft < right) {
            if (top > sTop && sTop < bottom) {
                if (sBottom > bottom && sRight > right) {
                    Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    desBitmap = ImageUtil.cutoutBitmap(currentBitmap, sLeft - left, 0, right - sLeft, bottom - top, HuWwidth / widthSize);
                    LogUtil.DLog(TAG, "left = " + left + " top = " + top + " right = " + right + " bottom = " + bottom + " sLeft = " + sLeft + " sTop = " + sTop + " sRight = " + sRight + " sBottom = " + sBottom);
                    LogUtil.DLog(TAG, "bitmap width = " + currentBitmap.getWidth() + "  height = " + currentBitmap.getHeight());
                    cutoutX = 0;
                    cutoutY = (int) ((top - sTop) * HuWwidth / widthSize);
                    return;
                }
            }
        }
        // Covers the left side with the top inside, extends below the box, and the right edge is
        // inside.
        if (left < sLeft && sLeft < right) {
            if (top > sTop && top < sBottom) {
                if (sBottom < bottom && sRight > right) {
                    Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    desBitmap = ImageUtil.cutoutBitmap(currentBitmap.copy(Bitmap.Config.ARGB_8888, true), sLeft - left, 0, right - sLeft, sBottom - top, HuWwidth / widthSize);
                    cutoutX = 0;
                    cutoutY = (int) ((top - sTop) * HuWwidth / widthSize);
                    return;
                }
            }
        }
        // Spans the full box width with the top inside, and extends below.
        if (left < sLeft && sRight < right) {
            if (top > sTop && top < sBottom) {
                if (sBottom < bottom) {
                    Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    desBitmap = ImageUtil.cutoutBitmap(currentBitmap, sLeft - left, 0, sRight - sLeft, sBottom - top, HuWwidth / widthSize);
                    cutoutX = 0;
                    cutoutY = (int) ((top - sTop) * HuWwidth / widthSize);
                    return;
                }
            }
        }
        // Lies within the box horizontally with the top inside, and extends below; the full
        // picture width is kept.
        if (left > sLeft && sRight > right) {
            if (top > sTop && top < sBottom) {
                if (sBottom < bottom) {
                    Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    desBitmap = ImageUtil.cutoutBitmap(currentBitmap, 0, 0, right - left, sBottom - top, HuWwidth / widthSize);
                    cutoutX = (int) ((left - sLeft) * HuWwidth / HuWwidth);
                    cutoutY = (int) ((top - sTop) * HuWwidth / widthSize);
                    return;
                }
            }
        }
        // Left edge inside, extends past the right and below the box, top inside.
        if (left > sLeft && left < sRight) {
            if (sRight < right) {
                if (top > sTop && top < sBottom) {
                    if (sBottom < bottom) {
                        Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        desBitmap = ImageUtil.cutoutBitmap(currentBitmap, 0, 0, sRight - left, sBottom - top, HuWwidth / widthSize);
                        cutoutX = (int) ((left - sLeft) * HuWwidth / widthSize);
                        cutoutY = (int) ((top - sTop) * HuWwidth / widthSize);
                        return;
                    }
                }
            }
        }
        // Left and top inside, extends past the right, bottom inside.
        if (left > sLeft && left < sRight) {
            if (sRight < right) {
                if (top > sTop && top < sBottom) {
                    if (sBottom > bottom) {
                        Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        desBitmap = ImageUtil.cutoutBitmap(currentBitmap, 0, 0, sRight - left, bottom - top, HuWwidth / widthSize);
                        cutoutX = (int) ((left - sLeft) * HuWwidth / widthSize);
                        cutoutY = (int) ((top - sTop) * HuWwidth / widthSize);
                        return;
                    }
                }
            }
        }
        // Left inside, extends past the right, above and below the box, so the crop takes the box
        // height starting at sTop - top.
        if (left > sLeft && left < sRight) {
            if (sRight < right) {
                if (top < sTop && top < sBottom) {
                    if (sBottom < bottom) {
                        Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        desBitmap = ImageUtil.cutoutBitmap(currentBitmap, 0, sTop - top, sRight - left, sBottom - sTop, HuWwidth / widthSize);
                        cutoutX = (int) ((left - sLeft) * HuWwidth / widthSize);
                        cutoutY = 0;
                        return;
                    }
                }
            }
        }
        // Left inside, extends past the right and above the box, bottom inside.
        if (left > sLeft && left < sRight) {
            if (sRight < right) {
                if (top < sTop && sTop < bottom) {
                    if (sBottom > bottom) {
                        Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        desBitmap = ImageUtil.cutoutBitmap(currentBitmap, 0, sTop - top, sRight - left, bottom - sTop, HuWwidth / widthSize);
                        cutoutX = (int) ((left - sLeft) * HuWwidth / widthSize);
                        cutoutY = 0;
                        return;
                    }
                }
            }
        }
        // Left, right and bottom inside, top above the box.
        if (left > sLeft && left < sRight) {
            if (sRight > right) {
                if (top < sTop && sTop < bottom) {
                    if (sBottom > bottom) {
                        Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        desBitmap = ImageUtil.cutoutBitmap(currentBitmap, 0, sTop - top, right - left, bottom - sTop, HuWwidth / widthSize);
                        cutoutX = (int) ((left - sLeft) * HuWwidth / widthSize);
                        cutoutY = 0;
                        return;
                    }
                }
            }
        }
        // Spans the full width, top above the box, bottom inside.
        if (left < sLeft) {
            if (left < sRight) {
                if (sRight < right) {
                    if (top < sTop && sTop < bottom) {
                        if (sBottom > bottom) {
                            Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            desBitmap = ImageUtil.cutoutBitmap(currentBitmap, sLeft - left, sTop - top, sRight - sLeft, bottom - sTop, HuWwidth / widthSize);
                            cutoutX = 0;
                            cutoutY = 0;
                            return;
                        }
                    }
                }
            }
        }
        // Covers the whole box, so the crop is exactly the box area, placed at 0,0.
        if (left < sLeft) {
            if (left < sRight) {
                if (sRight < right) {
                    if (top < sTop && sTop < bottom) {
                        if (sBottom < bottom) {
                            Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            desBitmap = ImageUtil.cutoutBitmap(currentBitmap, sLeft - left, sTop - top, sRight - sLeft, sBottom - sTop, HuWwidth / widthSize);
                            cutoutX = 0;
                            cutoutY = 0;
                            return;
                        }
                    }
                }
            }
        }
        // Lies entirely inside the box, so the whole picture is kept and offset by its distance
        // from the box's top-left corner.
        if (left > sLeft) {
            if (left < sRight) {
                if (sRight > right) {
                    if (top > sTop && sTop < bottom) {
                        if (sBottom > bottom) {
                            Bitmap bitmap = oriangeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            desBitmap = ImageUtil.cutoutBitmap(currentBitmap, 0, 0, right - left, bottom - top, HuWwidth / widthSize);
                            cutoutX = (int) ((left - sLeft) * HuWwidth / widthSize);
                            cutoutY = (int) ((top - sTop) * HuWwidth / widthSize);
                            return;
                        }
                    }
                }
            }
        }

    }

    /* 判断图像是否存在于对象区内 */
    public boolean imageIsInCropArea() {
        // Both layout types test against the outer box. Rect.intersect returns true only for an
        // overlap of positive area, and it changes only the temporary rect2.
        Rect rect1 = new Rect(left, top, right, bottom);
        Rect rect2 = new Rect();
        if (bgpType == BgpInfoModel.BgpType.BGP_TYPE_HOME) {
            rect2.set((int) imaginaryLineStartX, (int) imaginarylineStartY, (int) (widthSize + imaginaryLineStartX), (int) (imaginaryLineHeightSize + imaginarylineStartY));
        } else {
            rect2.set((int) imaginaryLineStartX, (int) imaginarylineStartY, (int) (widthSize + imaginaryLineStartX), (int) (imaginaryLineHeightSize + imaginarylineStartY));
        }

        return rect2.intersect(rect1);
    }

    /**
     * Returns the distance between the first two pointers in view pixels, or 0 with fewer than
     * two. If a read throws, the previous call's values are used. Example: points (100, 100) and
     * (400, 500) give 500.
     */
    private float calculationDistance(MotionEvent event) {
        try {
            if (event.getPointerCount() < 2) {
                return 0;
            }
            pointX1 = event.getX();
            pointX2 = event.getX(1);

            pointY1 = event.getY();
            pointY2 = event.getY(1);
        } catch (Exception b) {
            LogUtil.DLog(TAG, "calculationDistance error x1 = 0.0x2 = 0.0y1 = 0.0y2 = 0.0");

        }

        LogUtil.DLog(TAG, "calculationDistance x1 = " + pointX1 + "x2 = " + pointX2 + "y1 = " + pointY1 + "y2 = " + pointY2);


        return (float) (Math.sqrt(Math.pow(pointX1 - pointX2, 2) + Math.pow(pointY1 - pointY2, 2)));
    }

    /**
     * Returns the midpoint of the first two pointers. If a read throws, the coordinates not yet
     * read stay 0, which pulls the point toward the origin.
     */
    public static PointF getMid(MotionEvent event) {
        float x1 = 0;
        float x2 = 0;

        float y1 = 0;
        float y2 = 0;
        try {
            x1 = event.getX();
            x2 = event.getX(1);

            y1 = event.getY();
            y2 = event.getY(1);
        } catch (Exception b) {
            LogUtil.DLog(TAG, "getMid  x1 = " + x1 + "x2 = " + x2 + "y1 = " + y1 + "y2 = " + y2);
        }


        return new PointF((x1 + x2) / 2, (y1 + y2) / 2);
    }


    /**
     * Box geometry setters. initDate overwrites these on each draw, except the stone-line fields
     * in the AV layout, so they matter mainly before the first draw and for the width and height
     * that setBitmap seeds.
     */
    public void setStoneLineStartX(float stoneLineStartX) {
        this.stoneLineStartX = stoneLineStartX;
    }

    public void setStoneLineStartY(float stoneLineStartY) {
        this.stoneLineStartY = stoneLineStartY;
    }

    public void setWidthSize(float widthSize) {
        this.widthSize = widthSize;
    }

    public void setStoneLineHeightSize(float stoneLineHeightSize) {
        this.stoneLineHeightSize = stoneLineHeightSize;
    }

    public void setImaginaryLineHeightSize(float imaginaryLineHeightSize) {
        this.imaginaryLineHeightSize = imaginaryLineHeightSize;
    }

    public void setImaginaryLineStartX(float imaginaryLineStartX) {
        this.imaginaryLineStartX = imaginaryLineStartX;
    }

    public void setImaginarylineStartY(float imaginarylineStartY) {
        this.imaginarylineStartY = imaginarylineStartY;
    }

    private boolean pointsInImage(MotionEvent event) {
        return true;
    }

    /**
     * Callback for any change the user makes with a drag or pinch.
     */
    public interface BGPOperationListner {
        void isOperation();
    }


}
