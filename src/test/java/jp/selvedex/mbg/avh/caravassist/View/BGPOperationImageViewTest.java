/*
 * Opens the Home background editor on a generated 200x50 photo, left quarter green and the rest
 * red, and checks where the buttons, drags and pinches put it relative to the blue AV band.
 * openEditor records the band's four edges from BGPImageView. at() then draws the operation view
 * and classifies the pixel at a point. bandLeft and bandTop sample two fixed points inside the
 * band, and the colours seen at those points show whether the photo is cropped at the left and
 * whether its full height fits. The touch helper builds multi-pointer MotionEvents for the drag
 * and pinch test.
 */
package jp.selvedex.mbg.avh.caravassist.View;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.selvedex.mbg.avh.caravassist.Activity.BGPSettingActivity;
import jp.selvedex.mbg.avh.caravassist.Activity.BgpScreens;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/**
 * The Home editor on the 200x50 photo (left quarter green, rest red): where each button, drag and pinch puts it
 * against the blue AV band that BGPImageView draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BGPOperationImageViewTest {

    /**
     * The editor reached by picking the generated photo as background 0.
     */
    private BGPSettingActivity editor;
    private BGPOperationImageView image;
    /**
     * The band's edges in view coordinates; the sample points and the drag distances are derived
     * from them.
     */
    private float left;
    private float right;
    private float top;
    private float bottom;

    @Before
    public void openEditor() throws Exception {
        AppHost host = BgpScreens.homeWithHu();
        shadowOf(BgpScreens.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        BgpScreens.openBackgroundSetting(host);
        editor = BgpScreens.pickPhoto(host, 0, BgpScreens.makePhoto());
        image = editor.findViewById(R.id.bgp_operation_iv);
        BGPImageView frame = editor.findViewById(R.id.bgp_bg);
        left = frame.getBlueLeftLinePoint();
        right = frame.getBlueRightLinePoint();
        top = frame.getBlueTopLinePoint();
        bottom = frame.getBlueBottomLinePoint();
    }

    /** The colour the photo shows at (x, y) in the next frame: 'g' green, 'r' red, 'k' black. */
    private char at(float x, float y) {
        // Each call draws the view again, so the pixel reflects the state after the last
        // operation.
        int c = BgpScreens.draw(image).getPixel((int) x, (int) y);
        // Only red and green are tested: (0,255,0) gives 'g', (255,0,0) gives 'r', (0,0,0) gives
        // 'k'; any pixel with red plus green under 60 counts as 'k', and anything else as '?'.
        return Color.green(c) > 200 ? 'g' : Color.red(c) > 200 ? 'r' : Color.red(c) + Color.green(c) < 60 ? 'k' : '?';
    }

    /** Left eighth of the band, in its middle: the photo's green quarter shows there only if it is not cropped. */
    private char bandLeft() {
        // For a band from 0 to 800 this samples x = 100, halfway down the band.
        return at(left + (right - left) / 8, (top + bottom) / 2);
    }

    /** Just inside the band's top: black when the whole photo's height fits in the band. */
    private char bandTop() {
        // Four pixels below the band's top edge, at its horizontal centre.
        return at((left + right) / 2, top + 4);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    @Test
    public void fitFillAndResetPlaceThePhotoInTheBand() {
        View reset = editor.findViewById(R.id.reset_btn_layout);
        // At first the photo is cropped: red at both sample points, and Reset is disabled.
        assertTrue(bandLeft() == 'r' && bandTop() == 'r');
        assertFalse(reset.isEnabled());
        click(R.id.btn_operation1_layout);
        // After operation 1, green shows at the left and the band's top is black, and Reset
        // becomes enabled.
        assertTrue(bandLeft() == 'g' && bandTop() == 'k');
        assertTrue(reset.isEnabled());
        click(R.id.btn_operation2_layout);
        // Operation 2 keeps the green at the left but fills the band's top with red.
        assertTrue(bandLeft() == 'g' && bandTop() == 'r');
        click(R.id.reset_btn_layout);
        // Reset returns to the starting colours and disables itself again.
        assertTrue(bandLeft() == 'r' && bandTop() == 'r');
        assertFalse(reset.isEnabled());
        click(R.id.btn_operation1_layout);
        click(R.id.btn_operation3_layout);
        // Operation 3 after operation 1 gives the same colours as the starting state.
        assertTrue(bandLeft() == 'r' && bandTop() == 'r');
    }

    /**
     * xy holds x,y pairs, one per pointer, and the pointer ids follow their order; with an odd
     * length the last value is ignored.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; the 1,1 arguments are the x and y precision.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // A draw after each event keeps every gesture step laid out before the next one.
        BgpScreens.draw(image);
    }

    @Test
    public void dragMovesAndPinchEnlargesThePhoto() {
        float x = (left + right) / 2;
        float y = (top + bottom) / 2;
        // The drag moves a quarter of the band's height per step, half its height in all, to the
        // right.
        float step = (bottom - top) / 4;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + step, y);
        touch(MotionEvent.ACTION_MOVE, x + 2 * step, y);
        touch(MotionEvent.ACTION_UP, x + 2 * step, y);
        assertTrue(bandLeft() == 'g' && bandTop() == 'r');
        // Eight pixels above the band, the photo has not yet reached, so the point stays black.
        assertTrue(at(x, top - 8) == 'k');

        touch(MotionEvent.ACTION_DOWN, x - 40, y);
        // POINTER_DOWN for pointer index 1 starts the pinch with the two fingers 80 px apart.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 40, y, x + 40, y);
        // Moving the fingers to 120 px apart spreads them by a factor of 1.5.
        touch(MotionEvent.ACTION_MOVE, x - 60, y, x + 60, y);
        touch(MotionEvent.ACTION_MOVE, x - 60, y, x + 60, y);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 60, y, x + 60, y);
        touch(MotionEvent.ACTION_UP, x - 60, y);
        // After the pinch the photo reaches above the band, so the same point turns red.
        assertTrue(at(x, top - 8) == 'r');
    }
}
