/*
 * A PointF subtype for a corner of a background image frame; it adds nothing beyond the float x, y
 * constructor.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import android.graphics.PointF;

/**
 * 背景画像の枠の頂点
 */
public class BgpPoint extends PointF {

    public BgpPoint(float x, float y) {
        super(x, y);
    }
}
