package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.HeadUnit;

/** The way to the background screens, as a returning user goes: Home with a HU registered at home, then the chooser. */
public final class BgpScreens {

    private BgpScreens() {
    }

    /** Starts the app to Home, registers a DMH-SZ700 (KM837/JP) at home in slot 1 and relaunches to Home. */
    public static AppHost homeWithHu() {
        AppHost host = AppSteps.startAtHome();
        // the firmware was checked on this run: coming back from the picker starts no firmware check
        // that would share the database with this test's reads
        SPHelper.getInstance().setFirmwareCheckDate();
        // The HU is saved under country "JP" and becomes slot 1, the slot the background tests
        // read.
        host.waitForTop(HomeActivity.class, 5000).saveHuToDb("JP", "DMH-SZ700");
        host.launch().waitForTop(HomeActivity.class, 5000);
        return host;
    }

    /** Register, "in the car", Next: Home listens, and the HU of slot 1 connects and logs in (sequence 1). */
    public static HeadUnit registerInCar(AppHost host) {
        // Bluetooth is switched on and allowed before the register flow starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppSteps.allowBluetooth();
        host.waitForTop(HomeActivity.class, 5000).findViewById(R.id.btn_home_register).performClick();
        RegisterTypeSelectedActivity type = host.waitForTop(RegisterTypeSelectedActivity.class, 5000);
        RecyclerView choices = type.findViewById(R.id.recycler_register_type_selected);
        // Choice 0 is "in the car". Its holder exists only after layout.
        host.waitFor(() -> choices.findViewHolderForAdapterPosition(0) != null, 2000);
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        type.findViewById(R.id.register_type_next_btn).performClick();
        host.waitForTop(HomeActivity.class, 5000);
        return AppSteps.loggedInHu(host, "KM837", "JP", "1.50000");
    }

    /** Home: "settings transfer" row, then the background item of the chooser. */
    public static BackgroundSettingActivity openBackgroundSetting(AppHost host) {
        RecyclerView menu = host.waitForTop(HomeActivity.class, 5000).findViewById(R.id.recycler_home);
        // Position 4 is the settings transfer row. Scrolling makes its holder exist for the
        // lookup.
        menu.scrollToPosition(4);
        host.waitFor(() -> menu.findViewHolderForAdapterPosition(4) != null, 2000);
        View transfer = menu.findViewHolderForAdapterPosition(4).itemView;
        // The test fails here, before any dialog lookup, if the row cannot be tapped.
        assertTrue(transfer.isClickable());
        transfer.performClick();
        host.pump(100);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) chooser).getListView();
        // Item 1 of the chooser (position 1, id 1) is the background entry. No item view is needed
        // for the click.
        items.performItemClick(null, 1, 1);
        return host.waitForTop(BackgroundSettingActivity.class, 5000);
    }

    /** Row 0 is Home, row 1 is AV. */
    public static View row(AppHost host, int position) {
        ListView list = host.top().findViewById(R.id.backgroundSettingListView);
        // getChildAt counts laid-out children, so position matches the row only while the list is
        // not scrolled.
        host.waitFor(() -> list.getChildCount() > position, 2000);
        return list.getChildAt(position);
    }

    /** Library on the row (0 Home, 1 AV), the picker answers with photo: the editor opens on it. */
    public static BGPSettingActivity pickPhoto(AppHost host, int row, File photo) {
        row(host, row).findViewById(R.id.item_bgp_library_layout).performClick();
        host.pump(100);
        // Index 0 is the picker only when no permission dialog came first, so the caller must
        // grant the permission beforehand.
        Intent picker = host.externalIntents().get(0);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        host.answer(picker, Activity.RESULT_OK, new Intent().setData(galleryUri(photo)));
        BGPSettingActivity editor = host.waitForTop(BGPSettingActivity.class, 5000);
        // The editor is drawn once, as for a frame on screen, before the test acts on it.
        draw(editor.getWindow().getDecorView());
        return editor;
    }

    /** A 200x50 photo: its left quarter green, the rest red. */
    public static File makePhoto() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, "photo.jpg");
        // The left quarter is green: 50 of its 200 pixels wide.
        Bitmap photo = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(photo).drawRect(0, 0, 50, 50, green);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The gallery's MediaStore entry for file, as the picker hands it back: content://media/external/images/media/1. */
    public static Uri galleryUri(File file) {
        // The provider answers every query with one row for file, whatever the URI or projection
        // asked.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
                // The _ID of 1 matches the id appended to the returned URI, and DATA carries the
                // file's path.
                cursor.addRow(new Object[]{1, file.getAbsolutePath()});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                // The type is image/jpeg even for notes.txt, so that test's rejection cannot come
                // from the MIME type.
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    }

    /** What view shows now (its onDraw runs, as for a frame on screen). */
    public static Bitmap draw(View view) {
        // The view must already be laid out. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
