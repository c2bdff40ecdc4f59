/*
 * Checks that the notice screen loads into its web view exactly the URL it is given in the
 * FirmwareActivity.NOTICE_URL extra; the app is first brought to Home so that an activity exists
 * to start it from.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class OtaNoticeActivityTest {

    @Test
    public void showsTheNoticeUrlItIsGiven() {
        AppHost host = AppSteps.startAtHome();
        String url = "https://firmware.vendor.example/KM836/UC/01900000/notice_en.html";
        // The intent is built from the current top activity, which is Home, and it carries only
        // the notice URL extra.
        host.start(new Intent(host.top(), OtaNoticeActivity.class).putExtra(FirmwareActivity.NOTICE_URL, url));
        OtaNoticeActivity notice = host.waitForTop(OtaNoticeActivity.class, 5000);
        // Robolectric's WebView shadow records the last URL it was asked to load instead of
        // fetching it, so this compares the exact string.
        assertEquals(url, shadowOf((WebView) notice.findViewById(R.id.webview_notice)).getLastLoadedUrl());
    }
}
