/*
 * Walks the start flow from launch. A new user pages through the guide and agrees first to the
 * EULA (eula_type 2) and then to the privacy policy (eula_type 3). A returning user is shown only
 * the document whose version on the ClauseServer differs from the stored one. Agreements land in
 * SPHelper's version pair, where first is the EULA and second is the policy; the pair is read once
 * Home appears.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.ClauseServer;

/** From the launcher to Home, as a new user goes, with versions.json from the stand-in clause.example. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** The user scrolls the legal page to its end, then taps Agree. */
    private static void readAndAgree(AppHost host) {
        EulaActivity eula = host.waitForTop(EulaActivity.class, 5000);
        WebView page = eula.findViewById(R.id.webview_eula);
        // A one-pixel scroll counts as reading to the end, and it is done before Agree is tapped.
        page.scrollTo(0, 1);
        eula.findViewById(R.id.right_layout).performClick();
        // Pumping lets the work that follows the tap run before the caller waits for the next
        // screen.
        host.pump(200);
    }

    @Test
    public void firstRunGoesThroughGuideEulaAndPolicyToHome() {
        AppSteps.freshProcess();
        // The server offers version 1.0 of both documents; these are the values checked as stored
        // at the end.
        new ClauseServer("1.0", "1.0");
        AppHost host = new AppHost().launch();
        StartGuideActivity guide = host.waitForTop(StartGuideActivity.class, 5000);
        // Five taps of the right button page through the guide, and the flag read below shows the
        // guide marked as seen.
        for (int page = 0; page < 5; page++) {
            guide.findViewById(R.id.rightBtn).performClick();
        }
        host.pump(200);
        assertTrue(SPHelper.getInstance().isNotShowStartGuide());

        EulaActivity eula = host.waitForTop(EulaActivity.class, 5000);
        assertEquals(2, eula.getIntent().getIntExtra("eula_type", 0));
        readAndAgree(host);
        // After the EULA is agreed, a new EulaActivity with type 3 comes on top for the policy.
        assertEquals(3, host.waitForTop(EulaActivity.class, 5000).getIntent().getIntExtra("eula_type", 0));
        readAndAgree(host);

        host.waitForTop(HomeActivity.class, 5000);
        assertEquals("1.0", SPHelper.getInstance().getEulaPPVersion().first);
        assertEquals("1.0", SPHelper.getInstance().getEulaPPVersion().second);
    }

    @Test
    public void laterLaunchAsksOnlyForTheDocumentThatChanged() {
        // startAtHome stores both documents as 1.0 agreed, so the next launch, with the policy at
        // 2.0, asks only for the policy.
        AppSteps.startAtHome();

        new ClauseServer("1.0", "2.0");
        AppHost host = new AppHost().launch();
        EulaActivity policy = host.waitForTop(EulaActivity.class, 5000);
        assertEquals(3, policy.getIntent().getIntExtra("eula_type", 0));
        // Disagree only warns: the policy stays in front and nothing is stored
        ((WebView) policy.findViewById(R.id.webview_eula)).scrollTo(0, 1);
        policy.findViewById(R.id.left_layout).performClick();
        host.pump(200);
        // The warning is the latest dialog shown, and its text must be the disagree message for
        // the policy.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(policy.getString(R.string.msg_disagree_pp_waring), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump(200);
        // Confirming the warning leaves the same policy screen in front; it is neither finished
        // nor replaced.
        assertSame(policy, host.top());
        // The stored policy version is still 1.0 because only Agree stores the new one.
        assertEquals("1.0", SPHelper.getInstance().getEulaPPVersion().second);
        readAndAgree(host);
        host.waitForTop(HomeActivity.class, 5000);
        assertEquals("2.0", SPHelper.getInstance().getEulaPPVersion().second);
    }
}
