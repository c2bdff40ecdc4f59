/*
 * Shows and saves three notification switches (OS notifications, sports, beep). Their states live
 * in one boolean array loaded from SettingDBHelper, and updateSettings writes the whole array back
 * after each change. The OS switch depends on this app's package appearing in the system's enabled
 * notification listeners. Without that, clicking it opens a dialog whose OK stores on and sends
 * the user to the listener settings, and the next resume turns the stored flag back off if access
 * is still missing. BaseApplication.setOSNoticeStatus mirrors the OS flag on every change, and a
 * link opens OSNoticeWhiteListActivity.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.SettingDBHelper;
import jp.selvedex.mbg.avh.caravassist.R;

/**
 * 通知画面
 */
public class NotificationActivity extends BaseActivity{
    /**
     * Row holding the sports switch; it is hidden for the KB045 and KB045D models.
     */
    private ConstraintLayout mSportsLayout;
    private Switch mSwOS,mSwSports,mSwBeep;
    private TextView mWhiteListLink;
    /**
     * Index 0 is the OS switch, 1 sports and 2 beep. The whole array goes to updateSettings on any
     * change, so all three entries must stay in step with the database.
     */
    private boolean[] mBooleans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate; the findViewById lookups in initView
        // depend on it being in place.
        setContentView(R.layout.activity_notification);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Catches access that is missing when the screen comes back, for example after OK in
        // showRequestDialog when the user returns without enabling the listener: the stored true
        // is turned back to false and the switch unchecked. It relies on initView having loaded
        // mBooleans first.
        if(!checkOSNoticePermission()){
            if (mBooleans[0]) {
                mSwOS.setChecked(false);
                mBooleans[0] = false;
                BaseApplication.setOSNoticeStatus(false);
                SettingDBHelper.getInstance().updateSettings(mBooleans);
            }
        }
        super.onResume();
    }

    @Override
    public void initView() {
        super.initView();
        titleTV.setText(getText(R.string.notify_setting));
        mSwOS = (Switch) findViewById(R.id.switch_os);
        mSwSports = (Switch) findViewById(R.id.switch_sports);
        mSwBeep = (Switch) findViewById(R.id.switch_beep);
        mWhiteListLink = (TextView) findViewById(R.id.whitelist_link);
        mWhiteListLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSportsLayout = (ConstraintLayout) findViewById(R.id.layout_sports);
        mBooleans = SettingDBHelper.getInstance().getNotifySetting();
        // The null checks on the head unit and its model number send an unknown unit to the
        // visible branch.
        if (BaseApplication.getHu() != null && BaseApplication.getHu().getModelNumber() != null &&
                (BaseApplication.getHu().getModelNumber().equals("KB045")
                        || BaseApplication.getHu().getModelNumber().equals("KB045D"))) {
            mSportsLayout.setVisibility(View.GONE);
        } else {
            mSportsLayout.setVisibility(View.VISIBLE);
        }
        //应该有可读权限
        if(!checkOSNoticePermission()){
            if(mBooleans[0]) {
                //没有纳入白名单，数据库为打开状态，改为关闭
                mBooleans[0] = false;
                SettingDBHelper.getInstance().updateSettings(mBooleans);
            }
        }
        mSwOS.setChecked(mBooleans[0]);
        mSwSports.setChecked(mBooleans[1]);
        mSwBeep.setChecked(mBooleans[2]);
        BaseApplication.setOSNoticeStatus(mBooleans[0]);
        mSwOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When onClick runs the switch has already toggled, so isChecked gives the new
                // state. Without access the switch keeps that toggled look until a dialog button
                // settles it.
                if (checkOSNoticePermission()) {    //有权限
                    mBooleans[0] = mSwOS.isChecked();
                    BaseApplication.setOSNoticeStatus(mBooleans[0]);
                    SettingDBHelper.getInstance().updateSettings(mBooleans);
                } else {    //无权限的情况
                    showRequestDialog();
                }
            }
        });
        mSwSports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBooleans[1] = mSwSports.isChecked();
                SettingDBHelper.getInstance().updateSettings(mBooleans);
            }
        });
        mSwBeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBooleans[2] = mSwBeep.isChecked();
                SettingDBHelper.getInstance().updateSettings(mBooleans);
            }
        });
        mWhiteListLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, OSNoticeWhiteListActivity.class);
                startActivity(intent);
            }
        });
        backBtn.setText(getString(R.string.Top));
        TextView tvBeep = (TextView) findViewById(R.id.tv_beep);
        TextView tvSports = (TextView) findViewById(R.id.tv_sports);
        TextView tvOs = (TextView) findViewById(R.id.tv_os);
        // Uniform auto-size for the three labels is applied through TextViewCompat only on
        // versions before Android 8.0 (API 26).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
           TextViewCompat.setAutoSizeTextTypeWithDefaults(tvBeep,TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
           TextViewCompat.setAutoSizeTextTypeWithDefaults(tvSports,TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
           TextViewCompat.setAutoSizeTextTypeWithDefaults(tvOs,TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }
    /**
     * Returns true for the first back-key event (repeat count 0), consuming it; repeated events
     * pass through.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
    /**
     * The dialog cannot be cancelled, so one of its two buttons settles mBooleans[0]. OK stores
     * true before access exists and leaves onResume to revert it; Cancel stores false and unchecks
     * the switch.
     */
    private void showRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.allow_ontification_access))
                .setOnKeyListener(keyListener)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //允许
                        mBooleans[0] = true;
                        BaseApplication.setOSNoticeStatus(mBooleans[0]);
                        SettingDBHelper.getInstance().updateSettings(mBooleans);
                        setGetOSNotify(true);
                    }
                })
                .setNegativeButton(getText(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                //拒絶
                                mBooleans[0] = false;
                                mSwOS.setChecked(false);
                                BaseApplication.setOSNoticeStatus(mBooleans[0]);
                                SettingDBHelper.getInstance().updateSettings(mBooleans);
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * With get=true the notification-listener settings open only when this package is absent from
     * the enabled list; with get=false they open only when it is present. A null setting counts as
     * absent.
     */
    private void setGetOSNotify(boolean get){
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if(get){
            if(flat == null ? true : !flat.contains(pkgName)){
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        }else{
            if(flat == null ? false : flat.contains(pkgName)){
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        }
    }
    /**
     * The secure setting lists enabled listener components separated by colons; a substring match
     * on the package name decides access, and null means none. Example: with package a.b and value
     * "x.y/x.y.S:a.b/a.b.L" the result is true.
     */
    private boolean checkOSNoticePermission(){
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return flat == null ? false : flat.contains(pkgName);
    }
}
