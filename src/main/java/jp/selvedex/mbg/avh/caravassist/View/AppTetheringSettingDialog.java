/*
 * Shows a dialog that cannot be cancelled, with a checkbox preset from the tethering status stored
 * in SPHelper. Pressing OK passes the checkbox state to the registered listener, if one is set,
 * and then dismisses. The code shown never writes the stored setting itself, so the caller's
 * listener must save the choice.
 */
package jp.selvedex.mbg.avh.caravassist.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.R;

public class AppTetheringSettingDialog extends Dialog {
    /**
     * Returns true only for the first back-key event (repeat count 0), so the dialog consumes it.
     * Repeated events return false and are not handled here. Together with setCancelable(false),
     * pressing back does not close the dialog.
     */
    DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) return true;
        return false;
    };

    private TextView tv_message;
    private CheckBox cb_checkbox;
    private TextView tv_cb_text;
    private OnOkClickListener mOnOkClickListener;

    public AppTetheringSettingDialog(Context context) {
        super(context);
    }

    public AppTetheringSettingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public AppTetheringSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_tethering_setting, null, false);
        tv_message = view.findViewById(R.id.tv_message);
        cb_checkbox = view.findViewById(R.id.cb_checkbox);
        tv_cb_text = view.findViewById(R.id.tv_cb_text);
        tv_cb_text.setText(R.string.app_tethering_use);
        // The checkbox starts from the saved status, so reopening the dialog shows the last stored
        // value rather than a default.
        cb_checkbox.setChecked(SPHelper.getInstance().getTetheringSettingStatus());
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // The listener is optional. Without one, OK only dismisses and the checkbox choice is
            // dropped.
            if (mOnOkClickListener != null) {
                mOnOkClickListener.onOkClick(cb_checkbox.isChecked());
            }
            dismiss();
        });
        setCancelable(false);
        setOnKeyListener(keyListener);
        setContentView(view);
    }

    public void setOnOkClickListener(OnOkClickListener listener) {
        mOnOkClickListener = listener;
    }

    public interface OnOkClickListener {
        void onOkClick(boolean isChecked);
    }
}
