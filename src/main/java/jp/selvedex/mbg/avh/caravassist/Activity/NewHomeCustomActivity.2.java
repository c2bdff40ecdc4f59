package jp.selvedex.mbg.avh.caravassist.Activity;
import java.util.ArrayList;
import java.util.List;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class NewHomeCustomActivity extends BaseActivity
        implements HomeCustomListener, BaseDialogFragment.DialogBtnClick {

    private static final String TAG;
    private List<Integer> mAllIconList = new ArrayList<>();

    private void makeAllIconList() {
        HuInfoModel hu = BaseApplication.getHu();
        mAllIconList.clear();

        int count = 29;
        if (hu.getModelNumber().equals("KB045") || hu.getModelNumber()
                .equals("KB045D")) {
            count = 31;
        }
        for (int i = 1; i < count; i++) {
            mAllIconList.add(i);
        }
        // Icon 24 is never offered
        mAllIconList.remove(Integer.valueOf(24));

        // Remove the icons the connected unit does not support
        switch (hu.getModelNumber() + hu.getDestination()) {
            case "KB045BR":
                mAllIconList.remove(Integer.valueOf(2));
                mAllIconList.remove(Integer.valueOf(4));
                mAllIconList.remove(Integer.valueOf(8));
                mAllIconList.remove(Integer.valueOf(10));
                mAllIconList.remove(Integer.valueOf(11));
                mAllIconList.remove(Integer.valueOf(13));
                mAllIconList.remove(Integer.valueOf(14));
                mAllIconList.remove(Integer.valueOf(16));
                mAllIconList.remove(Integer.valueOf(23));
                mAllIconList.remove(Integer.valueOf(25));
                mAllIconList.remove(Integer.valueOf(26));
                mAllIconList.remove(Integer.valueOf(29));
                break;
            case "KB045GS":
                mAllIconList.remove(Integer.valueOf(2));
                mAllIconList.remove(Integer.valueOf(4));
                mAllIconList.remove(Integer.valueOf(5));
                mAllIconList.remove(Integer.valueOf(8));
                mAllIconList.remove(Integer.valueOf(10));
                mAllIconList.remove(Integer.valueOf(11));
                mAllIconList.remove(Integer.valueOf(16));
                mAllIconList.remove(Integer.valueOf(23));
                mAllIconList.remove(Integer.valueOf(25));
                mAllIconList.remove(Integer.valueOf(26));
                mAllIconList.remove(Integer.valueOf(29));
                break;
            case "KB045CS":
                mAllIconList.remove(Integer.valueOf(2));
                mAllIconList.remove(Integer.valueOf(4));
                mAllIconList.remove(Integer.valueOf(5));
                mAllIconList.remove(Integer.valueOf(8));
                mAllIconList.remove(Integer.valueOf(10));
                mAllIconList.remove(Integer.valueOf(11));
                mAllIconList.remove(Integer.valueOf(13));
                mAllIconList.remove(Integer.valueOf(14));
                mAllIconList.remove(Integer.valueOf(16));
                mAllIconList.remove(Integer.valueOf(23));
                mAllIconList.remove(Integer.valueOf(25));
                mAllIconList.remove(Integer.valueOf(26));
                mAllIconList.remove(Integer.valueOf(29));
                break;
            case "KB045UC":
                mAllIconList.remove(Integer.valueOf(2));
                mAllIconList.remove(Integer.valueOf(4));
                mAllIconList.remove(Integer.valueOf(5));
                mAllIconList.remove(Integer.valueOf(8));
                mAllIconList.remove(Integer.valueOf(10));
                mAllIconList.remove(Integer.valueOf(16));
                mAllIconList.remove(Integer.valueOf(23));
                mAllIconList.remove(Integer.valueOf(25));
                mAllIconList.remove(Integer.valueOf(26));
                mAllIconList.remove(Integer.valueOf(29));
                break;
            case "KB045JP":
                mAllIconList.remove(Integer.valueOf(2));
                mAllIconList.remove(Integer.valueOf(5));
                mAllIconList.remove(Integer.valueOf(8));
                mAllIconList.remove(Integer.valueOf(9));
                mAllIconList.remove(Integer.valueOf(10));
                mAllIconList.remove(Integer.valueOf(11));
                mAllIconList.remove(Integer.valueOf(13));
                mAllIconList.remove(Integer.valueOf(14));
                mAllIconList.remove(Integer.valueOf(15));
                mAllIconList.remove(Integer.valueOf(16));
                mAllIconList.remove(Integer.valueOf(23));
                mAllIconList.remove(Integer.valueOf(25));
                mAllIconList.remove(Integer.valueOf(26));
                mAllIconList.remove(Integer.valueOf(29));
                break;
            case "KB045EW5":
                mAllIconList.remove(Integer.valueOf(4));
                mAllIconList.remove(Integer.valueOf(5));
                mAllIconList.remove(Integer.valueOf(8));
                mAllIconList.remove(Integer.valueOf(10));
                mAllIconList.remove(Integer.valueOf(11));
                mAllIconList.remove(Integer.valueOf(13));
                mAllIconList.remove(Integer.valueOf(16));
                mAllIconList.remove(Integer.valueOf(23));
                mAllIconList.remove(Integer.valueOf(25));
                mAllIconList.remove(Integer.valueOf(26));
                mAllIconList.remove(Integer.valueOf(29));
                break;
            case "KM830EW5":
            case "KM975EW5":
                mAllIconList.remove(Integer.valueOf(5));
                mAllIconList.remove(Integer.valueOf(11));
                mAllIconList.remove(Integer.valueOf(4));
                mAllIconList.remove(Integer.valueOf(13));
                break;
            case "KM830UC":
            case "KM975UC":
            case "KM836UC":
            case "KM837UC":
            case "KM950UC":
            case "KM955UC":
                mAllIconList.remove(Integer.valueOf(5));
                mAllIconList.remove(Integer.valueOf(2));
                mAllIconList.remove(Integer.valueOf(4));
                mAllIconList.remove(Integer.valueOf(16));
                break;
            case "KM836BR":
            case "KM837GS":
            case "KM830BR":
            case "KM831CS":
            case "KM831GS":
            case "KM837CS":
            case "KM950BR":
            case "KM951GS":
                mAllIconList.remove(Integer.valueOf(2));
                mAllIconList.remove(Integer.valueOf(11));
                mAllIconList.remove(Integer.valueOf(4));
                mAllIconList.remove(Integer.valueOf(13));
                mAllIconList.remove(Integer.valueOf(14));
                break;
            case "KM837JP":
            case "KM951JP":
                mAllIconList.remove(Integer.valueOf(5));
                mAllIconList.remove(Integer.valueOf(2));
                mAllIconList.remove(Integer.valueOf(11));
                mAllIconList.remove(Integer.valueOf(13));
                mAllIconList.remove(Integer.valueOf(14));
                mAllIconList.remove(Integer.valueOf(9));
                mAllIconList.remove(Integer.valueOf(15));
                mAllIconList.remove(Integer.valueOf(16));
                break;
            case "KB045DUC":
                mAllIconList.remove(Integer.valueOf(2));
                mAllIconList.remove(Integer.valueOf(4));
                mAllIconList.remove(Integer.valueOf(5));
                mAllIconList.remove(Integer.valueOf(8));
                mAllIconList.remove(Integer.valueOf(10));
                mAllIconList.remove(Integer.valueOf(16));
                mAllIconList.remove(Integer.valueOf(23));
                mAllIconList.remove(Integer.valueOf(25));
                mAllIconList.remove(Integer.valueOf(26));
                mAllIconList.remove(Integer.valueOf(29));
                break;
        }

        // Move the last icon (second-to-last for KB045/KB045D) to the front
        if (hu.getModelNumber().equals("KB045D") || hu.getModelNumber().equals("KB045")) {
            int last2 = mAllIconList.get(mAllIconList.size() - 2);
            mAllIconList.remove(mAllIconList.size() - 2);
            mAllIconList.add(0, last2);
        } else {
            int last = mAllIconList.get(mAllIconList.size() - 1);
            mAllIconList.remove(mAllIconList.size() - 1);
            mAllIconList.add(0, last);
        }

        LogUtil.DLog(TAG, "makeAllIconList: " + mAllIconList.size());
    }

}
