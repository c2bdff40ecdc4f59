/*
 * Draws a framing overlay on top of whatever lies beneath the view. It dims the area around a
 * horizontally centred frame, then outlines an inner horizontal band (the "stone" box) with a
 * thicker shadowed line. All geometry is recomputed from the view's current bounds on every draw
 * by initDate, and the getters return those values, so they reflect the last onDraw. setBgpTYpe
 * decides whether the frame itself is outlined (HOME) or the parts of the frame above and below
 * the band are dimmed instead. The height-to-width ratios depend on whether the head unit reports
 * WVGA.
 */
package jp.selvedex.mbg.avh.caravassist.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Model.BgpInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.BgpPoint;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class BGPImageView extends View {
    private static final String TAG = BGPImageView.class.getSimpleName();
    //屏幕宽
    public static final float screenWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;

    //屏幕高
    public static final float screenHeight = BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    // 虚线画板
    private Paint mPaint = new Paint();
    //虚线框的高与宽
    private float imaginaryLineWidthSize;
    /**
     * Frame height, which is the view height minus 20dp. The frame width is derived from it as
     * height / imaginaryLineScale.
     */
    private float imaginaryLineHeightSize;
    //虚线框的高与宽比例
    private float imaginaryLineScale = BaseApplication.getHu().isWvga() ? 1.0549451f : 1.125f;
    //小石头矩形的高比宽的比例
    private float stoneLineScale = BaseApplication.getHu().isWvga() ? 0.52747256f : 0.5625f;

    //虚线起始点 X,Y  起始X = (screenWidth - imaginaryLineWidthSize)/2 起始Y = imaginarylineStartY
    private float imaginaryLineStartX;
    /**
     * Starts at 10dp and is reassigned to the same value in initDate on every draw.
     */
    private float imaginarylineStartY = SingleProgressDialog.dip2px(10);

    //小石头矩形的高
    private float stoneLineHeightSize;

    //实线的宽和高
    private float lineWidth;
    /**
     * Set in initDate as stone height × 18 / 918. The height counterpart is then multiplied by the
     * frame ratio.
     */
    private float lineHeight;
    //虚线的高和宽
    private float dashWidth;
    private float dashHeight;


    //小石头的左上角坐标
    private float stoneLineStartX;
    /**
     * Top edge of the band. The band always starts at the frame's left edge.
     */
    private float stoneLineStartY;

    private String screenInfo;

    /**
     * Any value other than BGP_TYPE_HOME, including null, takes the dimmed-band branch in
     * drawImaginaryLine.
     */
    private BgpInfoModel.BgpType bgpTYpe;

    public BGPImageView(Context context) {
        super(context);
    }

    public BGPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BGPImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BGPImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Besides storing the info, this resets both ratios. On WVGA the stone ratio becomes 0.6
     * instead of the field's initial 0.52747256, so calling this before a draw makes the band
     * taller.
     */
    public void setScreenInfo(String info) {
        this.screenInfo = info;
        if (BaseApplication.getHu().isWvga()) {
            imaginaryLineScale = 1.0549451f;
            stoneLineScale = 0.6f;
        } else {
            imaginaryLineScale = 1.125f;
            stoneLineScale = 0.5625f;
        }
    }

    public void setBgpTYpe(BgpInfoModel.BgpType bgpTYpe) {
        this.bgpTYpe = bgpTYpe;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawImaginaryLine(canvas);
        super.onDraw(canvas);
    }

    private void initDate() {
        // Example: with a view 620px tall and 20dp = 40px, the height is 580. With the non-WVGA
        // ratio 1.125, the width is 580 / 1.125 ≈ 515.6.
        imaginaryLineHeightSize = this.getBottom() - this.getTop() - SingleProgressDialog.dip2px(20);
        imaginaryLineWidthSize = imaginaryLineHeightSize / imaginaryLineScale;
        // When the width is clamped to the screen width minus 20dp, the height is not recomputed,
        // so the frame no longer keeps its ratio.
        if (imaginaryLineWidthSize > screenWidth) {
            imaginaryLineWidthSize = screenWidth - SingleProgressDialog.dip2px(20);
        }
        stoneLineHeightSize = imaginaryLineWidthSize * stoneLineScale;
        // Centres the frame on the screen width, not the view width. The right edge used later,
        // screenWidth − startX, equals startX + width because of this centring.
        imaginaryLineStartX = Math.abs((screenWidth - imaginaryLineWidthSize) / 2);

        imaginarylineStartY = SingleProgressDialog.dip2px(10);
        // This places the band vertically centred in the frame. The band height is H × stoneScale
        // / frameScale, and half of the remainder goes above it. Example: H = 580, 0.5625 / 1.125
        // = 0.5, so the offset is 145 and the band is 290 tall.
        stoneLineStartY = imaginarylineStartY + (1 - stoneLineScale / imaginaryLineScale) / 2 * imaginaryLineHeightSize;
        stoneLineStartX = imaginaryLineStartX;

        lineWidth = stoneLineHeightSize * 18 / 918;
        dashWidth = stoneLineHeightSize * 18 / 918;

        dashHeight = dashWidth * imaginaryLineScale;
        lineHeight = lineWidth * imaginaryLineScale;


    }

    public void drawImaginaryLine(Canvas canvas) {
        // Geometry is refreshed before anything is drawn, so a layout change takes effect on the
        // next frame.
        initDate();
        LogUtil.DLog(TAG, "View Heigth = " + (this.getBottom() - this.getTop()) + "width = " + (this.getRight() - this.getLeft()));
        // 虚线框外的半透明区域
        Rect leftRect = new Rect(0, 0, (int) screenWidth, (int) imaginarylineStartY);
        Rect topRect = new Rect(0, (int) imaginarylineStartY, (int) imaginaryLineStartX, (int) screenHeight);
        Rect rightRect = new Rect((int) (imaginaryLineStartX + imaginaryLineWidthSize + 1), (int) imaginarylineStartY, (int) screenWidth, (int) screenHeight);
        Rect bottomRect = new Rect((int) imaginaryLineStartX, (int) (imaginarylineStartY + imaginaryLineHeightSize), (int) (imaginaryLineStartX + imaginaryLineWidthSize), (int) screenHeight);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.bgp_3d_alphe));
        canvas.drawRect(leftRect, paint);
        canvas.drawRect(topRect, paint);
        canvas.drawRect(rightRect, paint);
        canvas.drawRect(bottomRect, paint);

        // Paints the frame interior with clearColor after the surrounding area has been dimmed.
        Rect imageRect = new Rect((int) imaginaryLineStartX, (int) imaginarylineStartY, (int) (imaginaryLineStartX + imaginaryLineWidthSize), (int) (imaginarylineStartY + imaginaryLineHeightSize));
        Paint imagePain = new Paint();
        imagePain.setStyle(Paint.Style.FILL);
        imagePain.setColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.clearColor));
        canvas.drawRect(imageRect, imagePain);

        canvas.save();
        LogUtil.DLog(TAG, "screen width ===" + screenWidth + "height ===" + screenHeight);
        LogUtil.DLog(TAG, "lineWidth === " + lineWidth);
        LogUtil.DLog(TAG, "imaginaryLineHeightSize == " + imaginaryLineHeightSize);
        LogUtil.DLog(TAG, "dashWidth ===" + dashWidth);
        LogUtil.DLog(TAG, "widthSize ===" + imaginaryLineWidthSize);
        LogUtil.DLog(TAG, "stone ==" + stoneLineHeightSize);

        //虚线框的Paint
        mPaint.setColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.imageline_bg_color));
        mPaint.setStrokeWidth(SingleProgressDialog.dip2px(1));

        // HOME type: outlines the outer frame with four 1dp lines and leaves the whole frame
        // interior undimmed.
        if (bgpTYpe == BgpInfoModel.BgpType.BGP_TYPE_HOME) {
            //左虚线
            canvas.drawLine(imaginaryLineStartX, imaginarylineStartY, imaginaryLineStartX, imaginarylineStartY + imaginaryLineHeightSize, mPaint);
            canvas.restore();
            canvas.save();
            //上虚线
            canvas.drawLine(imaginaryLineStartX, imaginarylineStartY, screenWidth - imaginaryLineStartX, imaginarylineStartY, mPaint);
            canvas.restore();
            canvas.save();
            //右虚线
            canvas.drawLine(screenWidth - imaginaryLineStartX, imaginarylineStartY, screenWidth - imaginaryLineStartX, imaginarylineStartY + imaginaryLineHeightSize, mPaint);
            canvas.restore();
            canvas.save();
            //底虚线
            canvas.drawLine(imaginaryLineStartX, imaginarylineStartY + imaginaryLineHeightSize, screenWidth - imaginaryLineStartX, imaginarylineStartY + imaginaryLineHeightSize, mPaint);
            canvas.restore();
        } else {
            //小石头框上方和下方的半透明区域
            Rect leftToImgaeViewRect = new Rect((int) imaginaryLineStartX, (int) imaginarylineStartY, (int) (imaginaryLineStartX + imaginaryLineWidthSize), (int) (imaginarylineStartY + imaginaryLineHeightSize / 2 - stoneLineHeightSize / 2));

            Rect topToImgaeViewRect = new Rect((int) imaginaryLineStartX, (int) (stoneLineStartY + stoneLineHeightSize), (int) (imaginaryLineStartX + imaginaryLineWidthSize), (int) (imaginarylineStartY + imaginaryLineHeightSize));
            Paint tmpPaint = new Paint();
            tmpPaint.setStyle(Paint.Style.FILL);
            tmpPaint.setColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.bgp_3d_alphe));
            canvas.drawRect(leftToImgaeViewRect, tmpPaint);
            canvas.drawRect(topToImgaeViewRect, tmpPaint);

            canvas.save();
        }

        //小石头框虚线的Paint
        Paint stonePaint = new Paint();
        stonePaint.setColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.key_color));
        stonePaint.setStrokeWidth(SingleProgressDialog.dip2px(2));

        //下面代码实现阴影效果
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        stonePaint.setShadowLayer(10, 0, 0, Color.argb(183, 0, 0, 0));


        //顶线
        canvas.drawLine(stoneLineStartX, stoneLineStartY, screenWidth - imaginaryLineStartX, stoneLineStartY, stonePaint);
        //左线
        canvas.drawLine(stoneLineStartX, stoneLineStartY, stoneLineStartX, stoneLineStartY + stoneLineHeightSize, stonePaint);
        //右线
        canvas.drawLine(screenWidth - imaginaryLineStartX, stoneLineStartY, screenWidth - imaginaryLineStartX, stoneLineStartY + stoneLineHeightSize, stonePaint);
        //底线
        canvas.drawLine(stoneLineStartX, stoneLineStartY + stoneLineHeightSize, screenWidth - imaginaryLineStartX, stoneLineStartY + stoneLineHeightSize, stonePaint);

    }

    /**
     * Like the other getters, these return values from the last initDate. Before the first draw
     * the fields are 0, except the frame top, which is 10dp.
     */
    public BgpPoint getLeftTopPoint() {

        return new BgpPoint(imaginaryLineStartX, imaginarylineStartY);
    }

    public BgpPoint getRightTopPoint() {
        return new BgpPoint(imaginaryLineStartX + imaginaryLineWidthSize, imaginarylineStartY);
    }

    public BgpPoint getLeftBottomPoint() {
        return new BgpPoint(imaginaryLineStartX, imaginarylineStartY + imaginaryLineHeightSize);
    }

    public BgpPoint getRightBottomPoint() {

        return new BgpPoint(imaginaryLineStartX + imaginaryLineWidthSize, imaginarylineStartY + imaginaryLineHeightSize);
    }

    public float getBlueLeftLinePoint() {
        return stoneLineStartX;
    }

    /**
     * Same x as the right line drawn around the band: startX + width.
     */
    public float getBlueRightLinePoint() {
        return stoneLineStartX + imaginaryLineWidthSize;
    }

    public float getBlueTopLinePoint() {
        return stoneLineStartY;
    }

    public float getBlueBottomLinePoint() {
        // Bottom of the band, derived from its top plus the band height computed in initDate.
        return stoneLineStartY + stoneLineHeightSize;
    }

    public float getWidthSize() {
        return imaginaryLineWidthSize;
    }

    public float getImaginaryLineHeightSize() {
        return imaginaryLineHeightSize;
    }

    public float getImaginaryLineStartX() {
        return imaginaryLineStartX;
    }

    public float getImaginarylineStartY() {
        return imaginarylineStartY;
    }

    public float getStoneLineStartX() {
        return stoneLineStartX;
    }

    public float getStoneLineStartY() {
        return stoneLineStartY;
    }

    public float getStoneLineHeightSize() {
        return stoneLineHeightSize;
    }

}
