/*
 * Shows one page of home-screen icons as a seven-column vertical grid built from a list of Integer
 * values. The host first calls setArguement with the listener, the list and the page number, and
 * may queue one insertion and one removal through setAddIcon and setDeleteicon. onCreateView
 * inflates the grid and tags it with the page. onActivityCreated restores a saved non-empty list
 * and calls initView, which builds the adapter and posts a task that applies the queued changes
 * through the adapter's getIconList.
 */
package jp.selvedex.mbg.avh.caravassist.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.IconRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.IconDragListener;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class IconRecyclerFragment extends Fragment {

    private static final String TAG = "IconRecyclerFragment";


    private HomeCustomListener mHomeCustomListener;
    private int mPage;
    private Activity mActivity;
    private List<Integer> mIconResourcesList = new ArrayList<>();
    private List<Integer> mMainIconList;

    private IconRecyclerAdapter mIconRecyclerAdapter;
    private RecyclerView mRecyclerIconMain;

    // Pending icon removal / insertion, applied once the list view has been set up.
    private int deleteIconPosition = -1;
    private int deleteIconId;
    private int addIconPosition = -1;
    private int addIconId;

    /**
     * Queues removal by position, with -1 meaning nothing is queued. A second call before the
     * posted task runs replaces the first, and the removal itself uses only the position.
     */
    public void setDeleteicon(int position, int iconId){
        deleteIconPosition = position;
        deleteIconId = iconId;
    }

    /**
     * Queues insertion of iconId at position. Only the task posted by initView applies it, so it
     * must be called before the view is created to show on first display.
     */
    public void setAddIcon(int position, int iconId) {
        addIconPosition = position;
        addIconId = iconId;
    }

    /**
     * Must run before the view is created: mPage becomes the grid's tag and iconList is the list
     * the adapter is built from, unless a saved non-empty list replaces it.
     */
    public void setArguement(HomeCustomListener homeCustomListener, List<Integer> iconList, int pager) {
        mHomeCustomListener = homeCustomListener;
        mMainIconList = iconList;
        mPage = pager;
    }

    public void addIcon(int toPosition){

        // Remove the item at the position, then append a new entry at the end of the list
        mMainIconList.remove(toPosition);
        mIconRecyclerAdapter.notifyItemRangeRemoved(toPosition,1);
        mIconRecyclerAdapter.notifyItemRangeChanged(toPosition,mMainIconList.size() -1 -toPosition);

        // With one int argument this is add(E), so the Integer value toPosition is appended as an
        // entry and the list ends the same size as before the call.
        mMainIconList.add(toPosition);
        mIconRecyclerAdapter.notifyItemRangeInserted(mMainIconList.size() - 1 ,1);

    }

    /**
     * Only notifies the adapter of one item inserted at index total; the caller must already have
     * put that item in the list.
     */
    public void updateFragment(int total){

        mIconRecyclerAdapter.notifyItemRangeInserted(total, 1);

    }

    @Override
    public void onAttach(Context context) {
        mActivity = getActivity();
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_icon_recycler, null);

        mRecyclerIconMain = view.findViewById(R.id.recycler_icon_main_f);

        mRecyclerIconMain.setTag(mPage);

        // A saved list under "key" replaces the setArguement list only when it is non-empty; a
        // null or empty saved list keeps the argument list.
        if (savedInstanceState != null ){
            List<Integer> tempList = (List<Integer>) savedInstanceState.get("key");

            if (tempList != null && tempList.size() > 0) {
                mMainIconList = tempList;
                LogUtil.DLog(TAG, "getItemCount: onCreateView" + mMainIconList.toString());
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Repeats the restore done in onCreateView so mMainIconList is settled right before
        // initView builds the adapter from it.
        if (savedInstanceState != null) {
            List<Integer> tempList = (List<Integer>) savedInstanceState.get("key");

            if (tempList != null && tempList.size() > 0) {
                mMainIconList = tempList;
                LogUtil.DLog(TAG, "getItemCount: onActivityCreated" + mMainIconList.toString());
            }
        }

        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.DLog(TAG, "getItemCount: onSaveInstanceState" + mMainIconList.toString());
        // The cast requires mMainIconList to be an ArrayList, otherwise saving throws
        // ClassCastException.
        outState.putIntegerArrayList("key",(ArrayList<Integer>) mMainIconList);
    }

    /**
     * Needs mRecyclerIconMain from onCreateView and the list settled by onActivityCreated; the
     * grid's contents come only from mMainIconList, not from mIconResourcesList.
     */
    private void initView() {

        mIconResourcesList = getImageResourcesId("icon");

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7,RecyclerView.VERTICAL,false);
        mRecyclerIconMain.setLayoutManager(layoutManager);

        mIconRecyclerAdapter = new IconRecyclerAdapter(mMainIconList, mHomeCustomListener,0);


        mRecyclerIconMain.setAdapter(mIconRecyclerAdapter);

        // Drag and drop
        mRecyclerIconMain.setOnDragListener(new IconDragListener(mHomeCustomListener));

        // Apply the pending insertion / removal after the view is laid out
        mRecyclerIconMain.post(new Runnable() {
            @Override
            public void run() {
                // Insert runs before delete, so with both queued the delete position counts in the
                // list after insertion: adding at 2 and deleting 5 removes what was at index 4
                // before the insert. Each position is reset to -1 so a queued change applies once.
                if (addIconPosition > -1){
                        mIconRecyclerAdapter.getIconList().add(addIconPosition, addIconId);
                        mIconRecyclerAdapter.notifyItemRangeInserted(addIconPosition, 1);
                        // 強制刷新
                        mIconRecyclerAdapter.notifyDataSetChanged();
                        addIconPosition = -1;
                }

                if (deleteIconPosition > -1) {
                    mIconRecyclerAdapter.getIconList().remove(deleteIconPosition);

                    mIconRecyclerAdapter.notifyItemRangeRemoved(deleteIconPosition,1);
                    mIconRecyclerAdapter.notifyItemRangeChanged(deleteIconPosition,mIconRecyclerAdapter.getIconList().size() - deleteIconPosition);
                    deleteIconPosition = -1;
                }
            }
        });

    }

    /**
     * Scans every declared field of R.drawable by reflection, keeps those whose names contain tag,
     * and resolves each name back to an id with getIdentifier in the activity's package. mActivity
     * must already be set by onAttach.
     */
    public List<Integer> getImageResourcesId(String tag){

        List<Integer> integerList = new ArrayList<>();
        Resources resources = this.getResources();
        Field[] fields = R.drawable.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            String fieldName = field.getName();
            if (fieldName.contains(tag)) {
                int drawableId  = resources.getIdentifier(fieldName, "drawable", mActivity.getPackageName());
                integerList.add(drawableId);
            }
        }
        return integerList;
    }
}
