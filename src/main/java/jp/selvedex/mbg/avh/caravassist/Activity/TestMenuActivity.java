/*
 * A test menu screen with two buttons, each starting another screen: one opens SppTestActivity and
 * the other opens HttpTestActivity. The layout is set and both click listeners are attached before
 * the base class onCreate runs.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.selvedex.mbg.avh.caravassist.R;

public class TestMenuActivity extends BaseActivity {

    private Button mBtnSpptest,mBtnHttptest;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_test_menu);
        mBtnSpptest = (Button) findViewById(R.id.spp_test);
        mBtnHttptest = (Button) findViewById(R.id.http_test);

        // Each tap builds a new explicit Intent, so every press starts a fresh instance of the
        // test screen.
        mBtnSpptest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(TestMenuActivity.this, SppTestActivity.class);
                startActivity(intent);
            }
        });

        mBtnHttptest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(TestMenuActivity.this, HttpTestActivity.class);
                startActivity(intent);
            }
        });

        super.onCreate(savedInstanceState);
    }
}
