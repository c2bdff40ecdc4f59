package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.ClauseServer;

/** From the launcher to Home, as a new user goes, with versions.json from the stand-in clause.example. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private ClauseServer clause;

    @Before
    public void setUp() {
        clause = new ClauseServer("1.0", "1.0");
    }

    /** The user scrolls the legal page to its end, then taps Agree. */
    private static void readAndAgree(AppHost host) {
        EulaActivity eula = host.waitForTop(EulaActivity.class, 5000);
        WebView page = eula.findViewById(R.id.webview_eula);
        page.scrollTo(0, 1);
        eula.findViewById(R.id.right_layout).performClick();
        host.pump(200);
    }

    @Test
    public void firstRunGoesThroughGuideEulaAndPolicyToHome() {
        AppHost host = new AppHost().launch();
        StartGuideActivity guide = host.waitForTop(StartGuideActivity.class, 5000);
        for (int page = 0; page < 5; page++) {
            guide.findViewById(R.id.rightBtn).performClick();
        }
        host.pump(200);
        assertTrue(SPHelper.getInstance().isNotShowStartGuide());

        EulaActivity eula = host.waitForTop(EulaActivity.class, 5000);
        assertEquals(2, eula.getIntent().getIntExtra("eula_type", 0));
        readAndAgree(host);
        assertEquals(3, host.waitForTop(EulaActivity.class, 5000).getIntent().getIntExtra("eula_type", 0));
        readAndAgree(host);

        host.waitForTop(HomeActivity.class, 5000);
        assertEquals("1.0", SPHelper.getInstance().getEulaPPVersion().first);
        assertEquals("1.0", SPHelper.getInstance().getEulaPPVersion().second);
    }

    @Test
    public void laterLaunchAsksOnlyForTheDocumentThatChanged() {
        SPHelper.getInstance().notShowStartGuide(true);
        SPHelper.getInstance().firstOpen(false);
        SPHelper.getInstance().setEulaVersion("1.0");
        SPHelper.getInstance().setPPVersion("1.0");
        new AppHost().launch().waitForTop(HomeActivity.class, 5000);

        clause.setVersions("1.0", "2.0");
        AppHost host = new AppHost().launch();
        EulaActivity policy = host.waitForTop(EulaActivity.class, 5000);
        assertEquals(3, policy.getIntent().getIntExtra("eula_type", 0));
        readAndAgree(host);
        host.waitForTop(HomeActivity.class, 5000);
        assertEquals("2.0", SPHelper.getInstance().getEulaPPVersion().second);
    }
}
