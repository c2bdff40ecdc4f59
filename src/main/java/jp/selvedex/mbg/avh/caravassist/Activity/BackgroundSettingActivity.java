/*
 * Lists the two background slots for the current head unit display, Home at position 0 and AV at
 * position 1, and starts the flows that change them. onResume rebuilds the rows from HuDBHelper
 * each time, using a placeholder that holds only the type when the database has no entry. The row
 * buttons set the model field and then open the album picker after a read-image permission check,
 * DefaultBGPListActivity, or BGPSettingActivity on the saved custom file. A picked image comes
 * back through onActivityResult and is forwarded to BGPSettingActivity. onDestroy empties and
 * removes the TmpPicture directory.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.SingleItemAdapter;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.BgpInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SDStorageUtil;

public class BackgroundSettingActivity extends BaseActivity implements SingleItemAdapter.OnBGPItemBtnClickListener {
    private static final String TAG = BackgroundSettingActivity.class.getSimpleName();
    /**
     * Rebuilt on every onResume. Index 0 is always Home and index 1 is AV, which matches the
     * position tests in the click callbacks.
     */
    private List<BgpInfoModel> data = new ArrayList<>();
    /**
     * Slot chosen by the last button press. It is saved across recreation because the album result
     * arrives later and still needs it.
     */
    private BgpInfoModel model = null;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.DLog(TAG,"isWvga ==" + BaseApplication.getHu().isWvga());
        setContentView(R.layout.activity_backgroundsetting);
        super.onCreate(savedInstanceState);
        // Restoring model matters when the activity is recreated while the picker is open, because
        // onActivityResult calls model.setPath and would fail on a null model.
        if (savedInstanceState != null) {
            model = (BgpInfoModel) savedInstanceState.getSerializable("bgpModel");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("bgpModel", model);
    }

    @Override
    public void initView() {
        super.initView();
        titleTV.setText(getString(R.string.bgp_custom));
    }

    @Override
    protected void onResume() {
        data.clear();
        // Each query runs twice, once to test and once to add. A null result means no background
        // is saved for this display order id.
        if (HuDBHelper.getInstance().getHomeBgpInfo(String.valueOf(BaseApplication.getHu().getDisplayOrderId())) != null) {
            data.add(HuDBHelper.getInstance().getHomeBgpInfo(String.valueOf(BaseApplication.getHu().getDisplayOrderId())));
        } else {
            BgpInfoModel bgpInfoModel = new BgpInfoModel();
            bgpInfoModel.setType(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType());
            data.add(bgpInfoModel);
        }
        if (HuDBHelper.getInstance().getAvBgpInfo(String.valueOf(BaseApplication.getHu().getDisplayOrderId())) != null) {
            data.add(HuDBHelper.getInstance().getAvBgpInfo(String.valueOf(BaseApplication.getHu().getDisplayOrderId())));
        } else {
            BgpInfoModel bgpInfoModel = new BgpInfoModel();
            bgpInfoModel.setType(BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType());
            data.add(bgpInfoModel);
        }
        // A fresh adapter is built on each resume, so the rows match the database every time the
        // screen returns.
        SingleItemAdapter singleItemAdapter = new SingleItemAdapter(BackgroundSettingActivity.this,
                R.layout.list_bgp_item,
                data
                , this);
        mListView = (ListView) findViewById(R.id.backgroundSettingListView);
        mListView.setAdapter(singleItemAdapter);
        mListView.setDivider(getResources().getDrawable(R.drawable.custom_bgp_divider));
        super.onResume();
        backBtn.setText(getString(R.string.Top));
    }

    @Override
    public void libraryBtnClick(int position) {
        // Position 0 maps to Home, and any other position maps to AV.
        model = new BgpInfoModel();
        if (position == 0) {
            model.setType(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType());
            LogUtil.DLog(TAG,"BGP -- Home  open Albums");
        } else {
            model.setType(BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType());
            LogUtil.DLog(TAG,"BGP -- AV  open Albums");
        }
        //6.0バージョン以後、permission確認を行う（写真の読み取りのみ：10以降WRITE_EXTERNAL_STORAGEは付与されない、13以降はREAD_MEDIA_IMAGES）
        String readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        int permissionCheck = ContextCompat.checkSelfPermission(this, readPermission);
        PackageManager pm = getPackageManager();
        // If permission is already granted the picker opens at once. Otherwise the request uses
        // code 1, and onRequestPermissionsResult opens the picker after a grant.
        if (permissionCheck == pm.PERMISSION_GRANTED) {
            ImageUtil.goAlbums(this);
            return;
        }
        //没有access permission,则请求access permission
        ActivityCompat.requestPermissions(this,
                new String[]{readPermission},
                1);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code is accepted and only the first grant result decides. A denial opens
        // nothing and leaves model set.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImageUtil.goAlbums(this);
        }
    }

    @Override
    public void defaultPicBtnClick(int position) {
        // This model carries only the type, and it is handed to DefaultBGPListActivity as the
        // "bgpModel" extra.
        model = new BgpInfoModel();
        if (position == 0) {
            model.setType(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType());
        } else {
            model.setType(BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType());
        }
        Intent intent = new Intent(BackgroundSettingActivity.this, DefaultBGPListActivity.class);
        intent.putExtra("bgpModel", model);
        startActivity(intent);
    }

    @Override
    public void previewBtnClick(int position) {
        model = new BgpInfoModel();
        if (position == 0){
            model.setType(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType());
            // Preview reopens the file saved by BGPSettingActivity's apply. If no such file
            // exists, decoding there returns null and that activity finishes.
            model.setPath(SDStorageUtil.BGP_FILE_PATH + "BaseHomeCustom"+ BaseApplication.getHu().getDisplayOrderId()+".jpg");
        } else {
            model.setType(BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType());
            model.setPath(SDStorageUtil.BGP_FILE_PATH + "BaseAvCustom"+ BaseApplication.getHu().getDisplayOrderId()+".jpg");
        }
        Intent intent = new Intent(BackgroundSettingActivity.this, BGPSettingActivity.class);
        intent.putExtra("bgpModel", model);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data parameter shadows the list field of the same name. With no result intent there
        // is no picture path to read.
        if (data == null) {
            return;
        }
        // 101: result of the album picker
        if (requestCode == 101) {
            if (ImageUtil.getAlbumsPic(data,this) != null) {
                String picPath = ImageUtil.getAlbumsPic(data, this);
                model.setPath(picPath);
                // This full-size decode only confirms that the path is a readable image.
                // BGPSettingActivity decodes the file again itself from model's path.
                Bitmap bitmap = BitmapFactory.decodeFile(picPath);
                if (bitmap != null) {
                    Intent intent = new Intent(BackgroundSettingActivity.this, BGPSettingActivity.class);
                    intent.putExtra("bgpModel", model);
                    startActivity(intent);
                } else {
                    LogUtil.DLog(TAG,"please choose a Picture");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Files are deleted before the directory because File.delete removes only empty
        // directories. listFiles returns null on an I/O error, which is why it is null-checked.
        File file = new File(SDStorageUtil.getImageDirPath("TmpPicture"));
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            }
            file.delete();
        }
        super.onDestroy();
    }
}
