/*
 * Shows the app's version screen by setting the title to the version string and writing the
 * installed package's versionName into the content view. In debuggable builds the
 * version.properties asset is loaded first, so an IOException from that load is caught and leaves
 * the content text unset. Below API 26 both version text views get uniform auto-sizing.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import java.io.IOException;
import java.util.Properties;

import jp.selvedex.mbg.avh.caravassist.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is added, so it comes ahead of
        // setContentView, and both run before super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(){
        super.initView();
        titleTV.setText(R.string.version);
        TextView versionContent = (TextView) findViewById(R.id.tv_version_content);
        TextView versionTitle = (TextView) findViewById(R.id.tv_version_title);
        try {
            // FLAG_DEBUGGABLE comes from the manifest's debuggable attribute, so this is true for
            // debug builds and false for release builds.
            boolean isDebuggable =  ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
            if (isDebuggable) {
                Properties prop = new Properties();
                prop.load(getApplicationContext().getAssets().open("version.properties"));
                String version = prop.getProperty("debugVersionCode");
                PackageInfo packageInfo = getApplicationContext().getPackageManager()
                        .getPackageInfo(getPackageName(), 0);
                versionContent.setText(packageInfo.versionName);
            }else {
                PackageInfo packageInfo = getApplicationContext().getPackageManager()
                        .getPackageInfo(getPackageName(), 0);
                versionContent.setText(packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < 26) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(versionContent, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(versionTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }
}
