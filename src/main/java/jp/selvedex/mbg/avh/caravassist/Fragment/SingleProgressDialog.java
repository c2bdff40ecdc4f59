/*
 * Shows a progress dialog that the back key cannot close, with a message and an optional cancel
 * button that stops BTSpp. Callers set the message and the button flag through the setters, then
 * call show. onCreateDialog makes an empty AlertDialog, and onStart fills it with the inflated
 * progress layout, so the setters must run before the dialog starts.
 */
package jp.selvedex.mbg.avh.caravassist.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.selvedex.mbg.avh.caravassist.Activity.HomeActivity;
import jp.selvedex.mbg.avh.caravassist.BT.BTSpp;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class SingleProgressDialog extends DialogFragment {

    private String msg;
    private TextView mTextView;
    private String mTitle;
    private ProgressBar mProgressBar;
    private boolean showCancel = false;
    private Button cancelBtn;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog starts with no content because onStart adds the view; touches outside it do
        // not dismiss it.
        Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置对话框的样式和主题
        //STYLE_NORMAL:普通 , STYLE_NO_FRAME:没有框 , STYLE_NO_INPUT:不可输入的       .STYLE_NO_TITLE:没有标题
        int style = R.style.AlertDialog, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(localLayoutParams);
            // With cancelable false the back key does not close the dialog; the cancel button's
            // dismiss does.
            dialog.setCancelable(false);

            View loadContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress, null);
            mTextView = (TextView) loadContent.findViewById(R.id.tv_progress);
            // Replace the strings declared in xml
            mTextView.setText(msg);

            // 初始化进度条
            mProgressBar =(ProgressBar) loadContent.findViewById(R.id.progress_dialog);

            cancelBtn = (Button) loadContent.findViewById(R.id.cancel_btn);

            // The button is hidden with GONE unless setCancelBtn(true) was called before onStart.
            if (!showCancel){
                cancelBtn.setVisibility(View.GONE);
            }
            else{
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Marks the stop as user-requested in HomeActivity's static flag before
                        // BTSpp is stopped and the dialog dismissed.
                        HomeActivity.isUserCancel = true;


                        LogUtil.DLog("SingleProgressDialog","Connecting cancel, BTSpp.getInstance().stop()");

                        BTSpp.getInstance().stop();
                        dialog.dismiss();

                    }
                });
            }

            // MATCH_PARENT in both directions makes the progress layout fill the dialog window.
            dialog.addContentView(loadContent, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        }

        // Below Android 8.0, enable text auto-sizing through the compat helper
        if (Build.VERSION.SDK_INT<26) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(cancelBtn, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Read in onStart, so a call made after the dialog has started shows only on a later start.
     */
    public void setMessage(String msg) {
        this.msg = msg;
    }

    public void setCancelBtn(boolean show){
        this.showCancel = show;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    // Converts dp to px
    public static int dip2px(float dpValue) {
        final float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: at density 1.5, 15dp gives
        // 22.5 + 0.5 = 23 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Replaces DialogFragment.show so the add is committed with commitAllowingStateLoss, which
        // does not throw once the host's state is saved; the dialog may then be left out of that
        // saved state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true; // Disable system back key
            }
            return false;
        }
    };


}
