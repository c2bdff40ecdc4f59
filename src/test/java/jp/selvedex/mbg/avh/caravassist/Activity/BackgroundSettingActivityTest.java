/*
 * Drives the background-picture screens for the head unit in slot 1: default images and bezel
 * colour, built-in choices for the Home and AV rows, and a library photo with its permission step.
 * It also checks the head unit pulling the result. Screens are reached through BgpScreens. Each
 * check then goes past the UI to what HuDBHelper saved under slot "1" or what was written under
 * SDStorageUtil.BGP_FILE_PATH. NATIVE graphics mode lets bitmaps be decoded, drawn and compared
 * pixel by pixel.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.BgpInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.SDStorageUtil;
import jp.selvedex.mbg.avh.caravassist.View.BGPOperationImageView;
import standin.AppHost;
import standin.HeadUnit;

/** The background screens for the HU in slot 1 (a DMH-SZ700 registered at home), opened from Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundSettingActivityTest {

    /**
     * Set only by the test that registers in the car. JUnit makes a new instance for each test, so
     * hu is null in the others.
     */
    private HeadUnit hu;

    @After
    public void endLink() {
        // Runs after every test with whatever hu holds, null included.
        AppSteps.endLink(null, hu);
    }

    private static boolean shows(ImageView view, Bitmap expected) {
        Drawable d = view.getDrawable();
        // True only for a bitmap drawable whose bitmap matches expected by sameAs, which compares
        // size, config and pixels.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(expected);
    }

    private static int colour(Drawable shape) {
        // The bezel is a GradientDrawable, and its fill colour is read as the default of its
        // colour state list.
        return ((GradientDrawable) shape).getColor().getDefaultColor();
    }

    private static Bitmap resource(int id) {
        return BitmapFactory.decodeResource(BgpScreens.app().getResources(), id);
    }

    @Test
    public void showsEachBackgroundInTheBezelOfTheHu() throws Exception {
        AppHost host = BgpScreens.homeWithHu();
        BgpScreens.openBackgroundSetting(host);
        // Both rows, Home at 0 and AV at 1, start on bgp1, framed in the colour of the p20601_j
        // drawable.
        for (int row = 0; row < 2; row++) {
            View item = BgpScreens.row(host, row);
            assertTrue(shows(item.findViewById(R.id.item_bgp_image), resource(R.drawable.bgp1)));
            Drawable bezel = item.findViewById(R.id.list_bgp_item_frame).getBackground();
            assertEquals(colour(BgpScreens.app().getDrawable(R.mipmap.p20601_j)), colour(bezel));
        }
    }

    private static void pickDefault(AppHost host, int row, int expectedChoices, int choice) {
        // Tapping the row's default area opens the list of built-in pictures, and the number of
        // choices depends on the row.
        BgpScreens.row(host, row).findViewById(R.id.item_bgp_default_layout).performClick();
        DefaultBGPListActivity list = host.waitForTop(DefaultBGPListActivity.class, 5000);
        RecyclerView grid = list.findViewById(R.id.recycler_defaultbgp);
        assertEquals(expectedChoices, grid.getAdapter().getItemCount());
        grid.scrollToPosition(choice);
        // The grid may not have bound the chosen position yet, so this waits up to two seconds for
        // its view holder before clicking.
        host.waitFor(() -> grid.findViewHolderForAdapterPosition(choice) != null, 2000);
        grid.findViewHolderForAdapterPosition(choice).itemView.performClick();
        host.waitForTop(BackgroundSettingActivity.class, 5000);
    }

    @Test
    public void builtInChoiceIsSavedForTheHuAndShown() throws Exception {
        AppHost host = BgpScreens.homeWithHu();
        BgpScreens.openBackgroundSetting(host);
        // Home offers 3 choices, and position 2 saves Off; AV offers 6, and position 3 saves BGV2.
        pickDefault(host, 0, 3, 2);
        pickDefault(host, 1, 6, 3);
        assertEquals("Off", HuDBHelper.getInstance().getHomeBgpInfo("1").getParam());
        assertEquals("BGV2", HuDBHelper.getInstance().getAvBgpInfo("1").getParam());
        assertTrue(shows(BgpScreens.row(host, 0).findViewById(R.id.item_bgp_image), resource(R.drawable.off)));
        assertTrue(shows(BgpScreens.row(host, 1).findViewById(R.id.item_bgp_image), resource(R.drawable.bgv2)));
    }

    @Test
    public void libraryAsksForPhotosFirstAndOpensNoEditorForWhatIsNoPicture() throws Exception {
        AppHost host = BgpScreens.homeWithHu();
        BgpScreens.openBackgroundSetting(host);
        BgpScreens.row(host, 1).findViewById(R.id.item_bgp_library_layout).performClick();
        host.pump(100);
        // Before the permission is granted, the first outside intent is the system permission
        // request, asking only for READ_MEDIA_IMAGES.
        Intent dialog = host.externalIntents().get(0);
        String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked);

        // the user allows it in the system dialog
        shadowOf(BgpScreens.app()).grantPermissions(asked);
        host.answer(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        host.pump(100);
        // A text file is placed beside the photo, and the picker hands it back as if it were an
        // image.
        File text = new File(BgpScreens.makePhoto().getParentFile(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        host.answer(host.externalIntents().get(0), Activity.RESULT_OK, new Intent().setData(BgpScreens.galleryUri(text)));
        host.pump(300);
        // The file cannot be decoded, so no editor opens and the background screen stays on top.
        assertTrue(host.top() instanceof BackgroundSettingActivity);
    }

    @Test
    public void photoFromTheLibraryIsAppliedAndReEditedFromItsOriginal() throws Exception {
        AppHost host = BgpScreens.homeWithHu();
        shadowOf(BgpScreens.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        BgpScreens.openBackgroundSetting(host);
        File photo = BgpScreens.makePhoto();
        BGPSettingActivity editor = BgpScreens.pickPhoto(host, 0, photo);
        editor.findViewById(R.id.apply_btn_layout).performClick();
        host.waitForTop(BackgroundSettingActivity.class, 5000);

        File hu = new File(SDStorageUtil.BGP_FILE_PATH + "homeCustom1.jpg");
        File preview = new File(SDStorageUtil.BGP_FILE_PATH + "previewHomeCustom1.jpg");
        File original = new File(SDStorageUtil.BGP_FILE_PATH + "BaseHomeCustom1.jpg");
        // The three files appear after the screen returns, so this waits up to five seconds. Both
        // JPEGs must decode and the original must match the photo's length.
        assertTrue(host.waitFor(() -> BitmapFactory.decodeFile(hu.getPath()) != null
                && BitmapFactory.decodeFile(preview.getPath()) != null && original.length() == photo.length(), 5000));
        Bitmap huImage = BitmapFactory.decodeFile(hu.getPath());
        // The 200 by 50 photo comes out as a 1280 by 1440 picture for the head unit. Its centre at
        // (640, 720) falls in the red part, so red is near 255 and green near 0, within 40.
        assertEquals(1280, huImage.getWidth());
        assertEquals(1440, huImage.getHeight());
        assertEquals(255, Color.red(huImage.getPixel(640, 720)), 40);
        assertEquals(0, Color.green(huImage.getPixel(640, 720)), 40);
        // The Base file keeps the picked photo byte for byte, and a later edit starts from it.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(original.toPath()));
        BgpInfoModel saved = HuDBHelper.getInstance().getHomeBgpInfo("1");
        assertEquals("Custom", saved.getParam());
        assertEquals("homeCustom1", saved.getName());

        host.pump(200);
        ImageView homeImage = BgpScreens.row(host, 0).findViewById(R.id.item_bgp_image);
        assertTrue(shows(homeImage, BitmapFactory.decodeFile(preview.getPath())));
        // Tapping the row's image reopens the editor on the Base original, at the photo's own 200
        // by 50 rather than the 1280 by 1440 output.
        homeImage.performClick();
        BGPSettingActivity reEdit = host.waitForTop(BGPSettingActivity.class, 5000);
        assertEquals(original.getPath(), ((BgpInfoModel) reEdit.getIntent().getSerializableExtra("bgpModel")).getPath());
        Bitmap edited = ((BGPOperationImageView) reEdit.findViewById(R.id.bgp_operation_iv)).getBitmap();
        assertEquals(200, edited.getWidth());
        assertEquals(50, edited.getHeight());
    }

    @Test
    public void theHuPullsTheCustomPictureAndThePreset() throws Exception {
        AppHost host = BgpScreens.homeWithHu();
        // Registering in the car connects the head unit so the test can pull settings from it;
        // endLink closes that link afterwards.
        hu = BgpScreens.registerInCar(host);
        shadowOf(BgpScreens.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        BgpScreens.openBackgroundSetting(host);
        BgpScreens.pickPhoto(host, 0, BgpScreens.makePhoto()).findViewById(R.id.apply_btn_layout).performClick();
        host.waitForTop(BackgroundSettingActivity.class, 5000);
        File jpeg = new File(SDStorageUtil.BGP_FILE_PATH + "homeCustom1.jpg");
        assertTrue(host.waitFor(() -> BitmapFactory.decodeFile(jpeg.getPath()) != null, 5000));
        host.pump(200);

        // Replies are keyed by command and target, with one entry for HOME and one for AV.
        Map<String, JSONObject> replies = hu.pullSettings();
        JSONObject home = replies.get("data_background_picture_reply HOME");
        assertEquals("Custom", home.getString("param"));
        // The binary field is Base64 of the JPEG on disk, and the MIME decoder accepts line breaks
        // in it.
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Base64.getMimeDecoder().decode(home.getString("binary")));
        JSONObject av = replies.get("data_background_picture_reply AV");
        // AV was never changed, so it reports its preset BGP1 with an empty binary.
        assertEquals("BGP1", av.getString("param"));
        assertEquals("", av.getString("binary"));
    }
}
