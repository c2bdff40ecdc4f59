/*
 * Shows one guide picture as the background of the inflated layout, choosing among five drawables
 * by a number that is set before the view is created.
 */
package jp.selvedex.mbg.avh.caravassist.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import jp.selvedex.mbg.avh.caravassist.R;

public class SingleImageFragment extends Fragment {

    private ImageView mImageView;

    private int picCnt;

    private ConstraintLayout imgConslayout;

    /**
     * Overloads Fragment.setArguments(Bundle) with a plain int. The value lives only in this field
     * and is not saved in state, so a recreated fragment starts from 0.
     */
    public void setArguments(int picCnt) {
        this.picCnt = picCnt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_image, container, false);

        imgConslayout = (ConstraintLayout) view.findViewById(R.id.image_layout);


        // Pick the guide image for this page
        switch (picCnt){
            case 1:
                imgConslayout.setBackgroundResource(R.drawable.guide1);
                break;
            case 2:
                imgConslayout.setBackgroundResource(R.drawable.guide2);
                break;
            case 3:
                imgConslayout.setBackgroundResource(R.drawable.guide3);
                break;
            case 4:
                imgConslayout.setBackgroundResource(R.drawable.guide4);

                break;
            case 5:
                imgConslayout.setBackgroundResource(R.drawable.guide5);
                break;
        }


        return view;
    }
}
