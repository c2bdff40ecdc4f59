/*
 * Runs an in-app browser screen that loads either a typed URL or a search query, lets the user
 * mark the current page as a bookmark, and saves icons for the pages marked in this session before
 * returning to the list screen. onCreate builds the views, then initWebView and createQuest start
 * the first load. Each load starts a timeout timer and progress dialog, and after it finishes the
 * page HTML is pushed back through the java_obj bridge to pick touch-icon URLs. Closing or
 * pressing back sends every session bookmark through saveImage and storeObject, and meshandler
 * counts their "back" messages before backToFavWebsiteListActivity returns result code 11.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectionTask;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpImageDownload;
import jp.selvedex.mbg.avh.caravassist.DB.BookMarkHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Model.UrlInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SDStorageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SizeUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SoftKeyBoardListener;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The four toolbar buttons come back to this class through onClick, while the search box, the
 * favorite bar icon and the floating button each get their own listeners in initView.
 */
public class BrowserFavActivity extends FragmentActivity implements View.OnClickListener {

    private Button searchBtn;
    private ImageView goBackBtn;
    private ImageView goForwardBtn;
    private ImageView reloadBtn;
    private ImageView closeBtn;
    private SearchView searchEt;
    private WebView webView;
    /**
     * Holds the page URL currently shown; it is overwritten on query submit, in onPageStarted and
     * in onPageFinished, and is stored as the base URL of a new bookmark.
     */
    private String  mUrl;
    private ImageView favIcon;
    private FloatingActionButton addBtn;
    private TextView titleTV;

    private static final String TAG = "BrowserFavActivity";
    /**
     * True when the current page is bookmarked; seeded from the "is_collect" extra, recomputed
     * from BookMarkHelper after each page finishes, and flipped by each successful favorite
     * toggle.
     */
    private boolean isCollect;

    /**
     * 30 * 1000 = 30000 ms, the delay after a page starts before the timer posts "Timeout" to
     * meshandler.
     */
    private long TIMEOUT = 30 * 1000;
    private Timer timer;

    private UrlInfoModel resultModel = new UrlInfoModel();
    private UrlInfoModel model;
    /**
     * Collects the URL in onPageFinished and the title in onReceivedTitle; favorite toggles copy
     * both from it and match stored bookmarks against it.
     */
    private UrlInfoModel currentModel;
    /**
     * Favicon delivered by the WebChromeClient for the current page; it is cleared in
     * onPageStarted, so a bookmark added before any icon arrives gets no favicon.
     */
    private Bitmap mBitmap;
    private AlertDialog alertDialog;

    /**
     * Icon URLs gathered for the current page and copied into a new bookmark: the first is host
     * plus a fixed touch-icon path, the second and the android one come from link tags in
     * getSource, the ios one from the page script.
     */
    private String firstDownloadImageUrl;
    private String secondDownloadImageUrl;
    /**
     * The empty-string defaults matter because saveImage compares these values against "" to
     * choose which icon to download.
     */
    private String androidHighDefinitionPictureURL = "";
    private String iosHighDefinitionPictureURL = "";

    /**
     * Drag versus tap: ACTION_DOWN sets isBtTimerTick and starts the 100 ms mBTTimer; if it
     * finishes before release, onFinish sets isMoving, so MOVE events drag the button and
     * ACTION_UP no longer toggles the bookmark.
     */
    private boolean isMoving = false;
    private boolean isBtTimerTick = false;
    private boolean isFlag = false;
    /**
     * Set once the first page finishes and never cleared in this class; the keyboard listener
     * shows the floating button again only after this.
     */
    private boolean webPageFinished;
    /**
     * Both reset in createQuest and on reload; favorite toggles are ignored until at least one of
     * them turns true for the new load.
     */
    private boolean webViewIconReceived;
    private boolean htmlIconReceiveived;
    private String regex = "((http|https)://)?[-a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)";
    /**
     * Button size captured on each ACTION_DOWN and used to rebuild its bounds when ACTION_UP
     * clamps it back onto the screen.
     */
    int removableBallWidth;
    int removableBallHeight;
    private String downloadUrl;
    private String firstComingURL;

    /**
     * A single dialog shared by page loading and icon saving; it is removed when a page finishes,
     * an icon arrives, the timeout fires or the last icon is saved.
     */
    private SingleProgressDialog mProgressDialog;
    /**
     * Bookmarks added during this session. Removal drops entries matching both URL and title, the
     * list is returned as "result", and its size is the number of "back" messages meshandler waits
     * for.
     */
    private ArrayList<UrlInfoModel> collectModelArr = new ArrayList<>();
    /**
     * Set by storeObject; once any icon has been stored, backToFavWebsiteListActivity always sends
     * isShow as false.
     */
    private boolean isExcuteSuccessed;
    /**
     * Set when an add is refused because 16 bookmarks already exist.
     */
    private boolean ifReachMostCollect = false;
    private static final int BtnClickListnerTime = 1000;

    /**
     * Copy of isCollect taken after each favorite toggle, so backToFavWebsiteListActivity sees the
     * state the user last chose.
     */
    private boolean isBtnClick=false;

    /**
     * Each call applies a default Configuration, whose font scale is 1, to the Resources before
     * returning them, so the screen's text ignores the system font-size setting; this includes the
     * drawable and color lookups made while tinting the arrows.
     */
    @Override
    public Resources getResources() {//还原应用内设置的字体缩放比例
        Resources res =super.getResources();
        Configuration config = new Configuration();//设置默认
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }
    /**
     * When the new configuration carries a font scale other than 1, calling getResources applies
     * the default configuration again.
     */
    public void onConfigurationChanged(Configuration newConfig) {//用户改变字体大小时调用这个方法
        super.onConfigurationChanged(newConfig);
        if (newConfig.fontScale!= 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides the floating favorite button while the soft keyboard is up so it does not cover the
     * input, and brings it back on hide only once a page has finished loading.
     */
    SoftKeyBoardListener.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

        @Override
        public void keyBoardShow(int height) {
            addBtn.setVisibility(View.INVISIBLE);
        }

        @Override
        public void keyBoardHide(int height) {

            if(webPageFinished){
                addBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * isCollect must be read before initView, which picks the favorite icons from it, and initView
     * must run before initWebView, which tints the arrow views and writes to the search box.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_browserfav);
        SoftKeyBoardListener.setListener(this, onSoftKeyBoardChangeListener);
        isCollect = getIntent().getBooleanExtra("is_collect",false);

        super.onCreate(savedInstanceState);

        // Requests external storage access, which saveImage uses later when writing icon PNGs into
        // the "Bookmark" image directory.
        checkPermission();

        model = new UrlInfoModel();
        currentModel = new UrlInfoModel();
        // The same "click_bookmark_url" extra is read again in initWebView and handed to
        // createQuest.
        mUrl = getIntent().getStringExtra("click_bookmark_url");

        initView();
        initWebView();

    }

    /**
     * Both timers are cancelled so neither a drag switch nor a late "Timeout" message reaches a
     * destroyed screen; the dialog is removed with commitAllowingStateLoss because state may
     * already be saved at this point.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mBTTimer != null) {
            mBTTimer.cancel();
        }

        if(timer!=null){
            timer.cancel();
        }
        if (mProgressDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(mProgressDialog).commitAllowingStateLoss();
            mProgressDialog = null;
        }
        if(webView!=null){
            webView.destroy();
            webView = null;
        }
        dismissDialog();
    }

    // onCreate中调用，初始化WebView
    public void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mProgressDialog = null;
        alertDialog = null;
        // Sends a fixed mobile browser user-agent string in place of the WebView default for every
        // request.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 12_1_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/12.0 Mobile/15E148 Safari/604.1");
        // The name "java_obj" must match the window.java_obj.getSource call that onPageFinished
        // injects into each page.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");

        if(Build.VERSION.SDK_INT >= 21){
            //允许混合内容
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A fresh WebView has no history yet, so this normally takes the gray branches;
        // onPageFinished repeats the same tinting after every load.
        if(webView.canGoBack()){
            Drawable drawable= DrawableCompat.wrap(getResources().getDrawable(R.drawable.arrow_back));
            DrawableCompat.setTintList(drawable,getResources().getColorStateList(R.color.key_color));
            goBackBtn.setImageDrawable(drawable);

        }else{
            Drawable drawable= DrawableCompat.wrap(getResources().getDrawable(R.drawable.arrow_back));
            DrawableCompat.setTintList(drawable,getResources().getColorStateList(R.color.colorGray));
            goBackBtn.setImageDrawable(drawable);
        }

        if(webView.canGoForward()){
            Drawable drawable= DrawableCompat.wrap(getResources().getDrawable(R.drawable.arrow_forward));
            DrawableCompat.setTintList(drawable,getResources().getColorStateList(R.color.key_color));
            goForwardBtn.setImageDrawable(drawable);
        }else{
            Drawable drawable= DrawableCompat.wrap(getResources().getDrawable(R.drawable.arrow_forward));
            DrawableCompat.setTintList(drawable,getResources().getColorStateList(R.color.colorGray));
            goForwardBtn.setImageDrawable(drawable);

        }

        // "is_valite_url" decides whether the extra is loaded as a URL or turned into a search
        // query.
        boolean isValiteURL = getIntent().getBooleanExtra("is_valite_url",false);
        String query = getIntent().getStringExtra("click_bookmark_url");
        createQuest(isValiteURL, query);

    }

    /**
     * Clears both icon flags so the favorite buttons stay inert until the new page reports an icon
     * or its HTML.
     */
    private void createQuest(boolean isValiteURL, String query) {
        webViewIconReceived = false;
        htmlIconReceiveived = false;
        if(isValiteURL){
            // URL case: the text is shown in the search box and loaded as given.
            searchEt.setQuery(query,false);

            webView.loadUrl(query);
        }else{
            String nQuery= "";
            // Query case: the text is URI-encoded and appended to one of four fixed search URLs
            // chosen by the stored engine index; e.g. "cat food" becomes "cat%20food" after the q=
            // of index 0. An index outside 0–3 leaves nQuery empty, and that empty string is what
            // gets shown and loaded.
            query = Uri.encode(query);
            int pos = SPHelper.getInstance().getSearchEngine();
            switch (pos){
                case 0:
                    nQuery= "https://www.google.com/search?q=" + query;
                    break;
                case 1:
                    nQuery= "https://www.bing.com/search?q=" + query;
                    break;
                case 2:
                    nQuery= "https://ca.search.yahoo.com/search?p=" + query;
                    break;
                case 3:
                    nQuery= "https://yandex.com/search/?text=" + query;
                    break;
                default:
                    break;
            }
            searchEt.setQuery(nQuery,false);
            webView.loadUrl(nQuery);
        }
    }

    // onCreate中调用，初始化界面上的控件信息
    public void initView() {
        goBackBtn = (ImageView) findViewById(R.id.btn_go_back);
        goBackBtn.setOnClickListener(this);
        goForwardBtn = (ImageView) findViewById(R.id.btn_go_forward);
        goForwardBtn.setOnClickListener(this);
        reloadBtn = (ImageView) findViewById(R.id.btn_reload);
        reloadBtn.setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.browser_title);
        titleTV.setText(getText(R.string.browser_title_text2));

        closeBtn = (ImageView) findViewById(R.id.browser_btn_close);
        closeBtn.setOnClickListener(this);
        addBtn = (FloatingActionButton) findViewById(R.id.addUrlBtn);
        addBtn.setClickable(true);

        searchEt = (SearchView)findViewById(R.id.searchEt);
        searchEt.setIconifiedByDefault(false);
        TextView text = (TextView) searchEt.findViewById(R.id.search_src_text);   //获得输入框对象
        searchEt.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                isFlag = false;

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

                mUrl = searchEt.getQuery().toString();
                if(!mUrl.contains("http")){
                    mUrl = "https://" + mUrl;
                }
                Pattern p = Pattern.compile(regex);
                Matcher matcher = p.matcher(mUrl);
                if (matcher.matches()) {
                    LogUtil.DLog(TAG, "URL");

                    createQuest(true, mUrl);
                } else {
                    LogUtil.DLog(TAG, "not URL");
                    createQuest(false, searchEt.getQuery().toString());
                }
                // Returning false lets the SearchView apply its own submit handling after this
                // one.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(TextUtils.isEmpty(newText)){
                }else{
                }
                return true;
            }
        });

        favIcon = (ImageView)findViewById(R.id.searchImage);
        favIcon.setClickable(true);

        // These icons only reflect the intent extra; onPageFinished replaces them with the stored
        // state once the page loads.
        if(isCollect){
            favIcon.setImageResource(R.drawable.favorite_bar_registered);
            addBtn.setImageResource(R.drawable.favorite_button_registered);
        }else {
            favIcon.setImageResource(R.drawable.favorite_bar_unregistered);
            addBtn.setImageResource(R.drawable.favorite_button_unregistered);
        }
        favIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Toggles only after a WebView favicon or the HTML bridge result has arrived for
                // the current load; otherwise it just logs.
                if ((webViewIconReceived || htmlIconReceiveived)) {
                    // Removing deletes the stored bookmark if one exists and drops every session
                    // entry whose URL and title both equal the current page's.
                    if (isCollect) {
                        LogUtil.DLog(TAG, "Remove Bookmark URL = " + mUrl);
                        favIcon.setImageResource(R.drawable.favorite_bar_unregistered);
                        addBtn.setImageResource(R.drawable.favorite_button_unregistered);
                        if (BookMarkHelper.getInstance().isSaveBookMark(currentModel)) {
                            BookMarkHelper.getInstance().deleteBookMark(currentModel);
                        }
                        Iterator<UrlInfoModel> iterator = collectModelArr.iterator();
                        while (iterator.hasNext()) {
                            UrlInfoModel urlInfoModel = iterator.next();
                            if (urlInfoModel.getUrl().equals(currentModel.getUrl()) && urlInfoModel.getTitle().equals(currentModel.getTitle())) {
                                iterator.remove();
                            }
                        }
                        isCollect = !isCollect;
                    } else {
                        // Adding is allowed only while fewer than 16 bookmarks are stored: with 15
                        // stored the add makes 16, and the next attempt shows the limit dialog and
                        // leaves isCollect false.
                        if (BookMarkHelper.getInstance().getAllBookMarkList().size() < 16) {
                            LogUtil.DLog(TAG, "Collect Bookmark URL = " + mUrl);
                            favIcon.setImageResource(R.drawable.favorite_bar_registered);
                            addBtn.setImageResource(R.drawable.favorite_button_registered);
                            UrlInfoModel urlInfoModel = new UrlInfoModel();
                            urlInfoModel.setTitle(currentModel.getTitle());
                            urlInfoModel.setUrl(currentModel.getUrl());
                            // Order index is the last stored order plus one, so the new bookmark
                            // is placed after all existing ones.
                            urlInfoModel.setOrderIndex(BookMarkHelper.getInstance().getLastOrder() + 1);
                            urlInfoModel.setFirstUrl(firstDownloadImageUrl);
                            urlInfoModel.setSeecondUrl(secondDownloadImageUrl);
                            urlInfoModel.setIosHighDefinitionPictureURL(iosHighDefinitionPictureURL);
                            urlInfoModel.setAndroidHighDefinitionPictureURL(androidHighDefinitionPictureURL);
                            // The favicon is stored base64-encoded; saveImage later decodes it
                            // back into a bitmap as a fallback when no touch icon can be
                            // downloaded.
                            urlInfoModel.setIcon(ImageUtil.imageToBase64(mBitmap));
                            urlInfoModel.setBaseUrl(mUrl);
                            collectModelArr.add(urlInfoModel);
                            // Saved at once so the stored state is correct even before closing;
                            // storeObject later saves the same model again with its icon path.
                            BookMarkHelper.getInstance().saveBookMarkInfo(urlInfoModel);
                            isCollect = !isCollect;
                        } else {
                            ifReachMostCollect = true;
                            showtDialog("Tip", getString(R.string.browser_max_number));                        }
                    }
                    // After a refused add isCollect is still false, so isBtnClick becomes false as
                    // well.
                    isBtnClick=isCollect;
                }else{
                    LogUtil.DLog(TAG, "favIcon.setOnClickListener:Webpage failed to load");
                }
            }
        });

        // Consumes every touch on the floating button and sorts it into a tap or a drag with
        // mBTTimer; lastRawX and lastRawY hold the screen position of the last processed event.
        addBtn.setOnTouchListener(new View.OnTouchListener() {

            private float lastRawX;
            private float lastRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press starts as a tap; the timer turns it into a drag if the finger
                        // stays down for 100 ms.
                        isBtTimerTick = true;
                        removableBallWidth = addBtn.getWidth();
                        removableBallHeight = addBtn.getHeight();

                        if (mBTTimer != null) {
                            mBTTimer.start();  // 开始计时
                        }
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        LogUtil.DLog(TAG, "isMoving = " + isMoving);

                        // Moves the button only once the drag has been armed. Shifting all four
                        // edges by the finger delta keeps its size, e.g. 20 px right and 5 px up
                        // gives dx = 20 and dy = -5.
                        if (isMoving) {
                            // 获取手指的实时偏移量
                            int dx = (int) (event.getRawX() - lastRawX);
                            int dy = (int) (event.getRawY() - lastRawY);

                            // 移动控件, 左上右下都要相对地偏移
                            addBtn.layout(addBtn.getLeft() + dx, addBtn.getTop() + dy, addBtn.getRight() + dx, addBtn.getBottom() + dy);

                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // A release while isBtTimerTick is still true means the press lasted under
                        // 100 ms and counts as a tap, running the same toggle as the favorite bar
                        // icon.
                        isMoving = false;
                        if(isBtTimerTick){
                            if ((webViewIconReceived || htmlIconReceiveived)) {
                                if (isCollect) {
                                    LogUtil.DLog(TAG, "Remove Bookmark URL = " + mUrl);

                                    favIcon.setImageResource(R.drawable.favorite_bar_unregistered);
                                    addBtn.setImageResource(R.drawable.favorite_button_unregistered);
                                    if (BookMarkHelper.getInstance().isSaveBookMark(currentModel)) {
                                        BookMarkHelper.getInstance().deleteBookMark(currentModel);
                                    }
                                    Iterator<UrlInfoModel> iterator = collectModelArr.iterator();
                                    while (iterator.hasNext()) {
                                        UrlInfoModel urlInfoModel = iterator.next();
                                        if (urlInfoModel.getUrl().equals(currentModel.getUrl()) && urlInfoModel.getTitle().equals(currentModel.getTitle())) {
                                            iterator.remove();
                                        }
                                    }
                                    isCollect = !isCollect;
                                } else {
                                    if (BookMarkHelper.getInstance().getAllBookMarkList().size() < 16) {
                                        LogUtil.DLog(TAG, "Collect Bookmark URL = " + mUrl);
                                        favIcon.setImageResource(R.drawable.favorite_bar_registered);
                                        addBtn.setImageResource(R.drawable.favorite_button_registered);
                                        UrlInfoModel urlInfoModel = new UrlInfoModel();
                                        urlInfoModel.setTitle(currentModel.getTitle());
                                        urlInfoModel.setUrl(currentModel.getUrl());
                                        urlInfoModel.setOrderIndex(BookMarkHelper.getInstance().getLastOrder() + 1);
                                        urlInfoModel.setFirstUrl(firstDownloadImageUrl);
                                        urlInfoModel.setSeecondUrl(secondDownloadImageUrl);
                                        urlInfoModel.setIosHighDefinitionPictureURL(iosHighDefinitionPictureURL);
                                        urlInfoModel.setAndroidHighDefinitionPictureURL(androidHighDefinitionPictureURL);
                                        urlInfoModel.setIcon(ImageUtil.imageToBase64(mBitmap));
                                        urlInfoModel.setBaseUrl(mUrl);
                                        collectModelArr.add(urlInfoModel);
                                        BookMarkHelper.getInstance().saveBookMarkInfo(urlInfoModel);
                                        isCollect = !isCollect;
                                    } else {
                                        ifReachMostCollect = true;
                                        showtDialog("Tip", getString(R.string.browser_max_number));                                    }
                                }
                                isBtnClick=isCollect;
                            }else{
                                LogUtil.DLog(TAG, "addBtn.setOnTouchListener:Webpage failed to load");
                            }
                        }

                        // Clamps the button back onto the screen: an edge at or past the border
                        // snaps it inside, with 1 px side margins and 50 px at the bottom. For a
                        // 1080 px wide screen, a 150 px wide button and a right edge of 1100, left
                        // becomes 929 and right 1079.
                        int dx = (int) (event.getRawX() - lastRawX);
                        int dy = (int) (event.getRawY() - lastRawY);
                        int currentScreenWidth = SizeUtil.getDeviceWidth(BrowserFavActivity.this);
                        int currentScreenHeight = SizeUtil.getDeviceHeight(BrowserFavActivity.this);

                        if (addBtn.getLeft() <= 0) {
                            addBtn.setLeft(1);
                            addBtn.setRight(removableBallWidth + 1);
                            dx = 0;
                        }
                        if (addBtn.getTop() <= 0) {
                            addBtn.setTop(1);
                            addBtn.setBottom(removableBallHeight + 1);
                            dy = 0;
                        }
                        if (addBtn.getRight() - currentScreenWidth >= 0) {
                            addBtn.setLeft(currentScreenWidth - removableBallWidth - 1);
                            addBtn.setRight(currentScreenWidth - 1);
                            dx = 0;
                        }
                        if (addBtn.getBottom() - currentScreenHeight >= 0) {
                            addBtn.setTop(currentScreenHeight - removableBallHeight - 50);
                            addBtn.setBottom(currentScreenHeight - 50);
                            dy = 0;
                        }

                        // The final delta is applied only when the button lies fully inside the
                        // screen; a clamped axis has its delta set to 0.
                        if (addBtn.getLeft() > 0  && addBtn.getTop() > 0  && addBtn.getRight() - currentScreenWidth < 0 && addBtn.getBottom() - currentScreenHeight < 0) {
                            addBtn.layout(addBtn.getLeft() + dx, addBtn.getTop() + dy, addBtn.getRight() + dx, addBtn.getBottom() + dy);
                        }
                        // Cancelling stops an onFinish that is still pending from setting isMoving
                        // after the finger has already lifted.
                        if (mBTTimer != null) {
                            mBTTimer.cancel();
                        }
                        break;
                }

                // Returning true for every event keeps any click listener from firing; taps are
                // handled in ACTION_UP instead.
                return true;
            }
        });


        // Below API 26 uniform auto-sizing of the title is turned on through the compat helper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(titleTV, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    /**
     * Builds a dialog only when none is held, so a call made while one exists re-shows the
     * existing dialog with its first message. The title is never displayed: it is only compared,
     * and "Http error" makes OK open FavWebsiteListActivity.
     */
    private void showtDialog(final String title,String message) {
        if(alertDialog==null){
            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserFavActivity.this);
            // Non-cancelable and with keyListener swallowing back, so OK is the only way to close
            // the dialog; onDismiss clears the field so the next call builds a fresh one.
            builder.setMessage(message)
                    .setOnKeyListener(keyListener)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(title.equals("Http error")){
                                Intent intent = new Intent(BrowserFavActivity.this,FavWebsiteListActivity.class);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
            alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialog = null;
                }
            });
        }
        // Skipped when the activity is finishing.
        if(alertDialog != null && !isFinishing()){
            alertDialog.show();
        }
    }

    private void dismissDialog() {
        if(alertDialog!=null){
            alertDialog.dismiss();
            alertDialog= null;
        }
    }

    /**
     * Returns this session's bookmarks in "resultBundle" under "result". isShow is true only when
     * the last toggle left the page bookmarked and no icon was stored; once storeObject has run it
     * is forced to false.
     */
    private void backToFavWebsiteListActivity() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("result",collectModelArr);
        intent.putExtra("resultBundle", bundle);

        if (isBtnClick) {
            if (isCollect) {
                intent.putExtra("isShow", true);
            } else {
                intent.putExtra("isShow", false);
            }
        } else {
            intent.putExtra("isShow", false);
        }

        if (isExcuteSuccessed) {
            intent.putExtra("isShow", false);
        }
        // 11 is the result code sent back to the caller before the screen finishes.
        setResult(11,intent);
        finish();
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Swallows back presses with repeat count 0 so the dialog cannot be dismissed that
            // way; every other key falls through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * With no session bookmarks the screen returns at once. Otherwise a progress dialog is shown
     * and saveImage starts, and the return happens later when meshandler has counted one "back"
     * per list entry.
     */
    private void startDownLoadImage() {
        if(collectModelArr.size() > 0){
            if(mProgressDialog==null){
                mProgressDialog= new SingleProgressDialog();
            }
            mProgressDialog.setMessage(getString(R.string.processing));
            getSupportFragmentManager().beginTransaction().add(mProgressDialog,
                    null).commitAllowingStateLoss();
            saveImage(collectModelArr);
        }else{
            backToFavWebsiteListActivity();
        }
    }

    // 定义tiemr对象
    private CountDownTimer mBTTimer = new CountDownTimer(100,100) {

        public void onTick(long millisUntilFinished) {
            LogUtil.DLog(TAG, "onTick: " + millisUntilFinished);
        }

        // 计时完毕时触发
        public void onFinish() {
            LogUtil.DLog(TAG, "onFinish");
            isMoving = true;
            isBtTimerTick = false;
        }
    };

    /**
     * Created on the main thread, so messages posted from Timer and callback threads are handled
     * there. "Timeout" removes the dialog and logs when progress is below 100; each "back" raises
     * returnSum, and when it equals the list size (3 messages for 3 bookmarks) the screen returns.
     */
    private Handler meshandler = new Handler() {

        // Never reset, so the count covers every "back" message received by this activity
        // instance.
        int returnSum=0;
        public void handleMessage(android.os.Message msg) {

            // Both senders set obj to a plain String, so equals compares message kinds here.
            if(msg.obj.equals("Timeout")){
                if (mProgressDialog != null) {
                    getSupportFragmentManager().beginTransaction().remove(mProgressDialog).commitAllowingStateLoss();
                }
                if(webView!=null&& webView.getProgress() < 100){
                    LogUtil.DLog(TAG, "webview Timeout error");
                }

            }else if(msg.obj.equals("back")){
                returnSum++;
                if(returnSum==collectModelArr.size()){
                    if (mProgressDialog != null) {
                        getSupportFragmentManager().beginTransaction().remove(mProgressDialog).commitAllowingStateLoss();
                    }
                    backToFavWebsiteListActivity();
                }
            }
        }

    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {

            mUrl = url;
            currentModel.setUrl(mUrl);
            searchEt.setQuery(mUrl,false);
            if(webView.canGoBack()){
                Drawable drawable= DrawableCompat.wrap(getResources().getDrawable(R.drawable.arrow_back));
                DrawableCompat.setTintList(drawable,getResources().getColorStateList(R.color.key_color));
                goBackBtn.setImageDrawable(drawable);

            }else{
                Drawable drawable= DrawableCompat.wrap(getResources().getDrawable(R.drawable.arrow_back));
                DrawableCompat.setTintList(drawable,getResources().getColorStateList(R.color.colorGray));
                goBackBtn.setImageDrawable(drawable);
            }

            if(webView.canGoForward()){
                Drawable drawable= DrawableCompat.wrap(getResources().getDrawable(R.drawable.arrow_forward));
                DrawableCompat.setTintList(drawable,getResources().getColorStateList(R.color.key_color));
                goForwardBtn.setImageDrawable(drawable);
            }else{
                Drawable drawable= DrawableCompat.wrap(getResources().getDrawable(R.drawable.arrow_forward));
                DrawableCompat.setTintList(drawable,getResources().getColorStateList(R.color.colorGray));
                goForwardBtn.setImageDrawable(drawable);
            }
            // Pushes the page's html inner content, wrapped in head tags, into getSource. Bridge
            // methods run on a WebView background thread, not on the UI thread, and write the icon
            // fields that the favorite handlers later read.
            view.loadUrl("javascript:window.java_obj.getSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:getIconUrl()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if("null".equals(value)||"\"\"".equals(value)){
                            // 高清图标的不存在了
                            iosHighDefinitionPictureURL = "";
                        }else{
                            iosHighDefinitionPictureURL = value.substring(1, value.length() -1);
                            if(!iosHighDefinitionPictureURL.startsWith("http")){
                                iosHighDefinitionPictureURL = firstComingURL + iosHighDefinitionPictureURL;
                            }
                        }
                    }
                });
            }

            super.onPageFinished(view, url);
            // The stored bookmark state replaces whatever isCollect held, so moving to a page that
            // is already bookmarked lights the icons.
            if(BookMarkHelper.getInstance().isSaveBookMark(currentModel)){
                addBtn.setImageResource(R.drawable.favorite_button_registered);
                favIcon.setImageResource(R.drawable.favorite_bar_registered);
                isCollect = true;
            }else {
                addBtn.setImageResource(R.drawable.favorite_button_unregistered);
                favIcon.setImageResource(R.drawable.favorite_bar_unregistered);
                isCollect = false;
            }
            webPageFinished = true;
            // Removes the progress dialog and cancels the timeout timer so "Timeout" is not posted
            // for a page that has loaded.
            if (mProgressDialog != null) {
                getSupportFragmentManager().beginTransaction().remove(mProgressDialog).commitAllowingStateLoss();
            }
            if(timer!=null){
                timer.cancel();
                timer.purge();
            }
        }

        // Reads the "getBookmarkIcon.js" asset in 1 KB chunks and returns it as text using the
        // platform default charset.
        private String getAssetsString() {
            InputStream is = null;
            ByteArrayOutputStream outPut = null;
            try {
                is = getAssets().open("getBookmarkIcon.js");
                outPut = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int len = 0;
                while ((len = is.read(b)) != -1) {
                    outPut.write(b, 0, len);
                }
                is.close();
                outPut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return outPut.toString();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    android.os.Message message = android.os.Message.obtain();
                    message.what = 1;
                    message.obj = "Timeout";
                    meshandler.sendMessage(message);
                    timer.cancel();
                    timer.purge();
                }
            };
            timer.schedule(task, TIMEOUT);

            // Clears the previous favicon and records the URL, then derives firstComingURL; a URL
            // containing none of the three markers keeps the previous prefix.
            mBitmap = null;
            mUrl = url;
            if (mUrl != null && !"".equals(mUrl)) {
                int comIndex = mUrl.indexOf("com");
                int cnIndex = mUrl.indexOf("cn");
                int orgIndex = mUrl.indexOf("org");
                if (comIndex != -1) {
                    firstComingURL = mUrl.substring(0,comIndex + 4);
                } else if (cnIndex != -1) {
                    firstComingURL = mUrl.substring(0,cnIndex + 3);
                } else if (orgIndex != -1) {
                    firstComingURL = mUrl.substring(0,orgIndex + 4);
                }
            }
            String originalUrl = view.getOriginalUrl();
            String url_ = view.getUrl();

            // A new dialog is created and shown only when the field is still null.
            if (mProgressDialog == null) {
                mProgressDialog = new SingleProgressDialog();
                mProgressDialog.setMessage(getString(R.string.processing));
                getSupportFragmentManager().beginTransaction().add(mProgressDialog,
                        null).commitAllowingStateLoss();
            }

            try {
                // A URL that java.net.URL cannot parse leaves downloadUrl at its previous value.
                URL theURL = new URL(url);
                String host = theURL.getHost();
                downloadUrl = theURL.getProtocol() + "://" + theURL.getHost();
            } catch (Exception e) {

            }
            // Evaluates the asset script in the page as it starts loading; the returned value is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(this.getAssetsString(), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtil.DLog("TAG", "onReceivedError" + error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // Android默认的处理方式
            webView.getSettings().setMixedContentMode(0);
        }
    };

    /**
     * Feeds the page title into currentModel and the favicon into mBitmap. Receiving an icon also
     * unlocks the favorite buttons and removes the progress dialog.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            currentModel.setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            mBitmap = icon;
            resultModel.setIcon(ImageUtil.imageToBase64(icon));
            super.onReceivedIcon(view, icon);
            webViewIconReceived = true;

            if (mProgressDialog != null) {
                getSupportFragmentManager().beginTransaction().remove(mProgressDialog).commitAllowingStateLoss();
            }
        }
    };

    /**
     * Back and forward only move through existing history; reload clears both icon flags like
     * createQuest does; close starts the save-and-return path.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_go_back:
                if(webView.canGoBack()){
                    webView.goBack();
                }
                break;
            case R.id.btn_go_forward:
                if(webView.canGoForward()){
                    webView.goForward();
                }
                break;
            case R.id.btn_reload:
                webViewIconReceived = false;
                htmlIconReceiveived = false;
                webView.reload();
                break;
            case R.id.browser_btn_close:
                startDownLoadImage();
                break;
            default:
                break;
        }
    }

    /**
     * webview return button
     */
    @Override
    public void onBackPressed() {
        startDownLoadImage();
    }

    // ---------------------------------------------------------------------------------
    // 注入的类，作为method参数传给addJavascriptInterface()
    final class InJavaScriptLocalObj {
        /**
         * Parses the HTML with Jsoup. When the head has a non-empty title it fills the two
         * touch-icon download URLs, and it then always derives androidHighDefinitionPictureURL
         * from every link whose rel contains "apple-touch-icon".
         */
        @android.webkit.JavascriptInterface
        public void getSource(String html) {      //获取html源码
            // 处理ios的图标链接
            Document doc = Jsoup.parse(html);
            String elementById = doc.head().getElementsByTag("title").text();
            if(!(elementById == null || elementById.equals(""))){
                String title = elementById;
                String baseURL = mUrl;
                // ios 最标准的图标
                firstDownloadImageUrl = downloadUrl + "/apple-touch-icon-144x144.png";

                // 遍历找出ios图标
                Elements link = doc.head().getElementsByTag("link");
                // Keeps the href of the link with the largest parsed width (for sizes "57x57" and
                // "180x180" the 180 link wins) and remembers the last href that has no sizes;
                // Jsoup returns "" for a missing attribute, so the empty check covers it.
                int currentSizes = 0;
                String currentSizes2 = "";
                for (Element element : link) {
                    String attr = element.attr("rel");
                    if(!("apple-touch-icon".equals(attr) || "apple-touch-icon-precomposed".equals(attr))){
                        continue;
                    }
                    String attr1 = element.attr("sizes");
                    if((!(attr1 == null || attr1.equals(""))) && (parseIconSize(attr1) > currentSizes)){
                        currentSizes = parseIconSize(attr1);
                        secondDownloadImageUrl = element.attr("href");
                    }
                    if((attr1 == null)){
                        currentSizes2 = element.attr("href");
                    }else if(attr1.equals("")){
                        currentSizes2 = element.attr("href");
                    }
                }
                // Falls back to the last unsized touch-icon href when no sized one was picked.
                if (secondDownloadImageUrl == null) {
                    secondDownloadImageUrl = currentSizes2;
                } else if(secondDownloadImageUrl.equals("")) {
                    secondDownloadImageUrl = currentSizes2;
                }
            }
            // Set even when the title was empty, so the favorite buttons unlock once the HTML has
            // been processed.
            htmlIconReceiveived = true;

            // Second pass over the whole document: any rel containing "apple-touch-icon",
            // including the precomposed variant, takes part, and the largest width wins.
            Elements linkList = doc.getElementsByTag("link");
            String currentSizes = "";
            int field = 0;
            for (Element element : linkList){
                String attr = element.attr("rel");
                int index = attr.indexOf("apple-touch-icon");
                if(index != -1){
                    String attr1 = element.attr("sizes");
                    if(!(attr1 == null || attr1.equals("")) && (parseIconSize(attr1) > field)){
                        field = parseIconSize(attr1);
                        currentSizes = element.attr("href");
                    }
                }
            }

            // With no usable sizes, the first matching link's href is taken instead.
            if("".equals(currentSizes)){
                for (Element element : linkList){
                    String attr = element.attr("rel");
                    int index = attr.indexOf("apple-touch-icon");
                    if(index != -1){
                        currentSizes = element.attr("href");
                        break;
                    }
                }
            }

            // Relative hrefs get firstComingURL prepended; with no touch icon at all the field is
            // set to "".
            if((currentSizes != null) && !"".equals(currentSizes)) {
                if(!currentSizes.startsWith("http")){
                    androidHighDefinitionPictureURL = firstComingURL + currentSizes;
                } else {
                    androidHighDefinitionPictureURL = currentSizes;
                }
            } else {
                androidHighDefinitionPictureURL = "";
            }

        }

    }

    // 解析sizes属性中的宽度，无法解析时返回-1
    private static int parseIconSize(String sizes) {
        // Reads the width before the first lowercase "x": "180x180" gives 180, "57x57 72x72" gives
        // 57, while "x10" (x at index 0) and "any" (no x) give -1.
        int xIndex = sizes.indexOf("x");
        if (xIndex <= 0) {
            return -1;
        }
        try {
            return Integer.parseInt(sizes.substring(0, xIndex));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Asks for both storage permissions together, with request code 1, when either one is missing.
     */
    private void checkPermission() {

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * For each session bookmark not already stored with a non-empty icon path, picks a file name
     * and an icon source: ios URL first, then android URL, then the stored favicon or a generated
     * placeholder.
     */
    private void saveImage(ArrayList<UrlInfoModel> modelList) {
        for (final UrlInfoModel model : modelList) {
            if (BookMarkHelper.getInstance().isSaveBookMark(model) && (BookMarkHelper.getInstance().getBookMarkPath(model) != null) && !(BookMarkHelper.getInstance().getBookMarkPath(model)).equals("")) {
                continue;
            }

            final Bitmap favicon = ImageUtil.base64ToBitmap(model.getIcon());
            final String iosURL = model.getIosHighDefinitionPictureURL();
            final String androidURL = model.getAndroidHighDefinitionPictureURL();

            String urlName = "";
            if (!"".equals(iosURL)) {
                urlName = model.getIosHighDefinitionPictureURL().replace("/", ".");
            } else if (!"".equals(androidURL)) {
                urlName = model.getAndroidHighDefinitionPictureURL().replace("/", ".");
            } else {
                urlName = model.getBaseUrl().replace("/", ".");
            }

            final String finalUrlName = urlName;
            HttpImageDownload httpDownload = new HttpImageDownload();

            if (!"".equals(iosURL)) {
                // The last argument passes the file name to the download; on success the PNG is
                // read back from Bookmark/<name>.png and stored with that path.
                httpDownload.dowaloadImage(iosURL, new HttpConnectionTask.HttpResponseListener() {
                    @Override
                    public void onErrorResponse(int code, String errorMsg, int connCode) {

                        // On download failure the favicon is written as the PNG and its path
                        // stored; without a favicon a placeholder is drawn and stored with an
                        // empty path.
                        if(favicon!=null){
                            String imagePath = SDStorageUtil.getImageDirPath("Bookmark") + "/" + finalUrlName + ".png";
                            ImageUtil.savePNGBitmap(favicon, imagePath);
                            storeObject(favicon, model, imagePath);
                        }else{
                            // 180 x 180 ARGB placeholder filled with colorGreen; translate(90, 90)
                            // moves the origin to the centre, where one character taken at the
                            // first "." of the base URL is drawn at 30 px.
                            Bitmap mbitmap = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(mbitmap);
                            canvas.translate(90, 90);
                            canvas.drawColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorGreen));
                            Paint pText = new Paint();
                            pText.setTextSize(30);
                            canvas.drawText(model.getBaseUrl().substring(model.getBaseUrl().indexOf("."), model.getBaseUrl().indexOf(".") +  1), 0, 0, pText);

                            canvas.save(); //保存
                            canvas.restore(); //合并

                            String imagePath = SDStorageUtil.getImageDirPath("Bookmark") + "/" + finalUrlName + ".png";
                            ImageUtil.savePNGBitmap(mbitmap, imagePath, new ImageUtil.GetResultInterface() {
                                @Override
                                public void getResult(boolean result) {
                                    Bitmap imgBitmap = ImageUtil.getSDBitmap(imagePath);
                                    storeObject(imgBitmap, model, "");
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccessResponse(String response, int connCode) {

                        String imagePath = SDStorageUtil.getImageDirPath("Bookmark") + "/" + finalUrlName + ".png";
                        Bitmap imgBitmap = ImageUtil.getSDBitmap(imagePath);
                        storeObject(imgBitmap, model, imagePath);
                    }
                }, urlName);
            } else if (!"".equals(androidURL)) {
                // Same handling as the ios branch, but used only when the ios URL is empty and an
                // android URL exists.
                httpDownload.dowaloadImage(androidURL, new HttpConnectionTask.HttpResponseListener() {
                    @Override
                    public void onErrorResponse(int code, String errorMsg, int connCode) {

                        if(favicon!=null){
                            String imagePath = SDStorageUtil.getImageDirPath("Bookmark") + "/" + finalUrlName + ".png";
                            ImageUtil.savePNGBitmap(favicon, imagePath);
                            storeObject(favicon, model, imagePath);
                        }else{
                            Bitmap mbitmap = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(mbitmap);
                            canvas.translate(90, 90);
                            canvas.drawColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorGreen));
                            Paint pText = new Paint();
                            pText.setTextSize(30);
                            canvas.drawText(model.getBaseUrl().substring(model.getBaseUrl().indexOf("."), model.getBaseUrl().indexOf(".") +  1), 0, 0, pText);
                            canvas.save(); //保存
                            canvas.restore(); //合并

                            String imagePath = SDStorageUtil.getImageDirPath("Bookmark") + "/" + finalUrlName + ".png";
                            ImageUtil.savePNGBitmap(mbitmap, imagePath, new ImageUtil.GetResultInterface() {
                                @Override
                                public void getResult(boolean result) {
                                    Bitmap imgBitmap = ImageUtil.getSDBitmap(imagePath);
                                    storeObject(imgBitmap, model, "");
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccessResponse(String response, int connCode) {

                        String imagePath = SDStorageUtil.getImageDirPath("Bookmark") + "/" + finalUrlName + ".png";
                        Bitmap imgBitmap = ImageUtil.getSDBitmap(imagePath);
                        storeObject(imgBitmap, model, imagePath);
                    }
                }, urlName);
            } else {
                // No remote icon: the favicon is saved directly, or a placeholder is generated as
                // in the error paths.
                if(favicon != null){
                    String imagePath = SDStorageUtil.getImageDirPath("Bookmark") + "/" + urlName + ".png";
                    ImageUtil.savePNGBitmap(favicon, imagePath);
                    storeObject(favicon, model, imagePath);
                }else{
                    Bitmap mbitmap = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mbitmap);
                    canvas.translate(90, 90);
                    canvas.drawColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorGreen));
                    Paint pText = new Paint();
                    pText.setTextSize(30);
                    canvas.drawText(model.getBaseUrl().substring(model.getBaseUrl().indexOf("."), model.getBaseUrl().indexOf(".") +  1), 0, 0, pText);
                    canvas.save(); //保存
                    canvas.restore(); //合并

                    String imagePath = SDStorageUtil.getImageDirPath("Bookmark") + "/" + urlName + ".png";
                    ImageUtil.savePNGBitmap(mbitmap, imagePath, new ImageUtil.GetResultInterface() {
                        @Override
                        public void getResult(boolean result) {
                            Bitmap imgBitmap = ImageUtil.getSDBitmap(imagePath);
                            storeObject(imgBitmap, model, "");
                        }
                    });
                }

            }
        }

    }

    /**
     * Stores the final icon path and order for one bookmark, then posts one "back" message so
     * meshandler can count it toward the return.
     */
    private void storeObject(Bitmap imgBitmap, UrlInfoModel model, String iconPath) {


        // A bitmap over 500 * 1024 = 512000 bytes drops the path: a 180 x 180 ARGB_8888 image uses
        // 129600 bytes and keeps it, while 400 x 400 uses 640000 and loses it.
        if ((imgBitmap != null) && imgBitmap.getByteCount() > 500 * 1024) {
            model.setIconPath("");
        } else {
            model.setIconPath(iconPath);
        }

        // A bookmark already stored keeps its stored order; a new one goes after the last.
        if (BookMarkHelper.getInstance().isSaveBookMark(model)) {
            model.setOrderIndex(BookMarkHelper.getInstance().getBookmarkModel(model.getUrl()).getOrderIndex());
        } else {
            model.setOrderIndex(BookMarkHelper.getInstance().getLastOrder() + 1);
        }

        BookMarkHelper.getInstance().saveBookMarkInfo(model);
        isExcuteSuccessed = true;
        android.os.Message message = meshandler.obtainMessage();
        message.obj = "back";
        meshandler.sendMessage(message);
    }
}
