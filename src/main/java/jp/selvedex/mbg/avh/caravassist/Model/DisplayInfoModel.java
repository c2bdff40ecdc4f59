/*
 * A holder for the four display_info ints of the HU request, two pixel counts and two aspect ratio
 * terms, all 0 until set.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

/**
 * display_info of init_head_unit_info_request / reply.
 */
public class DisplayInfoModel {
    /**
     * HuInfoModel copies these four values into pixelX, pixelY, aspectRatioX and aspectRatioY when
     * the request carries display info.
     */
    private int pixel_x;
    private int pixel_y;
    private int aspect_ratio_x;
    private int aspect_ratio_y;

    public int getPixel_x() {
        return pixel_x;
    }

    public void setPixel_x(int pixel_x) {
        this.pixel_x = pixel_x;
    }

    public int getPixel_y() {
        return pixel_y;
    }

    public void setPixel_y(int pixel_y) {
        this.pixel_y = pixel_y;
    }

    public int getAspect_ratio_x() {
        return aspect_ratio_x;
    }

    public void setAspect_ratio_x(int aspect_ratio_x) {
        this.aspect_ratio_x = aspect_ratio_x;
    }

    public int getAspect_ratio_y() {
        return aspect_ratio_y;
    }

    public void setAspect_ratio_y(int aspect_ratio_y) {
        this.aspect_ratio_y = aspect_ratio_y;
    }
}
