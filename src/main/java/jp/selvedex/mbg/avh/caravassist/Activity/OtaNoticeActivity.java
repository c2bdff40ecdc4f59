/*
 * Loads the page whose address arrives in the "notice_url" intent extra into a WebView. The
 * WebView runs with JavaScript on, pages scaled to the screen width and no cache. Its page client
 * only logs when loading starts and finishes. A non-cancelable dialog can report a request error
 * and close the activity.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class OtaNoticeActivity extends BaseActivity {
    private static final String TAG = "EulaActivity";
    private WebSettings mWebSettings;
    private String mUrl;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read first, because loadUrl in initView uses mUrl.
        mUrl = getIntent().getStringExtra("notice_url");
        setContentView(R.layout.activity_ota_notice);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        titleTV.setText("Notice");
        mWebView = (WebView) findViewById(R.id.webview_notice);
        mWebView.loadDataWithBaseURL("", null, "text/html", "utf-8", null);
        WebChromeClient mWebChromeClient = new WebChromeClient() {

        };

        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.DLog(TAG, "onPageStarted: " + url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.DLog(TAG, "Error notice====" + "eonPageFinished");
                LogUtil.DLog(TAG, "onPageFinished: ");
            }

        };
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode zooms out so the page's full width fits the
        // view.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE fetches the notice from the network each time instead of showing a stored
        // copy.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.loadUrl(mUrl);
    }

    private void showErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("OTA Notice request error!");
        builder.setPositiveButton(getString(R.string.ok), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog creates its buttons only once shown, so the positive listener is replaced
        // after show(). The new listener dismisses the dialog and also finishes the activity.
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }
}
