/*
 * Under a landscape 800x480 dp configuration, opens the home-screen editor for a KB045 model
 * registered at home and presses K6 in widget mode. The light screen shows the KB045 sample
 * drawable with its notes hidden; the first tap on the sample shows the notes and the second
 * returns to the editor.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/** The KB045's light-function sample, from the home-screen editor's K6 button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LightActivityTest {

    @Test
    public void k6ShowsTheSampleThenTheNotesThenCloses() {
        AppHost host = AppSteps.startAtHome();
        // DMH-WT3800NEX/DMH-WT38NEX is a KB045 for UC
        NewHomeCustomActivity editor = HomeCustomSteps.openEditor(host, "UC", "DMH-WT3800NEX/DMH-WT38NEX");
        RecyclerView bar = editor.findViewById(R.id.recycler_icon_bar);
        // The same first-icon tap that HomeCustomSteps uses to enter widget mode; after it, K6
        // must be visible for this model.
        bar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_ri_icon).performClick();
        host.pump(300);
        View k6 = editor.findViewById(R.id.btn_k6);
        assertEquals(View.VISIBLE, k6.getVisibility());
        k6.performClick();

        LightActivity light = host.waitForTop(LightActivity.class, 5000);
        ImageView sample = light.findViewById(R.id.img_bg1);
        // The sample is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.sample_kb045_light, shadowOf(sample.getDrawable()).getCreatedFromResId());
        View notes = light.findViewById(R.id.text_notes);
        assertEquals(View.GONE, notes.getVisibility());
        // The first tap only reveals the notes; the screen stays open.
        sample.performClick();
        assertEquals(View.VISIBLE, notes.getVisibility());
        // The second tap closes the light screen, and the editor comes back to the top.
        sample.performClick();
        host.waitForTop(NewHomeCustomActivity.class, 5000);
    }
}
