/*
 * Shows a simple alert with an optional title, a message and a single OK button. The button
 * dismisses the dialog and then notifies an optional DialogBtnClick listener. Title and message
 * are written to the saved-state bundle, so a recreated fragment can rebuild the same text. The
 * back key and touches outside the dialog do not close it. Helper methods inflate a custom layout
 * and look up views within it.
 */
package jp.selvedex.mbg.avh.caravassist.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.selvedex.mbg.avh.caravassist.R;

public class BaseDialogFragment extends DialogFragment {
    View rootView;
    Context mContext;
    String title, msg;
    DialogBtnClick listener;
    boolean mShownByMe;
    boolean mDismissed;


    /**
     * Consumes the first back-key event so back does not dismiss the dialog; repeated events
     * return false and pass on.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    public DialogBtnClick getListener() {
        return listener;
    }

    public void setListener(DialogBtnClick listener) {
        this.listener = listener;
    }

    public void setMsg(String title, String msg){
        this.title = title;
        this.msg = msg;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The bundle is used only when setMsg has not supplied either value, so text set on a new
        // instance wins over saved state.
        if (savedInstanceState != null && title == null && msg == null) {
            title = savedInstanceState.getString("title");
            msg = savedInstanceState.getString("msg");
        }
        // A null or empty title produces a dialog without a title area, showing only the message.
        if(title == null || title.equals("")){
            builder.setMessage(msg).setOnKeyListener(keyListener).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (listener != null) listener.btnClick();
                }
            });
        }else{
            builder.setTitle(title).setMessage(msg).setOnKeyListener(keyListener).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (listener != null) listener.btnClick();
                }
            });
        }


        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("msg", msg);
    }

    public interface DialogBtnClick {
        void btnClick();
    }

    /**
     * Must run before obtainView, because obtainView returns null while rootView is unset.
     */
    public View getRootView(ViewGroup parent, int resId) {
        mContext = getActivity();
        rootView = LayoutInflater.from(mContext).inflate(resId, parent, false);
        return rootView;
    }


    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
     * assigns the result.
     */
    public <T extends View> T obtainView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }


    /**
     * The commit allows state loss, so show can be called after the host has saved its state
     * without throwing. A dialog shown that late may not be restored after recreation.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        mShownByMe = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
