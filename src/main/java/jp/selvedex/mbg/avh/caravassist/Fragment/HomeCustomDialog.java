/*
 * Offers a choice between docking a bar at the top or at the bottom. Before showing, the caller
 * sets a position, which decides which dock area gets the dark background and which gets the light
 * one. Tapping either area dismisses the dialog and then calls moveBarTop or moveBarBottom on the
 * hosting activity. The hosting activity is cast to HomeCustomListener, so it must implement that
 * interface. The window is centred and given a custom animation style.
 */
package jp.selvedex.mbg.avh.caravassist.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.R;

public class HomeCustomDialog extends DialogFragment {
    /**
     * Defaults to 0, which takes the non-1 branch when choosing backgrounds.
     */
    private int mPosition;
    private ImageView mBtnTop, mBtnBottom;
    private LinearLayout mdialogHcLayout;
    private ConstraintLayout mlayoutDockDown;
    private ConstraintLayout mlayoutDockUp;
    HomeCustomListener mHomeCustomListener;
    public void setUpDownPosition(int position) {
        mPosition = position;
    }



    public void setHomeCustomListener(HomeCustomListener homeCustomListener){
        mHomeCustomListener = homeCustomListener;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.dialog_hc, null);
        mBtnTop = dialog_view.findViewById(R.id.btn_hc_bar_top);
        mBtnBottom = dialog_view.findViewById(R.id.btn_hc_bar_bottom);
        TextView upper_dock_id = dialog_view.findViewById(R.id.upper_dock_id);
        TextView under_dock_id = dialog_view.findViewById(R.id.under_dock_id);
        mdialogHcLayout = dialog_view.findViewById(R.id.dialog_hc_layout);
        mlayoutDockDown = dialog_view.findViewById(R.id.layout_dock_down);
        mlayoutDockUp = dialog_view.findViewById(R.id.layout_dock_up);
        // Each state list shows its second drawable while pressed and its first drawable
        // otherwise. The empty state set is added last because StateListDrawable uses the first
        // entry that matches, and an empty set matches every state.
        StateListDrawable darkStateListDrawable = new StateListDrawable();
        Drawable normlaDrawable = getResources().getDrawable(R.drawable.p1001_singlebtn_3fcs_t1);
        Drawable activeDrawable = getResources().getDrawable(R.drawable.p1001_singlebtn_5dsf_t1);
        darkStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, activeDrawable);
        darkStateListDrawable.addState(new int[]{}, normlaDrawable);
        StateListDrawable lightStateListDrawable = new StateListDrawable();
        Drawable normlaDrawable1 = getResources().getDrawable(R.drawable.p1001_singlebtn_1nrm);
        Drawable activeDrawable1 = getResources().getDrawable(R.drawable.p1001_singlebtn_4dis);
        lightStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, activeDrawable1);
        lightStateListDrawable.addState(new int[]{}, normlaDrawable1);
        // Position 1 gives the down area the dark drawables and the up area the light ones; any
        // other value, including the default 0, swaps them.
        if(mPosition==1){
            mlayoutDockDown.setBackground(darkStateListDrawable);
            mlayoutDockUp.setBackground(lightStateListDrawable);
        }else {
            mlayoutDockDown.setBackground(lightStateListDrawable);
            mlayoutDockUp.setBackground(darkStateListDrawable);
        }
        // On API levels below 26 the compat helper turns on uniform auto-sizing for both labels;
        // on newer levels the labels keep whatever the inflated layout sets.
        if (Build.VERSION.SDK_INT < 26) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(upper_dock_id, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(under_dock_id, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
        mlayoutDockUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The cast throws ClassCastException if the host activity does not implement
                // HomeCustomListener.
                HomeCustomListener homeCustomListener = (HomeCustomListener)getActivity();
                homeCustomListener.moveBarTop();
            }
        });
        mlayoutDockDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                HomeCustomListener homeCustomListener = (HomeCustomListener)getActivity();
                homeCustomListener.moveBarBottom();
            }
        });
        builder.setView(dialog_view);
        Dialog dialog = builder.create();
        // The window is configured after create, once the dialog and its window exist.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        return dialog;
    }
}
