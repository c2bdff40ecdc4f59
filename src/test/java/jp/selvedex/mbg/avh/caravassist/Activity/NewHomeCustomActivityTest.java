/*
 * Drives the home-screen editor end to end under Robolectric. Each test opens the editor for a
 * model from Home, then acts through clicks, long presses, synthesized MotionEvents and hand-built
 * DragEvents. It pumps the host after each step so that posted work settles before the next
 * assertion. The drag helpers find every shown view that has an OnDragListener and send
 * DRAG_STARTED to each of them. Only the target then gets ENTERED, LOCATION and DROP, and every
 * view that accepted the start gets DRAG_ENDED. Results are read back from the adapters' icon and
 * widget lists, the editor's widget views, the latest dialog and HomeCustomDBHelper.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import jp.selvedex.mbg.avh.caravassist.Adapter.IconRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.Adapter.WidgetBarAdapter;
import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.HomeCustomDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;
import jp.selvedex.mbg.avh.caravassist.View.CustomZoomImageView;
import standin.AppHost;
import standin.HeadUnit;

/**
 * The home-screen editor, opened from Home for the HU registered at home, driven by touches, long presses and the
 * drag events Android hands the listeners the screen registers (Robolectric runs no real drag).
 * DMH-W4600NEX/UC is a KM837 (WVGA, 6x4 grid), DMH-WC6600NEX/UC a KM830 (HD, 8x6 grid).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class NewHomeCustomActivityTest {

    /**
     * Most tests use this model, so their expected icon lists, the six-icon bar limit and the grid
     * coordinates all assume its 6x4 grid.
     */
    private static final String WVGA_MODEL = "DMH-W4600NEX";
    /**
     * Set by openEditor or by the test itself; every pumping helper uses it, so it must be set
     * before any of them runs.
     */
    private AppHost host;
    private HeadUnit hu;

    /**
     * JUnit makes a new instance per test, so hu is non-null only in the test that logged a head
     * unit in, and only that test has a link to end.
     */
    @After
    public void tearDown() {
        if (hu != null) {
            AppSteps.endLink(host, hu);
        }
    }

    /**
     * Region is always "UC" here; the model alone picks the grid size and the default layout that
     * the tests compare against.
     */
    private NewHomeCustomActivity openEditor(String model) {
        host = AppSteps.startAtHome();
        return HomeCustomSteps.openEditor(host, "UC", model);
    }

    /**
     * Returns whichever dialog was shown last, so callers read it right after the action that
     * opens it; a non-AlertDialog there would fail the cast.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the standard message view of the dialog, which is what the tests compare with string
     * resources.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A tap on an icon of the bar shows the title bar (Home, Reset, K4, K5, K6). */
    private void showTitleBar(NewHomeCustomActivity editor) {
        // Waits so that the title bar's buttons are shown before callers click Reset or K4.
        icon(editor.findViewById(R.id.recycler_icon_bar), 0).performClick();
        host.pump(300);
    }

    /**
     * A long click, unlike the plain click in showTitleBar, switches to icon edit mode; the test
     * right after it checks that the icon pager becomes visible.
     */
    private void iconEditMode(NewHomeCustomActivity editor) {
        icon(editor.findViewById(R.id.recycler_icon_bar), 0).performLongClick();
        host.pump(1500);
    }

    /**
     * K4 is one of the title bar buttons, so the bar has to be shown first or the click does
     * nothing useful.
     */
    private void widgetEditMode(NewHomeCustomActivity editor) {
        showTitleBar(editor);
        editor.findViewById(R.id.btn_k4).performClick();
        host.pump(1500);
    }

    /** The bar-position popup, then its upper choice. */
    private void moveBarUp(NewHomeCustomActivity editor) {
        // The popup must be open before its upper choice can be clicked, hence the wait between
        // the two clicks.
        editor.findViewById(R.id.btn_updown_edit).performClick();
        host.pump(600);
        editor.findViewById(R.id.up_select_layout).performClick();
        host.pump(600);
    }

    /**
     * View has no public getter for its drag listener, so the listener is read from View's private
     * fields; the null check covers views whose listener info was never created.
     */
    private static View.OnDragListener dragListener(View v) {
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        return info == null ? null : ReflectionHelpers.getField(info, "mOnDragListener");
    }

    /**
     * Walks depth first from the given view; hidden views are skipped because isShown also fails
     * for children of a hidden parent, which mirrors views that a real drag would not reach.
     */
    private static void collect(View v, List<View> out) {
        if (v.isShown() && dragListener(v) != null) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * DragEvent coordinates are local to the view that receives them, so this gives v's centre
     * relative to ref. For example, v at window (300, 200) with size 100x60 and ref at (100, 50)
     * gives (250, 130).
     */
    private static float[] centreIn(View v, View ref) {
        int[] a = new int[2];
        int[] b = new int[2];
        v.getLocationInWindow(a);
        ref.getLocationInWindow(b);
        return new float[]{a[0] - b[0] + v.getWidth() / 2f, a[1] - b[1] + v.getHeight() / 2f};
    }

    /**
     * The clip data is an empty plain-text clip, and the dragged view is passed as local state.
     * result only means something for DRAG_ENDED.
     */
    private static DragEvent event(int action, float[] at, View local, boolean result) {
        return DragEventBuilder.newBuilder().setAction(action).setX(at[0]).setY(at[1]).setLocalState(local)
                .setClipData(ClipData.newPlainText("", "")).setClipDescription(ClipData.newPlainText("", "").getDescription())
                .setResult(result).build();
    }

    /** Long-press on source (the code starts the drag), then the drag as Android delivers it to the listeners, dropped at over. */
    private void dragAndDrop(View source, View target, View over) {
        // The drop point is computed only after the drag has started, because starting it can show
        // or move views such as the restore area.
        dragAndDropAt(source, target, () -> centreIn(over, target));
    }

    /**
     * The long click has to return true, because that is where the editor starts its drag. When
     * the target did not accept DRAG_STARTED, no drop is sent and DRAG_ENDED carries result false.
     */
    private void dragAndDropAt(View source, View target, Supplier<float[]> over) {
        assertTrue(source.performLongClick());
        // Collecting from the root finds listeners outside the source's own branch, such as the
        // bar when an icon comes from the grid.
        View root = source.getRootView();
        List<View> listening = new ArrayList<>();
        collect(root, listening);
        List<View> accepted = new ArrayList<>();
        for (View v : listening) {
            // Each listener gets the source's centre in its own coordinates. Only views that
            // return true are accepted, and only those get DRAG_ENDED later.
            if (dragListener(v).onDrag(v, event(DragEvent.ACTION_DRAG_STARTED, centreIn(source, v), source, false))) {
                accepted.add(v);
            }
        }
        // Lets the editor react to the start, for example by showing the restore area, before the
        // drop point is read.
        host.pump(50);
        boolean result = false;
        if (accepted.contains(target)) {
            // Evaluated here and not earlier, for the same reason as in dragAndDrop.
            float[] at = over.get();
            View.OnDragListener l = dragListener(target);
            l.onDrag(target, event(DragEvent.ACTION_DRAG_ENTERED, at, source, false));
            l.onDrag(target, event(DragEvent.ACTION_DRAG_LOCATION, at, source, false));
            host.pump(50);
            // The drop's return value is passed on to every DRAG_ENDED, as Android does with a
            // real drag.
            result = l.onDrag(target, event(DragEvent.ACTION_DROP, at, source, false));
        }
        for (View v : accepted) {
            dragListener(v).onDrag(v, event(DragEvent.ACTION_DRAG_ENDED, new float[]{0, 0}, source, result));
        }
        // Lets the lists and widgets settle after the drop, before tests read their adapters.
        host.pump(300);
    }

    /**
     * A ViewPager holds only some pages as children, so pages are matched by the Integer tag on
     * their RecyclerView. A page that is not attached fails with an AssertionError.
     */
    private static RecyclerView page(NewHomeCustomActivity editor, int index) {
        ViewPager pager = editor.findViewById(R.id.vp_icon_main);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView rv = pager.getChildAt(i).findViewById(R.id.recycler_icon_main_f);
            if (rv != null && Integer.valueOf(index).equals(rv.getTag())) {
                return rv;
            }
        }
        throw new AssertionError("no icon page " + index);
    }

    private static View icon(RecyclerView list, int position) {
        // The holder has to be laid out already; otherwise findViewHolderForAdapterPosition gives
        // null and this line throws.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        View icon = item.findViewById(R.id.tv_ri_icon);
        // Clock items have an img_clock view instead of the text icon, so either view is used as
        // the drag source.
        return icon != null ? icon : item.findViewById(R.id.img_clock);
    }

    private static List<Integer> icons(RecyclerView list) {
        // Copies the adapter's list so that a later drag cannot change a list a test already
        // holds.
        return new ArrayList<>(((IconRecyclerAdapter) list.getAdapter()).getIconList());
    }

    /**
     * Turns an offset inside v into window coordinates, which dispatchTouchEvent on the activity
     * expects.
     */
    private static float[] inWindow(View v, float x, float y) {
        int[] a = new int[2];
        v.getLocationInWindow(a);
        return new float[]{a[0] + x, a[1] + y};
    }

    private void touch(NewHomeCustomActivity editor, int action, float[] at, long down) {
        // All events of one gesture share the same down time, which is how the editor can tell
        // they form one gesture; the meta state is 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        editor.dispatchTouchEvent(e);
        e.recycle();
        host.pump(50);
    }

    /** A finger on from, moved to to (window coordinates), then lifted. */
    private void swipe(NewHomeCustomActivity editor, float[] from, float[] to) {
        long down = SystemClock.uptimeMillis();
        touch(editor, MotionEvent.ACTION_DOWN, from, down);
        // Two move steps, through the midpoint, so that the editor sees a real movement before the
        // final position.
        touch(editor, MotionEvent.ACTION_MOVE, new float[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2}, down);
        touch(editor, MotionEvent.ACTION_MOVE, to, down);
        touch(editor, MotionEvent.ACTION_UP, to, down);
        host.pump(400);
    }

    private void longPress(NewHomeCustomActivity editor, float[] at) {
        long down = SystemClock.uptimeMillis();
        touch(editor, MotionEvent.ACTION_DOWN, at, down);
        // The finger stays down for 700 ms so the editor's long-press handling fires before the up
        // event.
        host.pump(700);
        touch(editor, MotionEvent.ACTION_UP, at, down);
        host.pump(400);
    }

    private static String widgets(NewHomeCustomActivity editor) {
        List<String> out = new ArrayList<>();
        for (CustomZoomImageView v : editor.mHomeWidgetImageList) {
            CommonWidget w = v.getmWidgetBean();
            // Each widget becomes "id@x,y:wxh" from its grid position and size, in grid units.
            out.add(w.getId() + "@" + w.getGrid_location_x() + "," + w.getGrid_location_y() + ":" + w.getGrid_size_x() + "x" + w.getGrid_size_y());
        }
        // Sorting makes the result independent of view order. It compares strings, so "12@..."
        // sorts before "1@..." because '2' comes before '@', as in the expected strings.
        Collections.sort(out);
        return out.toString();
    }

    private static List<Integer> widgetBar(NewHomeCustomActivity editor) {
        List<Integer> ids = new ArrayList<>();
        RecyclerView list = editor.findViewById(R.id.recycler_widget_bar);
        // The ids keep the adapter's order, which is the catalogue order the tests expect, not
        // numeric order.
        for (CommonWidget w : ((WidgetBarAdapter) list.getAdapter()).getCommonWidgets()) {
            ids.add(w.getId());
        }
        return ids;
    }

    private View widgetButton(NewHomeCustomActivity editor, int id) {
        RecyclerView list = editor.findViewById(R.id.recycler_widget_bar);
        int position = widgetBar(editor).indexOf(id);
        // Scrolling first makes sure the holder for that position is bound; an id missing from the
        // bar would give position -1 and fail.
        list.scrollToPosition(position);
        host.pump(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_ri_widget);
    }

    /** Drags widget id from the widget bar and drops its middle on the 2x1 place at grid (x, y). */
    private void addWidget(NewHomeCustomActivity editor, int id, int x, int y) {
        View screen = editor.findViewById(R.id.constraint_home_custom);
        View frame = editor.findViewById(R.id.frame_bg);
        // unit[0] is the row height and unit[1] the column width, as the first test checks against
        // the frame's size divided by 6 and 8.
        int[] unit = editor.getUnit();
        dragAndDropAt(widgetButton(editor, id), screen, () -> {
            float[] f = centreIn(frame, screen);
            // Starts from the frame's top left and goes to the centre of a 2x1 place: x + 1
            // columns across and half a row down. For example, with unit {100, 120} and (x, y) =
            // (2, 0), that is 360 across and 50 down from the frame's corner.
            return new float[]{f[0] - frame.getWidth() / 2f + (x + 1) * unit[1], f[1] - frame.getHeight() / 2f + y * unit[0] + unit[0] / 2f};
        });
    }

    /** Window coordinates of a point of the grid, in units. */
    private static float[] grid(NewHomeCustomActivity editor, float x, float y) {
        int[] unit = editor.getUnit();
        // Fractions are allowed, so 0.5 lands in the middle of a row and 0.95 just inside a cell's
        // lower right corner.
        return inWindow(editor.findViewById(R.id.frame_bg), x * unit[1], y * unit[0]);
    }

    @Test
    public void opensOnTheModelsDefaultWithTheSizesOfItsScreen() {
        NewHomeCustomActivity editor = openEditor("DMH-WC6600NEX");
        assertEquals(Arrays.asList(1, 3, 6, 7, 12, 17, 18, 19), icons(editor.findViewById(R.id.recycler_icon_bar)));
        // 1 means the bar sits below the grid; moveBarUp turns it into 0, which is stored as
        // "upper".
        assertEquals(1, editor.getWidgetListPosition());
        View frame = editor.findViewById(R.id.frame_bg);
        assertEquals("w,16:9", ((ConstraintLayout.LayoutParams) editor.findViewById(R.id.constraint_home_custom).getLayoutParams()).dimensionRatio);
        assertEquals(8, NewHomeCustomActivity.mScreenXGird);
        assertEquals(6, NewHomeCustomActivity.mScreenYGrid);
        // The units are whole pixels, from integer division of the frame's height by 6 rows and
        // its width by 8 columns.
        assertEquals(frame.getHeight() / 6, editor.getUnit()[0]);
        assertEquals(frame.getWidth() / 8, editor.getUnit()[1]);
        // the model's default widgets (KM830/UC in CarModelDefaultList.plist), and nothing to reset on the untouched layout
        assertEquals("[12@4,3:2x3, 1@0,0:4x6, 3@4,0:2x3, 4@6,0:2x3]", widgets(editor));
        showTitleBar(editor);
        assertFalse(editor.findViewById(R.id.reset).isEnabled());
    }

    @Test
    public void iconsMoveBetweenGridAndBarAndTheBarMovesUp() {
        NewHomeCustomActivity editor = openEditor(WVGA_MODEL);
        RecyclerView bar = editor.findViewById(R.id.recycler_icon_bar);
        // The view two levels above home_layout is the one that takes drops coming from the bar.
        View screen = (View) editor.findViewById(R.id.home_layout).getParent().getParent();
        iconEditMode(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.vp_icon_mainlayout).getVisibility());

        // bar -> grid: dropped on the restore area that stands in for the grid while an icon leaves the bar
        dragAndDrop(icon(bar, 5), screen, editor.findViewById(R.id.layout_icon_restore));
        // Bar position 5 holds 17 in the default bar, so 17 is the icon that leaves the bar.
        assertEquals(Arrays.asList(1, 3, 6, 7, 12), icons(bar));
        assertTrue(icons(page(editor, 0)).contains(17));
        // grid -> bar, at the place it is dropped on
        dragAndDrop(icon(page(editor, 0), 1), bar, icon(bar, 0));
        assertEquals(Arrays.asList(8, 1, 3, 6, 7, 12), icons(bar));
        assertFalse(icons(page(editor, 0)).contains(8));
        // sort inside the bar
        dragAndDrop(icon(bar, 0), bar, icon(bar, 2));
        // The dragged icon and the icon under the drop point swap places: 8 at index 0 and 3 at
        // index 2 change over.
        assertEquals(Arrays.asList(3, 1, 8, 6, 7, 12), icons(bar));

        moveBarUp(editor);
        assertEquals(0, editor.getWidgetListPosition());
        // Moving the bar saves both the icon order and the bar position under key "1", which is
        // the same key the reset test reads.
        assertEquals(Arrays.asList(3, 1, 8, 6, 7, 12), HomeCustomDBHelper.getInstance().getIcons("1"));
        assertEquals("upper", HomeCustomDBHelper.getInstance().getIconAreaPosition("1"));
    }

    @Test
    public void iconBarKeepsItsLimitsAndIconOne() {
        NewHomeCustomActivity editor = openEditor(WVGA_MODEL);
        RecyclerView bar = editor.findViewById(R.id.recycler_icon_bar);
        View screen = (View) editor.findViewById(R.id.home_layout).getParent().getParent();
        iconEditMode(editor);
        // a full bar (6 on WVGA) takes no more
        dragAndDrop(icon(page(editor, 0), 1), bar, icon(bar, 0));
        // The bar already holds 6 icons, so the drop of 8 is refused and the bar is unchanged.
        assertEquals(Arrays.asList(1, 3, 6, 7, 12, 17), icons(bar));
        // icon 1 never leaves the bar
        dragAndDrop(icon(bar, 0), screen, editor.findViewById(R.id.layout_icon_restore));
        assertEquals(Arrays.asList(1, 3, 6, 7, 12, 17), icons(bar));
        // the clock takes two places: not into 5 of 6, another icon does
        dragAndDrop(icon(bar, 5), screen, editor.findViewById(R.id.layout_icon_restore));
        // With 17 moved out, the bar holds 5 icons, and the grid's first place holds 28, which is
        // the clock dragged next.
        assertEquals(28, (int) icons(page(editor, 0)).get(0));
        dragAndDrop(icon(page(editor, 0), 0), bar, icon(bar, 0));
        assertEquals(Arrays.asList(1, 3, 6, 7, 12), icons(bar));
        dragAndDrop(icon(page(editor, 0), 1), bar, icon(bar, 0));
        assertEquals(Arrays.asList(8, 1, 3, 6, 7, 12), icons(bar));
    }

    @Test
    public void widgetsAreAddedMovedSwappedResizedAndRemoved() {
        NewHomeCustomActivity editor = openEditor(WVGA_MODEL);
        // Starts from an empty grid, so every place is free for the widgets added below.
        HomeCustomSteps.removeDefaultWidgets(host, editor);
        widgetEditMode(editor);
        // The widget bar lists the widgets in catalogue order, which puts 12 after 4.
        assertEquals(Arrays.asList(1, 2, 3, 4, 12, 5, 6, 7, 8, 10, 11, 13, 14, 15), widgetBar(editor));
        addWidget(editor, 1, 0, 0);
        addWidget(editor, 3, 2, 0);
        assertEquals("[1@0,0:2x1, 3@2,0:2x1]", widgets(editor));
        // A widget placed on the grid leaves the widget bar.
        assertEquals(Arrays.asList(2, 4, 12, 5, 6, 7, 8, 10, 11, 13, 14, 15), widgetBar(editor));

        // Widget 1 covers columns 0-2 of row 0, so (1, 0.5) is its middle; the long press selects
        // it before the swipe moves it.
        longPress(editor, grid(editor, 1, 0.5f));
        swipe(editor, grid(editor, 1, 0.5f), grid(editor, 1, 1.5f));
        assertEquals("[1@0,1:2x1, 3@2,0:2x1]", widgets(editor));
        // dropped on widget 3: the two change places
        swipe(editor, grid(editor, 1, 1.5f), grid(editor, 3, 0.5f));
        // The widget moves onto widget 3's centre, and the two swap places.
        assertEquals("[1@2,0:2x1, 3@0,1:2x1]", widgets(editor));
        // the lower right corner pulled one unit right and down
        swipe(editor, grid(editor, 3.95f, 0.95f), grid(editor, 4.95f, 1.95f));
        assertEquals("[1@2,0:3x2, 3@0,1:2x1]", widgets(editor));
        // widget 3 dragged into the bar goes back to the widget bar, in catalogue order
        longPress(editor, grid(editor, 1, 1.5f));
        // Row 4.6 is below the 4-row grid, where the bar sits while it is below.
        swipe(editor, grid(editor, 1, 1.5f), grid(editor, 1, 4.6f));
        assertEquals("[1@2,0:3x2]", widgets(editor));
        assertEquals(Arrays.asList(2, 3, 4, 12, 5, 6, 7, 8, 10, 11, 13, 14, 15), widgetBar(editor));
    }

    @Test
    public void widgetBarKeepsTheLimitsAndExclusions() {
        NewHomeCustomActivity editor = openEditor(WVGA_MODEL);
        HomeCustomSteps.removeDefaultWidgets(host, editor);
        widgetEditMode(editor);
        // 6 is in the iDatalink range, which is what disables the Metra buttons next.
        addWidget(editor, 6, 0, 0);
        // iDatalink (6-11) and Metra (13-15) exclude each other
        for (int metra = 13; metra <= 15; metra++) {
            assertFalse(widgetButton(editor, metra).isEnabled());
        }
        assertTrue(widgetButton(editor, 7).isEnabled());
        // only one of 6-11
        addWidget(editor, 7, 2, 0);
        // The second widget from 6-11 is refused with this dialog, and it must be dismissed before
        // further drags.
        assertEquals(editor.getString(R.string.only_one_maestro), message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("[6@0,0:2x1]", widgets(editor));
        // at most 4 widgets
        addWidget(editor, 1, 2, 0);
        addWidget(editor, 2, 4, 0);
        addWidget(editor, 3, 0, 1);
        addWidget(editor, 4, 2, 1);
        // Four widgets are already placed (6, 1, 2 and 3), so 4 is refused and stays in the widget
        // bar.
        assertEquals(editor.getString(R.string.no_more_widget_set), message(dialog()));
        assertEquals("[1@2,0:2x1, 2@4,0:2x1, 3@0,1:2x1, 6@0,0:2x1]", widgets(editor));
        assertTrue(widgetBar(editor).contains(4));
    }

    @Test
    public void leavingSavesTheLayoutPerHuAndAPreviewThatReopeningShows() {
        NewHomeCustomActivity editor = openEditor(WVGA_MODEL);
        HomeCustomSteps.removeDefaultWidgets(host, editor);
        widgetEditMode(editor);
        addWidget(editor, 1, 0, 0);
        // Closes widget edit mode so that icon edit mode and the title bar can be used next.
        editor.findViewById(R.id.widget_close_btn).performClick();
        host.pump(1500);
        iconEditMode(editor);
        moveBarUp(editor);
        showTitleBar(editor);
        File preview = new File(StorageUtil.getStoragePath(StorageUtil.Directory.ROOT, 0), "Preview1.png");
        // Deleting the file first means the length check proves that leaving wrote a new preview.
        preview.delete();
        editor.findViewById(R.id.home).performClick();
        host.pump(300);
        assertTrue(preview.length() > 0);
        // Only key "1" got the saved layout; key "2" has no icons stored.
        assertNull(HomeCustomDBHelper.getInstance().getIcons("2"));

        NewHomeCustomActivity reopened = HomeCustomSteps.openFromHome(host);
        assertEquals("[1@0,0:2x1]", widgets(reopened));
        assertEquals(0, reopened.getWidgetListPosition());
        // The icons are the default ones because only the bar's position changed in icon edit
        // mode.
        assertEquals(Arrays.asList(1, 3, 6, 7, 12, 17), icons(reopened.findViewById(R.id.recycler_icon_bar)));
    }

    @Test
    public void resetGoesBackToTheModelsDefaultAfterTheConfirmation() {
        NewHomeCustomActivity editor = openEditor(WVGA_MODEL);
        iconEditMode(editor);
        // Moving 17 out of the bar makes the layout differ from the default, which enables Reset.
        dragAndDrop(icon(editor.findViewById(R.id.recycler_icon_bar), 5), (View) editor.findViewById(R.id.home_layout).getParent().getParent(),
                editor.findViewById(R.id.layout_icon_restore));
        moveBarUp(editor);
        showTitleBar(editor);
        View reset = editor.findViewById(R.id.reset);
        assertTrue(reset.isEnabled());

        reset.performClick();
        assertEquals(editor.getString(R.string.hc_reset_notice), message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump(1500);
        assertEquals(Arrays.asList(1, 3, 6, 7, 12, 17), icons(editor.findViewById(R.id.recycler_icon_bar)));
        // The WVGA model's default widgets, restored together with the default bar.
        assertEquals("[1@0,0:4x4, 3@4,0:2x2, 4@4,2:2x2]", widgets(editor));
        assertEquals(1, editor.getWidgetListPosition());
        assertEquals("lower", HomeCustomDBHelper.getInstance().getIconAreaPosition("1"));
        // After the reset the layout equals the default again, so Reset is disabled.
        assertFalse(reset.isEnabled());
    }

    @Test
    public void placementRules() {
        // NORMAL_SCREEN and LARGE_SCREEN have separate lists of allowed sizes; these cases pin
        // some accepted and some refused sizes for each.
        assertTrue(NewHomeCustomActivity.calWidgetSizeLegal(NewHomeCustomActivity.NORMAL_SCREEN, 2, 4));
        assertTrue(NewHomeCustomActivity.calWidgetSizeLegal(NewHomeCustomActivity.NORMAL_SCREEN, 6, 3));
        assertFalse(NewHomeCustomActivity.calWidgetSizeLegal(NewHomeCustomActivity.NORMAL_SCREEN, 3, 3));
        assertFalse(NewHomeCustomActivity.calWidgetSizeLegal(NewHomeCustomActivity.NORMAL_SCREEN, 4, 1));
        assertTrue(NewHomeCustomActivity.calWidgetSizeLegal(NewHomeCustomActivity.LARGE_SCREEN, 4, 6));
        assertTrue(NewHomeCustomActivity.calWidgetSizeLegal(NewHomeCustomActivity.LARGE_SCREEN, 8, 5));
        assertFalse(NewHomeCustomActivity.calWidgetSizeLegal(NewHomeCustomActivity.LARGE_SCREEN, 2, 4));
        assertFalse(NewHomeCustomActivity.calWidgetSizeLegal(NewHomeCustomActivity.LARGE_SCREEN, 6, 4));

        NewHomeCustomActivity editor = openEditor(WVGA_MODEL);
        // the places a widget covers, numbered row by row on the 6-wide grid
        assertEquals(Arrays.asList("8", "14", "9", "15", "10", "16"), editor.calWidgetArea(new CommonWidget(1, 3, 2, 2, 1)));
        // the nearest place for a widget's top left corner (in the grid), with the bar below and then above the grid
        int[] unit = editor.getUnit();
        // Each coordinate goes to the nearer grid line: 0.4 of a unit gives 0 and 0.6 gives 1,
        // whichever axis it is on.
        assertEquals(new Point(0, 1), editor.calNearestPoint(0.4f * unit[1], 0.6f * unit[0]));
        assertEquals(new Point(1, 0), editor.calNearestPoint(0.6f * unit[1], 0.4f * unit[0]));
        // A corner 5.2 columns across gets no place at all.
        assertNull(editor.calNearestPoint(5.2f * unit[1], 0));
        iconEditMode(editor);
        moveBarUp(editor);
        // The result is the same with the bar above, because the coordinates are measured from the
        // grid.
        assertEquals(new Point(0, 1), editor.calNearestPoint(0.4f * unit[1], 0.6f * unit[0]));
    }

    @Test
    public void layoutPushedByTheHuReloadsTheOpenEditor() {
        // Bluetooth on and allowed, and a KM837 registered and logged in, so the head unit can
        // push a layout to the open editor.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppSteps.registeredHu("KM837", "UC", "1.00");
        AppSteps.allowBluetooth();
        host = AppSteps.startAtHome();
        hu = AppSteps.loggedInHu(host, "KM837", "UC", "1.00");
        NewHomeCustomActivity editor = HomeCustomSteps.openFromHome(host);
        assertEquals(Arrays.asList(1, 3, 6, 7, 12, 17), icons(editor.findViewById(R.id.recycler_icon_bar)));

        // the HU's grid is counted from 1
        hu.homeLayout("upper", Arrays.asList(1, 8, 3), JSONArray.parseArray("[{\"id\":12,\"grid_location_x\":3,"
                + "\"grid_location_y\":2,\"grid_size_x\":2,\"grid_size_y\":2}]"));
        // The push is only answered with true; the editor then asks before it applies the layout.
        assertTrue(hu.pushLayout().getBoolean("result"));
        host.pump(300);
        assertEquals(editor.getString(R.string.transfer_from_av_receiver), message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump(1500);
        assertEquals(Arrays.asList(1, 8, 3), icons(editor.findViewById(R.id.recycler_icon_bar)));
        // The head unit's (3, 2) becomes (2, 1) in the editor because its grid starts at 1.
        assertEquals("[12@2,1:2x2]", widgets(editor));
        // The pushed "upper" position maps to 0.
        assertEquals(0, editor.getWidgetListPosition());
    }
}
