/*
 * Home screen that shows three HU slots in a ViewPager. Each page is backed by a HuInfoModel
 * loaded from HuDBHelper, and selecting a page makes that model the current HU in BaseApplication.
 * Connections are requested by starting SppJsonMsgManagerService with an action. Results come back
 * through the register-result and tethering broadcasts and through the BTSpp listener callbacks,
 * which all end by redrawing the connection text. Firmware update counts are fetched by binding
 * FirmwareCheckService and reading its Messenger reply. loadSlots must run before selectSlot,
 * because selectSlot reads mSlots.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.informationhelp.InformationHelp_00Activity;
import jp.selvedex.mbg.avh.caravassist.Adapter.HomeRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.Adapter.HomeViewPagerAdapter;
import jp.selvedex.mbg.avh.caravassist.BT.BTSpp;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeClickListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HomeCustomDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.HuModelSelectedDialog;
import jp.selvedex.mbg.avh.caravassist.Fragment.HuTargetSelectDialog;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Model.HomeSettingModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Service.FirmwareCheckService;
import jp.selvedex.mbg.avh.caravassist.Service.SppJsonMsgManagerService;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.View.AppTetheringSettingDialog;

/**
 * Top画面
 * 登録したHU（最大3台）の切替、HUとの接続（BT SPP）、各設定画面への入口
 */
public class HomeActivity extends BaseActivity implements HomeClickListener, BTSpp.Listener {
    private static final String TAG = "HomeActivity";

    // HUの自動接続中（登録結果ダイアログを表示しない）
    public static boolean isAutoConnect;
    // 接続中ダイアログでユーザーがキャンセルした
    public static boolean isUserCancel;

    private static final int HU_SLOT_COUNT = 3;
    private static final int REQUEST_CODE_REGISTER_TYPE = 1;
    // RegisterTypeSelectedActivityの結果：車内で登録（BT SPP）
    private static final int RESULT_REGISTER_IN_CAR = 1;

    // SppJsonMsgManagerServiceのアクション
    private static final String ACTION_CONNECT_SOCKET = "CONNECT_SOCKET";
    private static final String ACTION_TETHERING_ON = "APP_TETHERING_ON";
    private static final String ACTION_TETHERING_OFF = "APP_TETHERING_OFF";
    private static final String ACTION_TETHERING_SET_CONNECT_FALSE = "APP_TETHERING_SET_CONNECT_FALSE";

    // テザリング状態（DataPipe: 1 接続済み, 2 準備完了, 3 未接続）
    private static final String EXTRA_TETHERING_STATUS = "TETHERING_STATUS";
    private static final int TETHERING_STATUS_CONNECTED = 1;
    private static final int TETHERING_STATUS_READY = 2;

    // 型番の一覧（表示名から型番を求める）
    private static final String[] MODEL_NUMBERS = {"KM836", "KM837", "KM830", "KM831", "KM950", "KM951", "KM955", "KM975", "KB045"};

    // 設定リストの項目位置（ファームウェアは3番目: HomeRecyclerAdapterのバッジ）
    private static final int ITEM_BROWSER = 0;
    private static final int ITEM_SPORTS = 1;
    private static final int ITEM_NOTIFICATION = 2;
    private static final int ITEM_FIRMWARE = 3;
    private static final int ITEM_TRANSFER_OF_SETTINGS = 4;
    private static final int ITEM_HU_HELP = 5;
    private static final int ITEM_DELETE = 6;

    private ViewPager mViewPager;
    private TextView mTvConnectState;
    private Button mBtnRegister;
    private RecyclerView mRecyclerHome;
    private HomeRecyclerAdapter mSettingAdapter;
    private List<HomeSettingModel> mSettingList = new ArrayList<>();
    private List<ConstraintLayout> mPageList = new ArrayList<>();

    // HUスロット（表示順序ID 1..3）、未登録のスロットも空のHuInfoModelを持つ
    private HuInfoModel[] mSlots = new HuInfoModel[HU_SLOT_COUNT];
    // スロットごとのファームウェア更新数
    private int[] mUpdateNumbers = new int[HU_SLOT_COUNT];
    /**
     * Last value from the tethering broadcast. It is 0 when the extra is missing or after a
     * disconnect.
     */
    private int mTetheringStatus;

    /**
     * Non-null only while the in-car registration wait is showing. startAutoConnect refuses to run
     * while it is set.
     */
    private SingleProgressDialog mConnectingDialog;
    private AppTetheringSettingDialog mTetheringSettingDialog;
    /**
     * Takes bindService's return value, so a failed bind leaves it false and the next bind call
     * tries again.
     */
    private boolean mIsFirmwareServiceBound;

    // HU登録・接続結果
    private BroadcastReceiver mRegisterResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.DLog(TAG, "register result: " + BaseApplication.getSequenceStatus());
            dismissConnectingDialog();
            if (BaseApplication.getSequenceStatus() == BaseApplication.SequenceStatus.SEQUENCE_STATUS_LOGIN_SUCCESS) {
                SPHelper.getInstance().huConnectStatus(BaseApplication.getHu().getDisplayOrderId(), 1);
            }
            // The registration may have written a new HU row, so the slots are reread from the DB.
            reloadSlots();
        }
    };

    // テザリング状態
    private BroadcastReceiver mTetheringReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 0 is used when the extra is absent, which matches neither CONNECTED nor READY.
            mTetheringStatus = intent.getIntExtra(EXTRA_TETHERING_STATUS, 0);
            LogUtil.DLog(TAG, "tethering status: " + mTetheringStatus);
            refreshConnectState();
            // Offers the tethering dialog only on READY (2), and only until the user has confirmed
            // it once.
            if (mTetheringStatus == TETHERING_STATUS_READY && !SPHelper.getInstance().isNotShowAppTetheringSettingDialog()) {
                showAppTetheringSettingDialog();
            }
        }
    };

    // FirmwareCheckServiceからの返信（HUごとのファームウェア更新数）
    private final Messenger mFirmwareReplyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != FirmwareCheckService.MSG_FROM_SERVICE) {
                return;
            }
            ArrayList<Integer> numberList = msg.getData().getIntegerArrayList("huUpdateNumberList");
            LogUtil.DLog(TAG, "firmware check: toUpdate = " + msg.getData().getInt("toUpdate"));
            // リストはDBのHU順
            List<HuInfoModel> huList = HuDBHelper.getInstance().getAllHuList();
            // Pairs the two lists by index and stops at the shorter one. For example, with DB
            // display order ids [2,1] and numbers [3,0], slot 2's count becomes 3 and slot 1's
            // becomes 0. Ids outside 1..3 are skipped.
            for (int i = 0; numberList != null && i < numberList.size() && i < huList.size(); i++) {
                int displayOrderId = huList.get(i).getDisplayOrderId();
                if (displayOrderId >= 1 && displayOrderId <= HU_SLOT_COUNT) {
                    mUpdateNumbers[displayOrderId - 1] = numberList.get(i);
                }
            }
            // Unbinds after the single reply, so the next bindFirmwareCheckService call binds
            // again and sends a fresh request.
            unbindFirmwareCheckService();
            refreshHomeView();
        }
    });

    private ServiceConnection mFirmwareServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Asks for a check for the current HU's id, and sets replyTo so the service can answer
            // through mFirmwareReplyMessenger.
            Message msg = Message.obtain(null, FirmwareCheckService.MSG_FROM_CLIENT);
            Bundle bundle = new Bundle();
            bundle.putString("huid", BaseApplication.getHu().getHu_id());
            msg.setData(bundle);
            msg.replyTo = mFirmwareReplyMessenger;
            try {
                new Messenger(service).send(msg);
            } catch (RemoteException e) {
                // If sending fails, the service stays bound and no reply will come to trigger the
                // unbind.
                LogUtil.ELog(TAG, "firmware check request failed", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the flag so a later bindFirmwareCheckService call binds again.
            mIsFirmwareServiceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);
        BTSpp.getInstance().setListener(this);
        registerAutoConnectResultReceiver();
        ContextCompat.registerReceiver(this, mRegisterResultReceiver,
                new IntentFilter(BROADCAST_REGISTER_RESULT), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mTetheringReceiver,
                new IntentFilter(BROADCAST_TETHERING_STATUS_CHANGE), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Only on first creation, so a recreated activity does not save the same home-registration
        // extras a second time.
        if (savedInstanceState == null) {
            saveRegisteredAtHome(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras.
        setIntent(intent);
        saveRegisteredAtHome(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the slots on every return, because other screens may have changed or deleted HU
        // rows.
        reloadSlots();
        startAutoConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the three receivers registered in onCreate, one of them through
        // registerAutoConnectResultReceiver.
        unregisterReceiver(mAutoConnectResultReceiver);
        unregisterReceiver(mRegisterResultReceiver);
        unregisterReceiver(mTetheringReceiver);
        unbindFirmwareCheckService();
        dismissConnectingDialog();
    }

    @Override
    public void initView() {
        super.initView();
        titleTV.setText(getText(R.string.app_name));
        backBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(getText(R.string.menu));
        // デバッグビルドのみテストメニューを表示
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            mBtnDebugRight.setVisibility(View.VISIBLE);
            mBtnDebugRight.setOnClickListener(this);
        }

        mTvConnectState = findViewById(R.id.tv_hu_connect_state);
        mBtnRegister = findViewById(R.id.btn_home_register);
        mBtnRegister.setOnClickListener(this);

        // The order of this list must match the ITEM_* constants. onHomeClick switches on the
        // position, and refreshHomeView replaces the entry at ITEM_FIRMWARE.
        mSettingList.add(new HomeSettingModel(R.drawable.top_browser, getString(R.string.browser_title_text), 0));
        mSettingList.add(new HomeSettingModel(R.drawable.top_sports, getString(R.string.favorite_sports_team_settings), 0));
        mSettingList.add(new HomeSettingModel(R.drawable.top_notification, getString(R.string.notify_setting), 0));
        mSettingList.add(new HomeSettingModel(R.string.firmware_update_menu, getString(R.string.firmware_update_menu), 0));
        mSettingList.add(new HomeSettingModel(R.string.home_transfer_of_settings, getString(R.string.home_transfer_of_settings), 0));
        mSettingList.add(new HomeSettingModel(R.string.home_vehicle_mounted_machine_help, getString(R.string.home_vehicle_mounted_machine_help), 0));
        mSettingList.add(new HomeSettingModel(R.string.del, getString(R.string.del), 0));
        mSettingAdapter = new HomeRecyclerAdapter(mSettingList, this);
        mRecyclerHome = findViewById(R.id.recycler_home);
        mRecyclerHome.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerHome.setAdapter(mSettingAdapter);

        mViewPager = findViewById(R.id.vp_home_hu);
        for (int i = 0; i < HU_SLOT_COUNT; i++) {
            ConstraintLayout page = (ConstraintLayout) getLayoutInflater().inflate(R.layout.fragment_home_hu, mViewPager, false);
            // 車内で未登録のスロットをタップ：登録方法の選択ダイアログ
            page.setOnClickListener(view -> {
                // Tests the current HU held in BaseApplication, not the tapped page's own slot. A
                // null hu_id means nothing is registered there.
                if (BaseApplication.getHu().getHu_id() == null) {
                    showRegisterTypeSelectedDialog();
                }
            });
            mPageList.add(page);
        }
        mViewPager.setAdapter(new HomeViewPagerAdapter(mPageList));
        // A limit of 2 on each side keeps all three pages attached.
        mViewPager.setOffscreenPageLimit(HU_SLOT_COUNT - 1);
        int pageIndex = SPHelper.getInstance().getHomePageIndex();
        // The stored index is 1-based. Anything outside 1..3, for example 0, falls back to the
        // first slot.
        if (pageIndex < 1 || pageIndex > HU_SLOT_COUNT) {
            pageIndex = 1;
        }
        mViewPager.setCurrentItem(pageIndex - 1, false);
        // Fills mSlots first, because selectSlot reads mSlots[index], which holds nulls until
        // loadSlots runs.
        loadSlots();
        selectSlot(pageIndex - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // HUとの接続は選択中のスロットのもの：別のスロットに切り替えたら切断する
                if (BTSpp.getInstance().getState() == BTSpp.STATE_CONNECTED) {
                    BTSpp.getInstance().stop();
                    SPHelper.getInstance().huConnectStatus(0, 0);
                }
                selectSlot(position);
                // Waits for the newly selected HU if it is registered.
                startAutoConnect();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rightBtn) {
            startActivity(new Intent(this, InformationActivity.class));
        } else if (v.getId() == R.id.btn_home_register) {
            startActivityForResult(new Intent(this, RegisterTypeSelectedActivity.class), REQUEST_CODE_REGISTER_TYPE);
        } else if (v.getId() == R.id.debug_right) {
            // Turns on debug mode in BaseApplication before opening the test menu.
            BaseApplication.setmIsInDebugMode(true);
            startActivity(new Intent(this, TestMenuActivity.class));
        }
    }

    @Override
    public void onHomeClick(int itemType, int position) {
        Intent intent;
        // Positions follow ITEM_*. The transfer and delete items open a dialog and return without
        // starting an activity, and any other position does nothing.
        switch (position) {
            case ITEM_BROWSER:
                intent = new Intent(this, FavWebsiteListActivity.class);
                break;
            case ITEM_SPORTS:
                intent = new Intent(this, FavTeamActivity.class);
                break;
            case ITEM_NOTIFICATION:
                intent = new Intent(this, NotificationActivity.class);
                break;
            case ITEM_FIRMWARE:
                intent = new Intent(this, FirmwareActivity.class);
                break;
            case ITEM_TRANSFER_OF_SETTINGS:
                showTransferOfSettingsDialog();
                return;
            case ITEM_HU_HELP:
                intent = new Intent(this, InformationHelp_00Activity.class);
                intent.putExtra("isTopMenu", 1);
                break;
            case ITEM_DELETE:
                showDeleteHuDialog();
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the "register in car" result (1) from the register-type screen starts the SPP wait.
        // Other results are ignored.
        if (requestCode == REQUEST_CODE_REGISTER_TYPE && resultCode == RESULT_REGISTER_IN_CAR) {
            startRegisterInCar();
        }
    }

    /**
     * ファームウェア更新の確認（ComActivityLifecycleCallbacksから、起動時とバックグラウンドから12時間以上経って戻った時）
     */
    public void bindFirmwareCheckService() {
        // Does nothing while already bound, so repeated calls send no second request.
        if (!mIsFirmwareServiceBound) {
            mIsFirmwareServiceBound = bindService(new Intent(this, FirmwareCheckService.class),
                    mFirmwareServiceConnection, BIND_AUTO_CREATE);
        }
    }

    private void unbindFirmwareCheckService() {
        // Safe to call when not bound, as onDestroy and the reply handler both do.
        if (mIsFirmwareServiceBound) {
            unbindService(mFirmwareServiceConnection);
            mIsFirmwareServiceBound = false;
        }
    }

    /**
     * 登録方法（車内／自宅）の選択ダイアログ
     */
    public void showRegisterTypeSelectedDialog() {
        String[] items = {getString(R.string.register_in_car), getString(R.string.register_in_home)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.register_hu)
                .setItems(items, (dialog, which) -> {
                    // Item 0 is in-car registration over SPP. Item 1 is home registration, which
                    // goes on to the region dialog.
                    if (which == 0) {
                        startRegisterInCar();
                    } else {
                        showCountrySelectDialog();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * 販売地域の選択ダイアログ
     */
    public void showCountrySelectDialog() {
        new HuTargetSelectDialog().show(getSupportFragmentManager(), TAG);
    }

    /**
     * 機種の選択ダイアログ
     * @param models 地域の機種一覧（"表示名/仕向け"のカンマ区切り）
     * @param target 地域名
     */
    public void showModelsSelectDialog(String models, String target) {
        HuModelSelectedDialog dialog = new HuModelSelectedDialog();
        dialog.setString(models, target);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 自宅で登録したHU（仕向けと機種のみ）を選択中のスロットに保存する
     * @param target 仕向け（UC, CS, GS, BR, JP, EW5）
     * @param model 表示名（例 "DMH-SZ700"）
     */
    public void saveHuToDb(String target, String model) {
        HuInfoModel hu = new HuInfoModel();
        hu.setDestination(target);
        // Sets each known model number on one scratch model and compares the display name it
        // produces. The first match saves the destination, the model number and the current slot's
        // displayOrderId through preLogin.
        for (String modelNumber : MODEL_NUMBERS) {
            hu.setModelNumber(modelNumber);
            if (model.equals(hu.getDisplayModelNumber())) {
                HuDBHelper.getInstance().preLogin(target, modelNumber, BaseApplication.getHu().getDisplayOrderId());
                reloadSlots();
                return;
            }
        }
        // A display name that matches no model number is only logged, and the slot stays
        // unchanged.
        LogUtil.ELog(TAG, "saveHuToDb: unknown model " + model + "/" + target);
    }

    private void saveRegisteredAtHome(Intent intent) {
        String target = intent.getStringExtra("target");
        String model = intent.getStringExtra("model");
        // Both extras are needed. An intent without them, such as a normal launch, saves nothing.
        if (target == null || model == null) {
            return;
        }
        saveHuToDb(target, model);
        // 登録画面を閉じる
        Intent stopIntent = new Intent(HuTargetSelectActivity.ACTION_STOP_REGISTER_ACTIVITIES);
        // setPackage limits the broadcast to this app.
        stopIntent.setPackage(getPackageName());
        sendBroadcast(stopIntent);
    }

    /**
     * 車内での登録：HUからのBT SPP接続を待ち受ける
     */
    private void startRegisterInCar() {
        // Without a usable adapter, only an alert is shown and no service action is sent.
        if (!isBluetoothUsable()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.bluetooth_unavailable)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }
        // Drops any current HU connection before waiting for a new one.
        if (BTSpp.getInstance().getState() == BTSpp.STATE_CONNECTED) {
            BTSpp.getInstance().stop();
        }
        // Clears the auto-connect flag so this attempt counts as a user-started registration.
        isUserCancel = false;
        isAutoConnect = false;
        // Passes R.id.vp_home_hu as the transfer method. startAutoConnect passes
        // R.id.tv_hu_connect_state instead, so the two paths can be told apart.
        BaseApplication.setDataTransferMethod(R.id.vp_home_hu);
        // Setting mConnectingDialog also keeps startAutoConnect from running until
        // dismissConnectingDialog clears it.
        mConnectingDialog = new SingleProgressDialog();
        mConnectingDialog.setMessage(getString(R.string.hu_connecting));
        mConnectingDialog.setCancelBtn(true);
        mConnectingDialog.show(getSupportFragmentManager(), TAG);
        startSppService(ACTION_CONNECT_SOCKET);
    }

    /**
     * 選択中のスロットに登録済みのHUがあれば、その再接続を待ち受ける
     */
    private void startAutoConnect() {
        // Skips the wait when the slot has no registered HU, when a registration wait is in
        // progress, or when Bluetooth cannot be used.
        if (BaseApplication.getHu().getHu_id() == null || mConnectingDialog != null || !isBluetoothUsable()) {
            return;
        }
        isAutoConnect = true;
        BaseApplication.setDataTransferMethod(R.id.tv_hu_connect_state);
        // Starts the service only from STATE_NONE, so an existing connection or wait is not
        // started twice.
        if (BTSpp.getInstance().getState() == BTSpp.STATE_NONE) {
            startSppService(ACTION_CONNECT_SOCKET);
        }
    }

    private boolean isBluetoothUsable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // From Android 12 (S) on, the runtime BLUETOOTH_CONNECT permission is also required.
        // Before that, a present and enabled adapter is enough.
        return adapter != null && adapter.isEnabled()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
    }

    private void startSppService(String action) {
        Intent intent = new Intent(this, SppJsonMsgManagerService.class);
        intent.setAction(action);
        startService(intent);
    }

    private void dismissConnectingDialog() {
        if (mConnectingDialog != null) {
            // Uses dismissAllowingStateLoss because this also runs from receivers and BT
            // callbacks, which can fire after state is saved. Clearing the field then lets
            // auto-connect run again.
            mConnectingDialog.dismissAllowingStateLoss();
            mConnectingDialog = null;
        }
    }

    private void reloadSlots() {
        loadSlots();
        // Keeps the user on the current page while the slot models are rebuilt.
        selectSlot(mViewPager.getCurrentItem());
    }

    private void loadSlots() {
        for (int i = 0; i < HU_SLOT_COUNT; i++) {
            // Every slot gets an empty model carrying its id 1..3, so mSlots never holds null and
            // refreshHomeView can index by displayOrderId.
            mSlots[i] = new HuInfoModel();
            mSlots[i].setDisplayOrderId(i + 1);
        }
        // DB rows with ids outside 1..3 are ignored. If two rows share an id, the later one wins.
        for (HuInfoModel hu : HuDBHelper.getInstance().getAllHuList()) {
            if (hu.getDisplayOrderId() >= 1 && hu.getDisplayOrderId() <= HU_SLOT_COUNT) {
                mSlots[hu.getDisplayOrderId() - 1] = hu;
            }
        }
        for (int i = 0; i < HU_SLOT_COUNT; i++) {
            TextView textView = mPageList.get(i).findViewById(R.id.tv_home_hu);
            // A slot with no model number shows the empty-slot text. Otherwise it shows the
            // display name, or the raw model number when there is no display name.
            if (mSlots[i].getModelNumber() == null) {
                textView.setText(getString(R.string.home_slot_no_hu, i + 1));
            } else {
                String name = mSlots[i].getDisplayModelNumber();
                textView.setText(getString(R.string.home_slot_hu, i + 1, name != null ? name : mSlots[i].getModelNumber()));
            }
        }
    }

    private void selectSlot(int index) {
        HuInfoModel hu = mSlots[index];
        BaseApplication.setHu(hu);
        // An unregistered slot sets an empty HU id instead of null.
        BaseApplication.setHuId(hu.getHu_id() == null ? "" : hu.getHu_id());
        // Stores the 1-based index that onCreate reads back.
        SPHelper.getInstance().setHomePageIndex(index + 1);
        refreshHomeView();
    }

    private void refreshHomeView() {
        HuInfoModel hu = BaseApplication.getHu();
        boolean isRegistered = hu.getHu_id() != null;
        // The register button appears only when the slot has no hu_id. The settings list stays
        // hidden until a model number exists, whether it was saved at home or in the car.
        mBtnRegister.setVisibility(isRegistered ? View.GONE : View.VISIBLE);
        mRecyclerHome.setVisibility(hu.getModelNumber() == null ? View.INVISIBLE : View.VISIBLE);
        // Replaces the firmware entry with a new model carrying this slot's update count.
        // displayOrderId is always 1..3 here, because it comes from loadSlots.
        mSettingList.set(ITEM_FIRMWARE, new HomeSettingModel(R.string.firmware_update_menu,
                getString(R.string.firmware_update_menu), mUpdateNumbers[hu.getDisplayOrderId() - 1]));
        mSettingAdapter.setActivity(isRegistered);
        mSettingAdapter.setFirmwareItemActivity(hu.getFirmwareVersion() != null);
        mSettingAdapter.notifyDataSetChanged();
        refreshConnectState();
    }

    private void refreshConnectState() {
        HuInfoModel hu = BaseApplication.getHu();
        // Shows three states. "Connected" requires both a BTSpp connection and a stored status of
        // 1 for this slot, and a tethering status of 1 upgrades it to the tethering text.
        if (hu.getHu_id() == null) {
            mTvConnectState.setText(R.string.hu_connect_state_no_hu);
        } else if (BTSpp.getInstance().getState() == BTSpp.STATE_CONNECTED
                && SPHelper.getInstance().getHuConnectStatus(hu.getDisplayOrderId()) == 1) {
            mTvConnectState.setText(mTetheringStatus == TETHERING_STATUS_CONNECTED
                    ? R.string.hu_connect_state_tethering : R.string.hu_connect_state_connected);
        } else {
            mTvConnectState.setText(R.string.hu_connect_state_not_connected);
        }
    }

    /**
     * HUへ送る設定：ホーム画面のカスタマイズ、背景画像
     */
    private void showTransferOfSettingsDialog() {
        String[] items = {getString(R.string.homescreen), getString(R.string.bgp_custom)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.home_transfer_of_settings)
                .setItems(items, (dialog, which) -> startActivity(new Intent(this,
                        which == 0 ? NewHomeCustomActivity.class : BackgroundSettingActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showDeleteHuDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.del_hu_confirm)
                .setPositiveButton(R.string.ok, (dialog, which) -> deleteCurrentHu())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deleteCurrentHu() {
        HuInfoModel hu = BaseApplication.getHu();
        LogUtil.DLog(TAG, "delete HU: " + hu.getDisplayOrderId());
        // Stops any connection and clears the stored status before removing data, so no connected
        // state points at a deleted HU.
        if (BTSpp.getInstance().getState() == BTSpp.STATE_CONNECTED) {
            BTSpp.getInstance().stop();
        }
        SPHelper.getInstance().huConnectStatus(0, 0);
        // The firmware notification block list is keyed by hu_id, so only a registered HU has an
        // entry to delete.
        if (hu.getHu_id() != null) {
            SPHelper.getInstance().delHuFirmwareNotifyBlockList(hu.getHu_id());
        }
        HuDBHelper.getInstance().delHUDBContent(hu.getDisplayOrderId());
        // Home customization items are keyed by the slot id as a string.
        HomeCustomDBHelper.getInstance().delAllHuItem(String.valueOf(hu.getDisplayOrderId()));
        // Zeroes the badge count so the emptied slot shows no pending updates.
        mUpdateNumbers[hu.getDisplayOrderId() - 1] = 0;
        reloadSlots();
    }

    /**
     * テザリング（インターネット共有）の設定：一度だけ確認する
     */
    private void showAppTetheringSettingDialog() {
        // Only one tethering dialog can be open at a time.
        if (mTetheringSettingDialog != null && mTetheringSettingDialog.isShowing()) {
            return;
        }
        mTetheringSettingDialog = new AppTetheringSettingDialog(this);
        mTetheringSettingDialog.setOnOkClickListener(isChecked -> {
            // Confirming with either choice stops the dialog from being offered again, and then
            // sends ON or OFF to the service.
            SPHelper.getInstance().notShowAppTetheringSettingDialog(true);
            startSppService(isChecked ? ACTION_TETHERING_ON : ACTION_TETHERING_OFF);
        });
        mTetheringSettingDialog.show();
    }

    private void onHuDisconnected() {
        LogUtil.DLog(TAG, "HU disconnected, isUserCancel = " + isUserCancel);
        SPHelper.getInstance().huConnectStatus(0, 0);
        // Resets the status so the text cannot read tethering after a reconnect, until a new
        // broadcast arrives.
        mTetheringStatus = 0;
        dismissConnectingDialog();
        // 読み込みエラーによる切断ではDataPipeが切断を知らない
        startSppService(ACTION_TETHERING_SET_CONNECT_FALSE);
        // The connecting dialog is closed by this point, so startAutoConnect is no longer blocked.
        refreshConnectState();
    }

    @Override
    public void onDeviceConnect(BluetoothDevice device) {
        // Only logs. The connected text comes from the register-result broadcast.
        LogUtil.DLog(TAG, "onDeviceConnect");
    }

    @Override
    public void onDeviceDisconnect() {
        // Disconnect, timeout and error all share onHuDisconnected, run through runOnUiThread
        // because it touches views and dialogs.
        runOnUiThread(this::onHuDisconnected);
    }

    @Override
    public void onTimeout() {
        runOnUiThread(this::onHuDisconnected);
    }

    @Override
    public void onError() {
        runOnUiThread(this::onHuDisconnected);
    }
}
