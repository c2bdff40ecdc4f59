/*
 * Shows a success dialog with a shortened version string and an OK button, which is the only way
 * to close it. The version is set with setSuccessVersion before showing and is saved in state, so
 * it comes back after recreation.
 */
package jp.selvedex.mbg.avh.caravassist.Fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.selvedex.mbg.avh.caravassist.R;

public class UploadSuccessDialog extends DialogFragment {

    private String mSuccessVersion;
    private TextView mTextView;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_upload_success, null, false);
        mTextView = (TextView) view.findViewById(R.id.tv_firmware_upload_success_version);

        // The saved value is used only when this instance has no version set, and mSuccessVersion
        // must be non-null by the next line. For example "2.105" gives "2.10" (dot at 1, end
        // min(5, 4)); with no dot the index is -1 and only two characters are kept, so "305" gives
        // "30".
        if (savedInstanceState != null && mSuccessVersion == null) {
            mSuccessVersion = savedInstanceState.getString("successVersion");
        }
        // Show the version up to two characters after the first dot
        mTextView.setText(mSuccessVersion.substring(0, Math.min(mSuccessVersion.length(), mSuccessVersion.indexOf(".") + 3)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setCancelable(false) keeps the back key and outside touches from closing the dialog, and
        // keyListener also consumes the first back press.
        builder.setCancelable(false).setOnKeyListener(keyListener).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("successVersion", mSuccessVersion);
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Only the first event of a back press is consumed; repeated events, whose count is
            // above zero, fall through unhandled.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true; // Disable system back key
            }
            return false;
        }
    };

    public void setSuccessVersion(String mSuccessVersion) {
        this.mSuccessVersion = mSuccessVersion;
    }
}
