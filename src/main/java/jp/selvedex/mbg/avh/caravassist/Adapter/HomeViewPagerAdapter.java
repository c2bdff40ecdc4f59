/*
 * Shows a fixed list of prebuilt ConstraintLayout pages, adding and removing those same view
 * objects as the ViewPager asks for them. Each page's key object is the view itself, so
 * isViewFromObject compares identity. Since getItemPosition returns POSITION_NONE, every data
 * change rebuilds all pages.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "HomeViewPagerAdapter";
    private List<ConstraintLayout> mList;
    /**
     * Refers only to the page most recently instantiated.
     */
    private ConstraintLayout mLinear;

    public HomeViewPagerAdapter(List<ConstraintLayout> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(mList.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        mLinear = mList.get(position);
        View v1 = mLinear.getChildAt(0);
        // hide the first child until the page has been laid out
        if (v1 != null) {
            v1.setVisibility(View.GONE);
        }
        // The posted task runs later on the view's message queue and shows the first child again.
        mLinear.post(() -> {
            if (v1 != null) {
                v1.setVisibility(View.VISIBLE);
            }
        });
        // A view can have only one parent, so it is detached before being added. removeView does
        // nothing when the view is not a child.
        container.removeView(mLinear);
        container.addView(mLinear);
        return mLinear;
    }

    @Override
    public void registerDataSetObserver(@Nullable DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Calls onChanged at once, so a newly registered observer refreshes without waiting for a
        // data change.
        observer.onChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
