package jp.selvedex.mbg.avh.caravassist.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import java.util.ArrayList;
import java.util.List;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * ホームカスタマイズ画面
 */
public class NewHomeCustomActivity extends BaseActivity implements HomeCustomListener, BaseDialogFragment.DialogBtnClick {
    private static final String TAG = NewHomeCustomActivity.class.getSimpleName();

    /***********ボトムバー**********/
    private ConstraintLayout mBarBottom;//ボトムバー
    private ImageView mWidgetCloseBtn;//ウィジェットクローズボタン

    private List<Integer> mAllCommonWidgetList = new ArrayList<>();

    /**
     * 機種と仕向けに応じたウィジェット一覧を作成
     */
    private void makeAllWidgetList() {
        mAllCommonWidgetList.clear();

        HuInfoModel hu = BaseApplication.getHu();
        LogUtil.DLog(TAG, "23MID-DA対応 1.15  hu.getModelNumber(): " + hu.getModelNumber() + "  hu.getDestination()): " + hu.getDestination() );

        switch ((hu.getModelNumber() + (hu.getDestination()))) {
            case "KM830EW5":
            case "KM975EW5":
                mAllCommonWidgetList.add(1);//クローズ
                mAllCommonWidgetList.add(2);//言語ボタン
                mAllCommonWidgetList.add(3);//音量調整
                mAllCommonWidgetList.add(4);//システム設定
                mAllCommonWidgetList.add(12);
                mAllCommonWidgetList.add(5);//フロントカメラON/OFF
                mAllCommonWidgetList.add(6);//リヤカメラON/OFF(BBM)
                mAllCommonWidgetList.add(7);//リヤカメラ駐車線表示切替(BBM)
                mAllCommonWidgetList.add(8);//リヤカメラガイド線表示切替(BBM)
                mAllCommonWidgetList.add(10);//リヤカメラ障害物ガイド設定(BBM)
                break;
            case "KB045BR":
            case "KB045CS":
                mAllCommonWidgetList.add(1);//クローズ
                mAllCommonWidgetList.add(3);//音量調整
                mAllCommonWidgetList.add(4);//システム設定
                mAllCommonWidgetList.add(12);
                mAllCommonWidgetList.add(5);//フロントカメラON/OFF
                break;
            case "KB045GS":
                mAllCommonWidgetList.add(1);//クローズ
                mAllCommonWidgetList.add(3);//音量調整
                mAllCommonWidgetList.add(4);//システム設定
                mAllCommonWidgetList.add(12);
                mAllCommonWidgetList.add(5);//フロントカメラON/OFF
                mAllCommonWidgetList.add(6);//リヤカメラON/OFF(BBM)
                mAllCommonWidgetList.add(7);//リヤカメラ駐車線表示切替(BBM)
                mAllCommonWidgetList.add(8);//リヤカメラガイド線表示切替(BBM)
                mAllCommonWidgetList.add(10);//リヤカメラ障害物ガイド設定(BBM)
                mAllCommonWidgetList.add(11);//リヤカメラ補完アップ(BBM)
                break;
            case "KB045JP":
                mAllCommonWidgetList.add(1);//クローズ
                mAllCommonWidgetList.add(3);//音量調整
                mAllCommonWidgetList.add(4);//システム設定
                mAllCommonWidgetList.add(12);
                break;
            case "KB045UC":
            case "KB045DUC":
                mAllCommonWidgetList.add(1);//クローズ
                mAllCommonWidgetList.add(3);//音量調整
                mAllCommonWidgetList.add(4);//システム設定
                mAllCommonWidgetList.add(12);
                mAllCommonWidgetList.add(5);//フロントカメラON/OFF
                mAllCommonWidgetList.add(6);//リヤカメラON/OFF(BBM)
                mAllCommonWidgetList.add(7);//リヤカメラ駐車線表示切替(BBM)
                mAllCommonWidgetList.add(8);//リヤカメラガイド線表示切替(BBM)
                mAllCommonWidgetList.add(10);//リヤカメラ障害物ガイド設定(BBM)
                mAllCommonWidgetList.add(11);//リヤカメラ補完アップ(BBM)
                mAllCommonWidgetList.add(13);//アフタービューワンタッチ
                mAllCommonWidgetList.add(14);//リスタビューワンタッチ
                mAllCommonWidgetList.add(15);//クラキンビューワンタッチ
                break;
            case "KM830BR":
            case "KM831CS":
            case "KM831GS":
            case "KM836BR":
            case "KM837CS":
            case "KM837GS":
            case "KM950BR":
            case "KM951GS":
                mAllCommonWidgetList.add(1);//クローズ
                mAllCommonWidgetList.add(2);//言語ボタン
                mAllCommonWidgetList.add(3);//音量調整
                mAllCommonWidgetList.add(4);//システム設定
                mAllCommonWidgetList.add(12);
                mAllCommonWidgetList.add(5);//フロントカメラON/OFF
                break;
            case "KM830UC":
            case "KM836UC":
            case "KM837UC":
            case "KM950UC":
            case "KM955UC":
            case "KM975UC":
                mAllCommonWidgetList.add(1);
                mAllCommonWidgetList.add(2);
                mAllCommonWidgetList.add(3);
                mAllCommonWidgetList.add(4);
                mAllCommonWidgetList.add(12);
                mAllCommonWidgetList.add(5);
                mAllCommonWidgetList.add(6);
                mAllCommonWidgetList.add(7);
                mAllCommonWidgetList.add(8);
                mAllCommonWidgetList.add(10);
                mAllCommonWidgetList.add(11);
                mAllCommonWidgetList.add(13);
                mAllCommonWidgetList.add(14);
                mAllCommonWidgetList.add(15);
                break;
            case "KM837JP":
                //1～4を順に追加
                for (int ii = 1; ii < 5; ii++) {
                    mAllCommonWidgetList.add(ii);
                }
                break;
            case "KM951JP":
                mAllCommonWidgetList.add(1);
                mAllCommonWidgetList.add(2);
                mAllCommonWidgetList.add(3);
                mAllCommonWidgetList.add(4);
                mAllCommonWidgetList.add(12);
                break;
            case "KB045EW5":
                mAllCommonWidgetList.add(1);//クローズ
                mAllCommonWidgetList.add(3);//音量調整
                mAllCommonWidgetList.add(4);//システム設定
                mAllCommonWidgetList.add(12);
                mAllCommonWidgetList.add(5);//フロントカメラON/OFF
                mAllCommonWidgetList.add(6);//リヤカメラON/OFF(BBM)
                mAllCommonWidgetList.add(7);//リヤカメラ駐車線表示切替(BBM)
                mAllCommonWidgetList.add(8);//リヤカメラガイド線表示切替(BBM)
                mAllCommonWidgetList.add(10);//リヤカメラ障害物ガイド設定(BBM)
                break;
            default:
                mAllCommonWidgetList.add(1);
                mAllCommonWidgetList.add(2);
                mAllCommonWidgetList.add(3);
                mAllCommonWidgetList.add(4);
                mAllCommonWidgetList.add(12);
                mAllCommonWidgetList.add(5);
                mAllCommonWidgetList.add(6);
                mAllCommonWidgetList.add(7);
                mAllCommonWidgetList.add(8);
                mAllCommonWidgetList.add(10);
                mAllCommonWidgetList.add(11);
                mAllCommonWidgetList.add(13);
                mAllCommonWidgetList.add(14);
                mAllCommonWidgetList.add(15);
                break;
        }

        LogUtil.DLog(TAG, "makeAllWidgetList: " + mAllCommonWidgetList.size());
    }


    /**
     * 各ビューを定義します
     */
    @Override
    public void initView() {
        super.initView();

        //ナビゲーションバーを消す
        navibatrionBar.setVisibility(View.GONE);
    }



    /**
     * ボトムバーの設定
     */
    private void setBottomBar() {
        int height = mBarBottom.getMeasuredHeight();
        RelativeLayout.LayoutParams cloceBtnParam = (RelativeLayout.LayoutParams)mWidgetCloseBtn.getLayoutParams();
        cloceBtnParam.height = height;
        mWidgetCloseBtn.setLayoutParams(cloceBtnParam);

        mWidgetCloseBtn.getBackground().setAlpha(200);//透明度
    }

}
