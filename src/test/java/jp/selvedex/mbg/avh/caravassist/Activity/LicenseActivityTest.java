/*
 * Opens the licence screen from menu row 5 and checks that its text equals license_text, that its
 * first ForegroundColorSpan uses text_standard_color1, and that its title is license_hint.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.AppSteps.openMenu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.startAtHome;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.tapRow;
import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/** The open-source licence text, from the menu. */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void menuShowsTheLicenceTextInTheStandardColour() {
        AppHost host = startAtHome();
        tapRow(host, openMenu(host).findViewById(R.id.recycler_info), 5);
        LicenseActivity licence = host.waitForTop(LicenseActivity.class, 5000);
        TextView text = licence.findViewById(R.id.tv_license);
        assertEquals(licence.getString(R.string.license_text), text.getText().toString());
        // The text must be Spanned or the cast fails. If it has no colour span, spans[0] fails the
        // test.
        ForegroundColorSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(licence.getColor(R.color.text_standard_color1), spans[0].getForegroundColor());
        assertEquals(licence.getString(R.string.license_hint), ((TextView) licence.findViewById(R.id.title)).getText().toString());
    }
}
