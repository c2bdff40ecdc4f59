package jp.selvedex.mbg.avh.caravassist.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of fragments.
 * State-based, so that a new adapter with new fragment instances replaces the old pages
 * (the home customize screen sets a new one after every icon move).
 */
public class SingleFragmentViewpageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragmentList;

    public SingleFragmentViewpageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        // Only the visible page is resumed. The other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The list is held as passed in. The position must be below its size.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page reports POSITION_NONE, so notifyDataSetChanged destroys and rebuilds all
        // pages instead of keeping the old fragments.
        return POSITION_NONE;
    }
}
