/*
 * Lists models as selectable rows from a comma-separated string that setString supplies before the
 * dialog is created. Tapping a row makes it the only selected row and splits its "model/target"
 * entry into the current model and target. Next saves that pair through the hosting HomeActivity
 * and closes. Prev closes and asks the host to show the country selection dialog. The host must be
 * a HomeActivity, because both buttons cast to it.
 */
package jp.selvedex.mbg.avh.caravassist.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.HomeActivity;
import jp.selvedex.mbg.avh.caravassist.Adapter.HuModelSelectRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Model.StringBooleanPairs;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class HuModelSelectedDialog extends DialogFragment implements ComOnItemClickListener {
    private static final String TAG = HuModelSelectedDialog.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private Button mBtnModelSelectNext;
    private Button mBtnModelSelectPrev;
    private String mTarget;
    private String mNowModel;
    private String mString;
    private List<StringBooleanPairs> mModelList = new ArrayList<>();
    private HuModelSelectRecyclerAdapter mHuModelSelectRecyclerAdapter;

    /**
     * The target given here can later be replaced by the target parsed from a tapped row.
     */
    public void setString(String string, String target) {
        mString = string;
        mTarget = target;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hu_model_select, null);
        mRecyclerView = view.findViewById(R.id.recycler_model_select);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        makeModelsList();
        mHuModelSelectRecyclerAdapter = new HuModelSelectRecyclerAdapter(mModelList, this, true);
        mRecyclerView.setAdapter(mHuModelSelectRecyclerAdapter);
        mBtnModelSelectNext = view.findViewById(R.id.btn_model_select_next);
        mBtnModelSelectPrev = view.findViewById(R.id.btn_model_select_prev);
        mBtnModelSelectNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does nothing until a row has been tapped, because mNowModel is set only in
                // onItemClick.
                if (mNowModel != null) {
                    ((HomeActivity) getActivity()).saveHuToDb(mTarget, mNowModel);
                    HuModelSelectedDialog.this.getDialog().dismiss();
                }
            }
        });
        mBtnModelSelectPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HuModelSelectedDialog.this.getDialog().dismiss();
                ((HomeActivity) getActivity()).showCountrySelectDialog();
            }
        });


        builder.setTitle(R.string.where_do_you_live).setView(view);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog exists by onResume, so touch-outside cancelling is turned off here. The cast
        // matches the androidx AlertDialog that the builder creates.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Clears every flag and then sets the tapped one, so at most one row is selected.
     */
    @Override
    public void onItemClick(int i) {
        for (StringBooleanPairs s : mModelList) {
            s.setBoolean(false);
        }
        mModelList.get(i).setBoolean(true);

        // entries have the form "model/target"
        int index = mModelList.get(i).getString().lastIndexOf("/");
        mNowModel = mModelList.get(i).getString().substring(0, index);
        mTarget = mModelList.get(i).getString().substring(index + 1);

        // A full refresh is needed so that the previously selected row also redraws as unselected.
        mHuModelSelectRecyclerAdapter.notifyDataSetChanged();

    }

    /**
     * String.split drops trailing empty strings, so "m1/t1,m2/t2," yields two entries, and an
     * empty string yields one empty entry. A null mString throws NullPointerException, which is
     * why setString must come before the dialog is created.
     */
    private void makeModelsList() {
        String[] modellist = mString.split(",");
        for (String s : modellist
        ) {
            mModelList.add(new StringBooleanPairs(s, false));
        }
        LogUtil.DLog(TAG,"makeModelsList: "+mModelList.size());
    }
}
