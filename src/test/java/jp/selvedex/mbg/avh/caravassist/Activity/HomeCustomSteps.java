package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.View.CustomZoomImageView;
import standin.AppHost;

/** The way to the home-screen editor, for the editor's tests. */
public final class HomeCustomSteps {

    private HomeCustomSteps() {
    }

    /** On Home, the user registers an HU at home (the model list ends on Home with its target and model), then opens the editor. */
    static NewHomeCustomActivity openEditor(AppHost host, String target, String model) {
        // The target and model extras are what the model list hands back to Home.
        host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("target", target).putExtra("model", model));
        return openFromHome(host);
    }

    /** Home's "settings transfer" row, then "home screen" in its chooser. */
    static NewHomeCustomActivity openFromHome(AppHost host) {
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        RecyclerView list = home.findViewById(R.id.recycler_home);
        // Row 4 is settings transfer. It is scrolled into view first, since an unbound row has no
        // view holder.
        list.scrollToPosition(4);
        host.pump(100);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        NewHomeCustomActivity editor = host.waitForTop(NewHomeCustomActivity.class, 5000);
        // Waits while the editor lays out. grid() reads its unit and the frame's place.
        host.pump(1500);
        return editor;
    }

    /**
     * Empties the grid of the default widgets as a user does: in widget mode (title bar, K4) each widget is long-pressed
     * and dragged into the bar below the grid; then widget mode is closed. For a layout with the bar below.
     */
    static void removeDefaultWidgets(AppHost host, NewHomeCustomActivity editor) {
        RecyclerView bar = editor.findViewById(R.id.recycler_icon_bar);
        // The icon bar's first icon opens widget mode, where K4 is then tapped.
        bar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_ri_icon).performClick();
        host.pump(300);
        editor.findViewById(R.id.btn_k4).performClick();
        host.pump(1500);
        // The beans are copied first because mHomeWidgetImageList shrinks as widgets are dropped.
        List<CommonWidget> shown = new ArrayList<>();
        for (CustomZoomImageView v : editor.mHomeWidgetImageList) {
            shown.add(v.getmWidgetBean());
        }
        for (CommonWidget w : shown) {
            // The widget's centre in grid units, e.g. location x 2 with size 4 gives x 4.0.
            float x = w.getGrid_location_x() + w.getGrid_size_x() / 2f;
            float[] from = grid(editor, x, w.getGrid_location_y() + w.getGrid_size_y() / 2f);
            // The drop point is 0.6 units below the grid's last row, in the bar under the grid.
            float[] to = grid(editor, x, NewHomeCustomActivity.mScreenYGrid + 0.6f);
            // A down held 700 ms and released is the long press. The drag then starts with a new
            // down time.
            long down = SystemClock.uptimeMillis();
            touch(host, editor, MotionEvent.ACTION_DOWN, from, down);
            host.pump(700);
            touch(host, editor, MotionEvent.ACTION_UP, from, down);
            host.pump(400);
            down = SystemClock.uptimeMillis();
            touch(host, editor, MotionEvent.ACTION_DOWN, from, down);
            // A move through the midpoint before the end point, as a finger travels.
            touch(host, editor, MotionEvent.ACTION_MOVE, new float[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2}, down);
            touch(host, editor, MotionEvent.ACTION_MOVE, to, down);
            touch(host, editor, MotionEvent.ACTION_UP, to, down);
            host.pump(400);
        }
        // Every widget must have left the grid.
        if (!editor.mHomeWidgetImageList.isEmpty()) {
            throw new AssertionError("default widgets left on the grid: " + editor.mHomeWidgetImageList.size());
        }
        editor.findViewById(R.id.widget_close_btn).performClick();
        host.pump(1500);
    }

    /** Window coordinates of a point of the grid, in units. */
    private static float[] grid(NewHomeCustomActivity editor, float x, float y) {
        int[] unit = editor.getUnit();
        int[] at = new int[2];
        editor.findViewById(R.id.frame_bg).getLocationInWindow(at);
        // unit[1] scales x and unit[0] scales y. For example, frame at (0,100), unit {50,40} and
        // point (2.5,3) give (100,250).
        return new float[]{at[0] + x * unit[1], at[1] + y * unit[0]};
    }

    private static void touch(AppHost host, NewHomeCustomActivity editor, int action, float[] at, long down) {
        // All events of one gesture share the down time. Each event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        editor.dispatchTouchEvent(e);
        e.recycle();
        host.pump(50);
    }
}
