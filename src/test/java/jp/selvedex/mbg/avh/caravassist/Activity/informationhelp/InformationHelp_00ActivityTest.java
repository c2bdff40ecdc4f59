/*
 * Opens every page of the help list, which is the menu's second row, for three HU setups. On each
 * page it checks the content views: every picture must have a drawable, and every other child,
 * taken as a TextView, must have text. The number of rows depends on the registered HU. walkHelp
 * ends back on Home, so it can run again after another HU is registered.
 */
package jp.selvedex.mbg.avh.caravassist.Activity.informationhelp;

import static jp.selvedex.mbg.avh.caravassist.AppSteps.openMenu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.registeredHu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.startAtHome;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.mbg.avh.caravassist.Activity.HelpListActivity;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/** Every help page of every list variant finds its long_content string and the pictures it names. */
@RunWith(RobolectricTestRunner.class)
public class InformationHelp_00ActivityTest {

    /** Opens each row of the help list; returns how many rows it had. */
    private static int walkHelp(AppHost host) {
        // Row 1 of the menu's list opens the help list.
        tapRow(host, openMenu(host).findViewById(R.id.recycler_info), 1);
        RecyclerView help = host.waitForTop(HelpListActivity.class, 5000).findViewById(R.id.recycler_help);
        int rows = help.getAdapter().getItemCount();
        for (int row = 0; row < rows; row++) {
            tapRow(host, help, row);
            InformationHelp_00Activity page = host.waitForTop(InformationHelp_00Activity.class, 5000);
            ViewGroup content = page.findViewById(R.id.content_main_id);
            // A page with no content views fails, naming the row.
            assertTrue("page " + row, content.getChildCount() > 0);
            for (int i = 0; i < content.getChildCount(); i++) {
                View piece = content.getChildAt(i);
                if (piece instanceof ImageView) {
                    assertNotNull("picture " + i + " of page " + row, ((ImageView) piece).getDrawable());
                } else {
                    // Each child that is not an ImageView is cast to TextView, so any other kind
                    // of view would throw here.
                    assertTrue("text " + i + " of page " + row, ((TextView) piece).getText().length() > 0);
                }
            }
            // Back from each page must return to the help list before the next row is tapped.
            host.back();
            host.waitForTop(HelpListActivity.class, 5000);
        }
        // Two backs go from the help list to the menu and then to Home, where the next walk
        // starts.
        host.back();
        host.back();
        return rows;
    }

    @Test
    public void everyPageOfEveryVariantHasItsStringAndPictures() {
        AppHost host = startAtHome();
        assertEquals(11, walkHelp(host));        // no tethering HU: 4_2, no page 8
        // registeredHu calls freshProcess, which returns at once within the same test, so only the
        // HU record is saved and the running app is kept.
        registeredHu("KM836", "UC", "1.90000");
        assertEquals(12, walkHelp(host));        // tethering: 4_1, 8_0
        registeredHu("KB045", "UC", "1.00000");
        assertEquals(12, walkHelp(host));        // KB045: 4_1, 8_1
    }
}
