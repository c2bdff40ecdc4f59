/*
 * Detects the soft keyboard by measuring the decor view's visible window frame on every global
 * layout. The first layout records the visible height as a baseline. Later layouts report a show
 * when the height shrinks by more than the threshold, or a hide when it grows by more, and then
 * move the baseline to the new height. setListener creates an instance on each call, so each call
 * registers another layout listener.
 */
package jp.selvedex.mbg.avh.caravassist.Util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * ソフトキーボードの表示/非表示の監視（DecorViewの可視領域の高さの変化で判定）
 */
public class SoftKeyBoardListener {

    private static final String TAG = "SoftKeyBoardListener";
    // これ以上可視領域の高さが変われば、キーボードの表示/非表示とみなす
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // Zero means there is no baseline yet, so this layout only records one, even if a
                // listener is set.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (onSoftKeyBoardChangeListener == null) {
                    return;
                }
                // Example: with a baseline of 1800, the keyboard opens and the visible height
                // becomes 1000; 800 is more than 200, so keyBoardShow(800) runs and the baseline
                // becomes 1000. Closing the keyboard back to 1800 then gives keyBoardHide(800).
                // Changes of 200 or less leave the baseline as it is.
                if (rootViewVisibleHeight - visibleHeight > KEYBOARD_MIN_HEIGHT) {
                    LogUtil.DLog(TAG, "keyBoardShow height = " + (rootViewVisibleHeight - visibleHeight));
                    onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > KEYBOARD_MIN_HEIGHT) {
                    LogUtil.DLog(TAG, "keyBoardHide height = " + (visibleHeight - rootViewVisibleHeight));
                    onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        // The listener is set right after construction. When setListener is called on the UI
        // thread, no layout callback can run between these two statements. Until the listener is
        // set, the null check skips reporting and keeps the baseline unchanged.
        softKeyBoardListener.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
