/*
 * Shows a sample light image in which a first tap reveals a notes text and a second tap closes the
 * screen. isFirstClick holds the state between taps: false means the notes are hidden, a tap shows
 * them and sets it true, and the next tap hides them, resets it and finishes the activity.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class LightActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "LightActivity";

    private ImageView bgImageView = null;

    private TextView notesTextView = null;

    private boolean isFirstClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_light);
        super.onCreate(savedInstanceState);
        // Reset on every create, so a recreated screen always starts with the notes hidden and
        // needs two taps to close.
        isFirstClick = false;
        bgImageView = findViewById(R.id.img_bg1);
        bgImageView.setOnClickListener(this);
        notesTextView = findViewById(R.id.text_notes);
        notesTextView.setVisibility(View.GONE);
        bgImageView.setImageResource(R.drawable.sample_kb045_light);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_bg1:
                LogUtil.DLog(TAG, "23MID-DA対応 1.15 onClick KB045||KB045D   img_bg1" + "   isFirstClick =" + isFirstClick);
                // The second tap lands here: the notes are hidden and the flag is reset before
                // finish.
                if (isFirstClick) {
                    notesTextView.setVisibility(View.GONE);
                    isFirstClick = false;
                    finish();
                } else {
                    notesTextView.setVisibility(View.VISIBLE);
                    isFirstClick = true;
                }
                break;

        }
    }

}
