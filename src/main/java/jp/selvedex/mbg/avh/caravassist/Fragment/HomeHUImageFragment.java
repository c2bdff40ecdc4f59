/*
 * Shows a single text string in an inflated layout. setText must be called before the view is
 * created, because the text is applied only in onCreateView and is not saved across recreation.
 */
package jp.selvedex.mbg.avh.caravassist.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.selvedex.mbg.avh.caravassist.R;

public class HomeHUImageFragment extends Fragment {
    private String text;
    private TextView mTextView;

    public HomeHUImageFragment() {
        // Required empty public constructor
    }

    public void setText(String text){
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_hu, container, false);
        mTextView = view.findViewById(R.id.tv_home_hu);
        // A text that was never set is null here, which leaves the view showing no text.
        mTextView.setText(text);
        return view;
    }
}
