/*
 * Opens the version screen from the menu and checks the version name it shows, once as built and
 * once with the debuggable flag set.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.AppSteps.openMenu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.startAtHome;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.tapRow;
import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/** The version screen, from the menu: the app's versionName (2.0.1 in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static String versionShown() {
        // Row 6 of the menu's list opens AboutActivity, and the text is read once that screen is
        // on top, within five seconds.
        AppHost host = startAtHome();
        tapRow(host, openMenu(host).findViewById(R.id.recycler_info), 6);
        AboutActivity about = host.waitForTop(AboutActivity.class, 5000);
        return ((TextView) about.findViewById(R.id.tv_version_content)).getText().toString();
    }

    @Test
    public void menuShowsTheVersionName() {
        assertEquals("2.0.1", versionShown());
    }

    @Test
    public void debuggableBuildReadsVersionPropertiesAndStillShowsTheVersionName() {
        // a debuggable build first reads the asset version.properties: without it the version would stay blank
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("2.0.1", versionShown());
    }
}
