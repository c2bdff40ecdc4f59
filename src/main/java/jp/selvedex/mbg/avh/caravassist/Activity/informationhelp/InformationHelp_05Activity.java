/*
 * Help page that sets infomation_help_05_layout as its content, then leaves all remaining setup to
 * BaseActivity's onCreate.
 */
package jp.selvedex.mbg.avh.caravassist.Activity.informationhelp;

import android.os.Bundle;

import jp.selvedex.mbg.avh.caravassist.Activity.BaseActivity;
import jp.selvedex.mbg.avh.caravassist.R;

public class InformationHelp_05Activity extends BaseActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.infomation_help_05_layout);
        super.onCreate(savedInstanceState);
    }
}
