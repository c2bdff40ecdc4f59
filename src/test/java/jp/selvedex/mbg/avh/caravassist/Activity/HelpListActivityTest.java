/*
 * Drives the app from Home through the menu into the help list, then opens help pages one by one
 * and compares each page's child views with expected texts and drawable ids. openHelp reaches the
 * list, and assertPage opens a row, checks the page and goes back, so several pages can be checked
 * in a row. With no HU registered the list has 11 rows. After an HU with firmware 1.90000 for UC
 * is registered, the list has 12 rows, and rows 7 and 3 lead to pages built from other strings and
 * pictures.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.AppSteps.openMenu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.registeredHu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.startAtHome;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.mbg.avh.caravassist.Activity.informationhelp.InformationHelp_00Activity;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/** Help from the menu: the list of pages, and a page built from its string with its pictures. */
@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {

    /**
     * Row 1 of the menu list is the help row, as InformationActivityTest also maps it; waits up to
     * 5000 ms for the help list to come to the top.
     */
    private static RecyclerView openHelp(AppHost host) {
        tapRow(host, openMenu(host).findViewById(R.id.recycler_info), 1);
        return host.waitForTop(HelpListActivity.class, 5000).findViewById(R.id.recycler_help);
    }

    /** Opens row of the help list and checks its page: texts and pictures (drawable ids) in order. */
    private static void assertPage(AppHost host, RecyclerView help, int row, Object... expected) {
        tapRow(host, help, row);
        InformationHelp_00Activity page = host.waitForTop(InformationHelp_00Activity.class, 5000);
        ViewGroup content = page.findViewById(R.id.content_main_id);
        // The count is checked first, so an extra or missing piece fails before any child is
        // compared by position.
        assertEquals(expected.length, content.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            // An Integer in expected is a drawable id: the child must be an ImageView whose
            // drawable Robolectric records as created from that resource. Any other value is
            // compared with a TextView's text.
            if (expected[i] instanceof Integer) {
                ImageView image = (ImageView) content.getChildAt(i);
                assertEquals(expected[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            } else {
                assertEquals(expected[i], ((TextView) content.getChildAt(i)).getText().toString());
            }
        }
        // Going back and waiting for the list again lets the caller tap the next row on the list
        // rather than on the page.
        page.findViewById(R.id.back).performClick();
        host.waitForTop(HelpListActivity.class, 5000);
    }

    @Test
    public void pagesAreBuiltFromTheirStringsAndTheTetheringPageNeedsATetheringHu() {
        AppHost host = startAtHome();
        RecyclerView help = openHelp(host);
        // With no HU registered the list has 11 rows.
        assertEquals(11, help.getAdapter().getItemCount());
        // firmware update without tethering: long_content4_2 and image4_2_1
        String[] firmware = host.top().getString(R.string.long_content4_2).split("★");
        assertPage(host, help, 3, firmware[0], R.drawable.image4_2_1, firmware[2]);
        // the row after help_06 is help_08: long_content9_0, a text only
        assertPage(host, help, 7, host.top().getString(R.string.long_content9_0));
        // Two backs leave the help list and the menu, so openHelp can start from the menu again
        // after the HU is registered.
        host.back();
        host.back();

        // an HU with firmware above 1.8, not Japanese, supports tethering
        registeredHu("KM836", "UC", "1.90000");
        help = openHelp(host);
        // One more row than the 11 seen without a tethering HU.
        assertEquals(12, help.getAdapter().getItemCount());
        String[] tethering = host.top().getString(R.string.long_content8_0).split("★");
        // Row 7 now leads to the tethering page instead of the text-only page seen before.
        assertPage(host, help, 7, tethering[0], R.drawable.image8_0_1, tethering[2]);
        String[] firmwareTethering = host.top().getString(R.string.long_content4_1).split("★");
        // Row 3 now uses long_content4_1 and image4_1_1 rather than long_content4_2 and
        // image4_2_1: the firmware page follows whether the HU supports tethering.
        assertPage(host, help, 3, firmwareTethering[0], R.drawable.image4_1_1, firmwareTethering[2]);
    }
}
