/*
 * Lets the user choose between registering in the car (item 0) and at home (item 1) from a
 * single-select list. The next button first checks the Bluetooth connect permission. When it is
 * granted or not needed, choice 0 returns result code 1 and finishes, and choice 1 opens
 * HuTargetSelectActivity. A refusal leads to a dialog that sends the user to this app's system
 * settings page, and a static request list limits the system prompt to once per process. The title
 * is narrowed to fit between fixed margins when the view is too narrow for the title string.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.HuModelSelectRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.StringBooleanPairs;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SizeUtil;

/**
 * 车上家中选择画面
 */
public class RegisterTypeSelectedActivity extends BaseActivity implements ComOnItemClickListener {
    private static final String TAG = "RegisterTypeSelectedActivity";

    private TextView textView;

    private LinearLayout nextBtn;
    private RecyclerView mRecyclerView;
    private HuModelSelectRecyclerAdapter mAdapter;
    private List<StringBooleanPairs> mList = new ArrayList<>();
    /**
     * Stays -1 until an item is picked; neither switch in onClick matches it, so the buttons do
     * nothing before a choice.
     */
    private int mSelected = -1; //選択した項目

    /**
     * Obtained from HuTargetSelectActivity.initReceiver in onCreate and unregistered in onDestroy;
     * the two calls must stay paired.
     */
    private BroadcastReceiver mReceiver;

    private int titleTextWidth;
    private int titleTVMeasuredWidth;

    /**
     * Static, so it outlives this activity and is shared by every instance in the process. Once it
     * holds an entry, startRequestPermission no longer asks the system.
     */
    public static List<String> requestList = new ArrayList<String>();
    /**
     * Request code 256, checked in onRequestPermissionsResult.
     */
    private static final int REQ_PERMISSION_CODE = 0x0100;
    /**
     * The choice taken when next is pressed (0 car, 1 home), read again once the permission result
     * arrives.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_type_selected);
        super.onCreate(savedInstanceState);
        mReceiver = HuTargetSelectActivity.initReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void initView() {
        super.initView();
        // The title is left empty here and filled in onWindowFocusChanged after its width has been
        // checked.
        titleTV.setText(null);
        rightBtn.setVisibility(View.INVISIBLE);
        rightBtn.setText(getText(R.string.next));
        backBtn.setText(getText(R.string.Top));
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_register_type_selected);
        textView = (TextView) findViewById(R.id.RegisterTypeSelectedTextViewId);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mList.add(new StringBooleanPairs(getString(R.string.register_in_car), false));
        mList.add(new StringBooleanPairs(getString(R.string.register_in_home), false));
        mAdapter = new HuModelSelectRecyclerAdapter(mList, this, false);
        mRecyclerView.setAdapter(mAdapter);

        nextBtn = (LinearLayout) findViewById(R.id.register_type_next_btn);
        nextBtn.setOnClickListener(this);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // scaledDensity turns 12sp into pixels; a factor of 2.0 gives 24px, the size used to
        // measure how wide the title string would be.
        float fontScale = dm.scaledDensity;
        TextPaint titlePaint = titleTV.getPaint();
        titlePaint.setTextSize((12) * fontScale);


        titleTextWidth = (int) titlePaint.measureText(getString(R.string.register_hu));

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost. If the view is narrower than the text needs,
        // it gets width 0 (match constraints) between the parent's edges, with 82dp start and 16dp
        // end margins.
        titleTVMeasuredWidth = titleTV.getMeasuredWidth();
        if(titleTVMeasuredWidth < titleTextWidth){
            ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams) titleTV.getLayoutParams();
            titleLayoutParams.width = 0;
            titleLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams.setMarginStart(SizeUtil.dip2px(this, 82));
            titleLayoutParams.setMarginEnd(SizeUtil.dip2px(this, 16));
            titleTV.setLayoutParams(titleLayoutParams);
        }
        titleTV.setText(getString(R.string.register_hu));
    }

    @Override
    public void onItemClick(int position) {

        LogUtil.DLog(TAG, "onItemClick: " + position);
        // Single selection: every pair is cleared, only the tapped one is set, and the whole list
        // is redrawn; negative positions are ignored. The hint colour and full opacity of the next
        // button show that a choice now exists.
        if (position >= 0) {
            mSelected = position;
            for (StringBooleanPairs pair : mList) {
                pair.setBoolean(false);
            }
            mList.get(position).setBoolean(true);
            mAdapter.notifyDataSetChanged();
            textView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.text_standard_color1));
            nextBtn.setAlpha(1.0f);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rightBtn) {
            LogUtil.DLog(TAG, "onClick:   rightBtn   mSelected =" + mSelected);
            // This path acts on the choice directly, without checkPermissions; only the next
            // button goes through it.
            switch (mSelected) {
                case 0:

                    // Result code 1 tells the caller the in-car choice was made; the home choice
                    // keeps this activity open beneath HuTargetSelectActivity.
                    setResult(1);
                    finish();
                    break;
                case 1:
                    Intent intent = new Intent(this, HuTargetSelectActivity.class);
                    startActivity(intent);
                    break;

            }
        } else if (v.getId() == R.id.register_type_next_btn) {
            LogUtil.DLog(TAG, "onClick:   register_type_next_btn   mSelected =" + mSelected);
            switch (mSelected) {
                case 0:
                    type = 0;
                    checkPermissions();
                    break;
                case 1:
                    type = 1;
                    checkPermissions();
                    break;
            }
        }
    }

    public void checkPermissions() {
        int hasConnectBle = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        // BLUETOOTH_CONNECT is requested only on Android 12 (API 31) and later; earlier versions
        // go straight on whatever the check returned.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.S && hasConnectBle != PackageManager.PERMISSION_GRANTED){
            // 权限没有开启，请求权限
            startRequestPermission();
        }else {// 有权限了
            if (type == 0){
                setResult(1);
                finish();
            }else {
                Intent intent = new Intent(RegisterTypeSelectedActivity.this, HuTargetSelectActivity.class);
                startActivity(intent);
            }

        }

    }
    /**
     * 开始提交请求权限
     */
    private void startRequestPermission() {
        // The first call in a process adds the permission and shows the system prompt. Later
        // calls, such as a second tap after a refusal, go straight to the settings dialog.
        if(requestList.size()==0){
            requestList.add(Manifest.permission.BLUETOOTH_CONNECT);
            ActivityCompat.requestPermissions(this, requestList.toArray(new String[0]), REQ_PERMISSION_CODE);
        }else {
            LogUtil.DLog(TAG,"startRequestPermission  showHasPermissionDismissMsg()");
            showHasPermissionDismissMsg();
        }
    }

    /**
     * 请求权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.DLog(TAG,"onRequestPermissionsResult   requestCode="+requestCode);
        for(String pern:permissions){
            LogUtil.DLog(TAG,"onRequestPermissionsResult   permission="+pern);
        }
        for(int result:grantResults){
            LogUtil.DLog(TAG,"onRequestPermissionsResult   grantResult="+result);
        }
        // Proceeds with the same branch as checkPermissions. Any other request code, or any
        // denial, shows the settings dialog.
        if (requestCode == REQ_PERMISSION_CODE && hasAllPermissionsGranted(grantResults)) {
            if (type == 0){
                setResult(1);
                finish();
            }else {
                Intent intent = new Intent(RegisterTypeSelectedActivity.this, HuTargetSelectActivity.class);
                startActivity(intent);
            }
        } else {    //这里就是有权限不给了
            LogUtil.DLog(TAG,"onRequestPermissionsResult  showHasPermissionDismissMsg()");
            showHasPermissionDismissMsg();
        }
    }

    /**
     * 检查是否所有权限都已成功授权
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty array, as when a request is interrupted, gives true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限被禁用
     */
    private void showHasPermissionDismissMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, and its only button opens the system settings page.
        builder.setMessage(getString(R.string.jurisdiction_msg))
                .setCancelable(false)
                .setPositiveButton(R.string.jurisdiction_setting, (dialog, which) -> {
                    LogUtil.DLog(TAG,"showHasPermissionDismissMsg  goSystemSetting()");
                    goSystemSetting();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 去系统界面设置
     */
    private void goSystemSetting() {
        // Opens this app's details page in system settings, identified by a package: URI, with
        // request code 1000.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1000);
    }
}
