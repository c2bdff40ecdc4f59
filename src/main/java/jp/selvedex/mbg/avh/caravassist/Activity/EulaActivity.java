/*
 * Shows one legal document in a WebView: the end-user licence, the privacy policy or the firmware
 * licence. It picks the page URL from the document kind, a test-server flag and the device locale.
 * initView reads the intent extras, sets the screen mode, resolves the URL with getUrlFromArea and
 * loads it. Each page start arms a 20-second Timer and shows a progress dialog. A finished load
 * cancels that timer; a timeout is passed through mhandler to the main thread, which blanks the
 * page and shows a retry/back dialog. The agree and disagree controls only get click listeners
 * once the user scrolls near the bottom, and accepting stores versions in SPHelper before moving
 * to the next screen or returning a result.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Manager.NetworkStateManager;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * The activity is its own click listener, so one onClick handles the back control, the disagree
 * container and the agree container; which branch runs after agreeing depends on eulaType.
 */
public class EulaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * TAG is also sent as the src_activity extra when this screen chains into the privacy-policy
     * screen, and showErrorDialog compares src_activity with the literal "EulaActivity". Renaming
     * one without the other changes whether the error dialog retries or goes back.
     */
    private static final String TAG = "EulaActivity";
    /**
     * The container for the agree/disagree controls; the view-only modes hide it entirely.
     */
    private LinearLayout mBottomLayout;
    /**
     * These containers act as the agree (right) and disagree (left) buttons, but they get click
     * listeners only in showAgreeStatus, after the user has scrolled near the end of the page.
     */
    private RelativeLayout mlayRight, mlayLeft;
    private TextView mBtnAgree, mBtnDisagree;
    private WebView mWebView;
    private WebSettings mWebSettings;
    /**
     * Aliases this activity as a listener so showAgreeStatus can attach the same onClick to both
     * containers.
     */
    private View.OnClickListener mOnClickListener = this;

    /**
     * Set from the eula_type extra in initView; it decides the title and visible controls, which
     * URL group getUrlFromArea uses, and what onClick does on agree.
     */
    private int eulaType;
    /**
     * Several mode codes share values: EULA_VIEW and EULA_TYPE are both 1, and OTA_EULA_TYPE and
     * P_AGREE are both 3. The switches compare plain ints, so passing OTA_EULA_TYPE behaves
     * exactly like P_AGREE.
     */
    public static final int EULA_VIEW = 1;
    public static final int POLICY_TYPE = 2;
    public static final int OTA_EULA_TYPE = 3;
    /**
     * Privacy-policy mode with the accept/decline controls; accepting it marks first launch done
     * and stores the policy version.
     */
    public static final int P_AGREE = 3;
    /**
     * Read-only privacy-policy mode: no bottom controls, back button shown.
     */
    public static final int P_VIEW = 4;
    public static final int EULA_TYPE = 1;
    /**
     * Firmware-licence mode; accepting sets ACTIVITY_RESULT_CODE_FIRMWARE_DOWNLOAD_AGREE as the
     * result instead of starting another screen.
     */
    public static final int EULA_FIRMWARE = 5;
    /**
     * Licence mode with the accept/decline controls, used in the launch flow; accepting stores the
     * server licence version.
     */
    public static final int EULA_AGREE = 2;
    /**
     * Read from the is_eula_show and is_pp_show extras in initView; onClick reads is_pp_show from
     * the intent again rather than using this field.
     */
    private boolean isEulaShow, isPPShow;

    /**
     * Licence pages on the test server, used by getUrlFromArea(1) when SPHelper reports the
     * test-server flag. All six URL groups in this class share the same 30 locale suffixes in the
     * same order. Supporting a new locale means adding a constant to each group and a branch to
     * each of the six if-chains in getUrlFromArea.
     */
    public static final String EULA_URL_US_TEST = "https://legal.example/caravassist/test/eula/en_US/index.html";
    public static final String EULA_URL_GB_TEST = "https://legal.example/caravassist/test/eula/en_GB/index.html";
    public static final String EULA_URL_RU_TEST = "https://legal.example/caravassist/test/eula/ru_RU/index.html";
    public static final String EULA_URL_MX_TEST = "https://legal.example/caravassist/test/eula/es_MX/index.html";
    public static final String EULA_URL_ES_TEST = "https://legal.example/caravassist/test/eula/es_ES/index.html";
    public static final String EULA_URL_PT_TEST = "https://legal.example/caravassist/test/eula/pt_PT/index.html";
    public static final String EULA_URL_BR_TEST = "https://legal.example/caravassist/test/eula/pt_BR/index.html";
    public static final String EULA_URL_FR_TEST = "https://legal.example/caravassist/test/eula/fr_FR/index.html";
    public static final String EULA_URL_CA_TEST = "https://legal.example/caravassist/test/eula/fr_CA/index.html";
    public static final String EULA_URL_DE_TEST = "https://legal.example/caravassist/test/eula/de_DE/index.html";
    public static final String EULA_URL_IT_TEST = "https://legal.example/caravassist/test/eula/it_IT/index.html";
    public static final String EULA_URL_NL_TEST = "https://legal.example/caravassist/test/eula/nl_NL/index.html";
    public static final String EULA_URL_TR_TEST = "https://legal.example/caravassist/test/eula/tr_TR/index.html";
    public static final String EULA_URL_CN_TEST = "https://legal.example/caravassist/test/eula/zh_CN/index.html";
    public static final String EULA_URL_TW_TEST = "https://legal.example/caravassist/test/eula/zh_TW/index.html";
    public static final String EULA_URL_TH_TEST = "https://legal.example/caravassist/test/eula/th_TH/index.html";
    public static final String EULA_URL_ID_TEST = "https://legal.example/caravassist/test/eula/id_ID/index.html";
    public static final String EULA_URL_AE_TEST = "https://legal.example/caravassist/test/eula/ar_AE/index.html";
    public static final String EULA_URL_IR_TEST = "https://legal.example/caravassist/test/eula/fa_IR/index.html";
    public static final String EULA_URL_IL_TEST = "https://legal.example/caravassist/test/eula/he_IL/index.html";
    public static final String EULA_URL_JP_TEST = "https://legal.example/caravassist/test/eula/ja_JP/index.html";
    public static final String EULA_URL_SE_TEST = "https://legal.example/caravassist/test/eula/sv_SE/index.html";
    public static final String EULA_URL_DK_TEST = "https://legal.example/caravassist/test/eula/da_DK/index.html";
    public static final String EULA_URL_NO_TEST = "https://legal.example/caravassist/test/eula/no_NO/index.html";
    public static final String EULA_URL_PL_TEST = "https://legal.example/caravassist/test/eula/pl_PL/index.html";
    public static final String EULA_URL_GR_TEST = "https://legal.example/caravassist/test/eula/el_GR/index.html";
    public static final String EULA_URL_FI_TEST = "https://legal.example/caravassist/test/eula/fi_FI/index.html";
    public static final String EULA_URL_CZ_TEST = "https://legal.example/caravassist/test/eula/cs_CZ/index.html";
    public static final String EULA_URL_HU_TEST = "https://legal.example/caravassist/test/eula/hu_HU/index.html";
    public static final String EULA_URL_RO_TEST = "https://legal.example/caravassist/test/eula/ro_RO/index.html";

    /**
     * Production licence pages, used by getUrlFromArea(1) when the test-server flag is false.
     */
    public static final String EULA_URL_US = "https://legal.example/caravassist/prd/eula/en_US/index.html";
    public static final String EULA_URL_GB = "https://legal.example/caravassist/prd/eula/en_GB/index.html";
    public static final String EULA_URL_RU = "https://legal.example/caravassist/prd/eula/ru_RU/index.html";
    public static final String EULA_URL_MX = "https://legal.example/caravassist/prd/eula/es_MX/index.html";
    public static final String EULA_URL_ES = "https://legal.example/caravassist/prd/eula/es_ES/index.html";
    public static final String EULA_URL_PT = "https://legal.example/caravassist/prd/eula/pt_PT/index.html";
    public static final String EULA_URL_BR = "https://legal.example/caravassist/prd/eula/pt_BR/index.html";
    public static final String EULA_URL_FR = "https://legal.example/caravassist/prd/eula/fr_FR/index.html";
    public static final String EULA_URL_CA = "https://legal.example/caravassist/prd/eula/fr_CA/index.html";
    public static final String EULA_URL_DE = "https://legal.example/caravassist/prd/eula/de_DE/index.html";
    public static final String EULA_URL_IT = "https://legal.example/caravassist/prd/eula/it_IT/index.html";
    public static final String EULA_URL_NL = "https://legal.example/caravassist/prd/eula/nl_NL/index.html";
    public static final String EULA_URL_TR = "https://legal.example/caravassist/prd/eula/tr_TR/index.html";
    public static final String EULA_URL_CN = "https://legal.example/caravassist/prd/eula/zh_CN/index.html";
    public static final String EULA_URL_TW = "https://legal.example/caravassist/prd/eula/zh_TW/index.html";
    public static final String EULA_URL_TH = "https://legal.example/caravassist/prd/eula/th_TH/index.html";
    public static final String EULA_URL_ID = "https://legal.example/caravassist/prd/eula/id_ID/index.html";
    public static final String EULA_URL_AE = "https://legal.example/caravassist/prd/eula/ar_AE/index.html";
    public static final String EULA_URL_IR = "https://legal.example/caravassist/prd/eula/fa_IR/index.html";
    public static final String EULA_URL_IL = "https://legal.example/caravassist/prd/eula/he_IL/index.html";
    public static final String EULA_URL_JP = "https://legal.example/caravassist/prd/eula/ja_JP/index.html";
    public static final String EULA_URL_SE = "https://legal.example/caravassist/prd/eula/sv_SE/index.html";
    public static final String EULA_URL_DK = "https://legal.example/caravassist/prd/eula/da_DK/index.html";
    public static final String EULA_URL_NO = "https://legal.example/caravassist/prd/eula/no_NO/index.html";
    public static final String EULA_URL_PL = "https://legal.example/caravassist/prd/eula/pl_PL/index.html";
    public static final String EULA_URL_GR = "https://legal.example/caravassist/prd/eula/el_GR/index.html";
    public static final String EULA_URL_FI = "https://legal.example/caravassist/prd/eula/fi_FI/index.html";
    public static final String EULA_URL_CZ = "https://legal.example/caravassist/prd/eula/cs_CZ/index.html";
    public static final String EULA_URL_HU = "https://legal.example/caravassist/prd/eula/hu_HU/index.html";
    public static final String EULA_URL_RO = "https://legal.example/caravassist/prd/eula/ro_RO/index.html";


    /**
     * Privacy-policy pages on the test server, chosen by getUrlFromArea(2).
     */
    public static final String POCY_URL_US_TEST = "https://legal.example/caravassist/test/privacypolicy/en_US/index.html";
    public static final String POCY_URL_GB_TEST = "https://legal.example/caravassist/test/privacypolicy/en_GB/index.html";
    public static final String POCY_URL_RU_TEST = "https://legal.example/caravassist/test/privacypolicy/ru_RU/index.html";
    public static final String POCY_URL_MX_TEST = "https://legal.example/caravassist/test/privacypolicy/es_MX/index.html";
    public static final String POCY_URL_ES_TEST = "https://legal.example/caravassist/test/privacypolicy/es_ES/index.html";
    public static final String POCY_URL_PT_TEST = "https://legal.example/caravassist/test/privacypolicy/pt_PT/index.html";
    public static final String POCY_URL_BR_TEST = "https://legal.example/caravassist/test/privacypolicy/pt_BR/index.html";
    public static final String POCY_URL_FR_TEST = "https://legal.example/caravassist/test/privacypolicy/fr_FR/index.html";
    public static final String POCY_URL_CA_TEST = "https://legal.example/caravassist/test/privacypolicy/fr_CA/index.html";
    public static final String POCY_URL_DE_TEST = "https://legal.example/caravassist/test/privacypolicy/de_DE/index.html";
    public static final String POCY_URL_IT_TEST = "https://legal.example/caravassist/test/privacypolicy/it_IT/index.html";
    public static final String POCY_URL_NL_TEST = "https://legal.example/caravassist/test/privacypolicy/nl_NL/index.html";
    public static final String POCY_URL_TR_TEST = "https://legal.example/caravassist/test/privacypolicy/tr_TR/index.html";
    public static final String POCY_URL_CN_TEST = "https://legal.example/caravassist/test/privacypolicy/zh_CN/index.html";
    public static final String POCY_URL_TW_TEST = "https://legal.example/caravassist/test/privacypolicy/zh_TW/index.html";
    public static final String POCY_URL_TH_TEST = "https://legal.example/caravassist/test/privacypolicy/th_TH/index.html";
    public static final String POCY_URL_ID_TEST = "https://legal.example/caravassist/test/privacypolicy/id_ID/index.html";
    public static final String POCY_URL_AE_TEST = "https://legal.example/caravassist/test/privacypolicy/ar_AE/index.html";
    public static final String POCY_URL_IR_TEST = "https://legal.example/caravassist/test/privacypolicy/fa_IR/index.html";
    public static final String POCY_URL_IL_TEST = "https://legal.example/caravassist/test/privacypolicy/he_IL/index.html";
    public static final String POCY_URL_JP_TEST = "https://legal.example/caravassist/test/privacypolicy/ja_JP/index.html";
    public static final String POCY_URL_SE_TEST = "https://legal.example/caravassist/test/privacypolicy/sv_SE/index.html";
    public static final String POCY_URL_DK_TEST = "https://legal.example/caravassist/test/privacypolicy/da_DK/index.html";
    public static final String POCY_URL_NO_TEST = "https://legal.example/caravassist/test/privacypolicy/no_NO/index.html";
    public static final String POCY_URL_PL_TEST = "https://legal.example/caravassist/test/privacypolicy/pl_PL/index.html";
    public static final String POCY_URL_GR_TEST = "https://legal.example/caravassist/test/privacypolicy/el_GR/index.html";
    public static final String POCY_URL_FI_TEST = "https://legal.example/caravassist/test/privacypolicy/fi_FI/index.html";
    public static final String POCY_URL_CZ_TEST = "https://legal.example/caravassist/test/privacypolicy/cs_CZ/index.html";
    public static final String POCY_URL_HU_TEST = "https://legal.example/caravassist/test/privacypolicy/hu_HU/index.html";
    public static final String POCY_URL_RO_TEST = "https://legal.example/caravassist/test/privacypolicy/ro_RO/index.html";

    /**
     * Production privacy-policy pages, chosen by getUrlFromArea(2) when the test-server flag is
     * false.
     */
    public static final String POCY_URL_US = "https://legal.example/caravassist/prd/privacypolicy/en_US/index.html";
    public static final String POCY_URL_GB = "https://legal.example/caravassist/prd/privacypolicy/en_GB/index.html";
    public static final String POCY_URL_RU = "https://legal.example/caravassist/prd/privacypolicy/ru_RU/index.html";
    public static final String POCY_URL_MX = "https://legal.example/caravassist/prd/privacypolicy/es_MX/index.html";
    public static final String POCY_URL_ES = "https://legal.example/caravassist/prd/privacypolicy/es_ES/index.html";
    public static final String POCY_URL_PT = "https://legal.example/caravassist/prd/privacypolicy/pt_PT/index.html";
    public static final String POCY_URL_BR = "https://legal.example/caravassist/prd/privacypolicy/pt_BR/index.html";
    public static final String POCY_URL_FR = "https://legal.example/caravassist/prd/privacypolicy/fr_FR/index.html";
    public static final String POCY_URL_CA = "https://legal.example/caravassist/prd/privacypolicy/fr_CA/index.html";
    public static final String POCY_URL_DE = "https://legal.example/caravassist/prd/privacypolicy/de_DE/index.html";
    public static final String POCY_URL_IT = "https://legal.example/caravassist/prd/privacypolicy/it_IT/index.html";
    public static final String POCY_URL_NL = "https://legal.example/caravassist/prd/privacypolicy/nl_NL/index.html";
    public static final String POCY_URL_TR = "https://legal.example/caravassist/prd/privacypolicy/tr_TR/index.html";
    public static final String POCY_URL_CN = "https://legal.example/caravassist/prd/privacypolicy/zh_CN/index.html";
    public static final String POCY_URL_TW = "https://legal.example/caravassist/prd/privacypolicy/zh_TW/index.html";
    public static final String POCY_URL_TH = "https://legal.example/caravassist/prd/privacypolicy/th_TH/index.html";
    public static final String POCY_URL_ID = "https://legal.example/caravassist/prd/privacypolicy/id_ID/index.html";
    public static final String POCY_URL_AE = "https://legal.example/caravassist/prd/privacypolicy/ar_AE/index.html";
    public static final String POCY_URL_IR = "https://legal.example/caravassist/prd/privacypolicy/fa_IR/index.html";
    public static final String POCY_URL_IL = "https://legal.example/caravassist/prd/privacypolicy/he_IL/index.html";
    public static final String POCY_URL_JP = "https://legal.example/caravassist/prd/privacypolicy/ja_JP/index.html";
    public static final String POCY_URL_SE = "https://legal.example/caravassist/prd/privacypolicy/sv_SE/index.html";
    public static final String POCY_URL_DK = "https://legal.example/caravassist/prd/privacypolicy/da_DK/index.html";
    public static final String POCY_URL_NO = "https://legal.example/caravassist/prd/privacypolicy/no_NO/index.html";
    public static final String POCY_URL_PL = "https://legal.example/caravassist/prd/privacypolicy/pl_PL/index.html";
    public static final String POCY_URL_GR = "https://legal.example/caravassist/prd/privacypolicy/el_GR/index.html";
    public static final String POCY_URL_FI = "https://legal.example/caravassist/prd/privacypolicy/fi_FI/index.html";
    public static final String POCY_URL_CZ = "https://legal.example/caravassist/prd/privacypolicy/cs_CZ/index.html";
    public static final String POCY_URL_HU = "https://legal.example/caravassist/prd/privacypolicy/hu_HU/index.html";
    public static final String POCY_URL_RO = "https://legal.example/caravassist/prd/privacypolicy/ro_RO/index.html";



    /**
     * The URL resolved once in initView. The error dialog's retry loads it again, so it has to
     * stay the real document URL and never become about:blank.
     */
    private String webViewUrl;
    /**
     * The most recent error dialog. showErrorDialog replaces it each time; onPageFinished and
     * onDestroy dismiss whichever one is current.
     */
    AlertDialog dialog;
    /**
     * The loading spinner fragment, or null when none is shown. setLoadingTimer adds one only
     * while this is null, and the timeout handler and onPageFinished remove it and set it back to
     * null, so at most one is on screen.
     */
    private SingleProgressDialog mProgressDialog;
    /**
     * The src_activity extra. showErrorDialog uses it to choose between retrying in place (null
     * excluded, launch-flow names) and leaving the screen.
     */
    private String srcActivity;
    /**
     * Timer for the current page load, replaced on every page start and set to null in
     * onPageFinished once cancelled.
     */
    private Timer mTimer;

    //ota url begin
    public static final int ACTIVITY_RESULT_CODE_FIRMWARE_DOWNLOAD_AGREE = 1;
    /**
     * Result codes for firmware mode; onClick sets the agree code just before finishing, so a
     * caller that started this screen for a result receives it.
     */
    public static final int ACTIVITY_RESULT_CODE_FIRMWARE_DOWNLOAD_DISAGREE = 2;


    /**
     * Firmware-licence pages on the test server, chosen by getUrlFromArea(3).
     */
    public static final String OTA_EULA_TEST_URL_US = "https://legal.example/caravassist/test/fw_eula/en_US/index.html";
    public static final String OTA_EULA_TEST_URL_GB = "https://legal.example/caravassist/test/fw_eula/en_GB/index.html";
    public static final String OTA_EULA_TEST_URL_RU = "https://legal.example/caravassist/test/fw_eula/ru_RU/index.html";
    public static final String OTA_EULA_TEST_URL_MX = "https://legal.example/caravassist/test/fw_eula/es_MX/index.html";
    public static final String OTA_EULA_TEST_URL_ES = "https://legal.example/caravassist/test/fw_eula/es_ES/index.html";
    public static final String OTA_EULA_TEST_URL_PT = "https://legal.example/caravassist/test/fw_eula/pt_PT/index.html";
    public static final String OTA_EULA_TEST_URL_BR = "https://legal.example/caravassist/test/fw_eula/pt_BR/index.html";
    public static final String OTA_EULA_TEST_URL_FR = "https://legal.example/caravassist/test/fw_eula/fr_FR/index.html";
    public static final String OTA_EULA_TEST_URL_CA = "https://legal.example/caravassist/test/fw_eula/fr_CA/index.html";
    public static final String OTA_EULA_TEST_URL_DE = "https://legal.example/caravassist/test/fw_eula/de_DE/index.html";
    public static final String OTA_EULA_TEST_URL_IT = "https://legal.example/caravassist/test/fw_eula/it_IT/index.html";
    public static final String OTA_EULA_TEST_URL_NL = "https://legal.example/caravassist/test/fw_eula/nl_NL/index.html";
    public static final String OTA_EULA_TEST_URL_TR = "https://legal.example/caravassist/test/fw_eula/tr_TR/index.html";
    public static final String OTA_EULA_TEST_URL_CN = "https://legal.example/caravassist/test/fw_eula/zh_CN/index.html";
    public static final String OTA_EULA_TEST_URL_TW = "https://legal.example/caravassist/test/fw_eula/zh_TW/index.html";
    public static final String OTA_EULA_TEST_URL_TH = "https://legal.example/caravassist/test/fw_eula/th_TH/index.html";
    public static final String OTA_EULA_TEST_URL_ID = "https://legal.example/caravassist/test/fw_eula/id_ID/index.html";
    public static final String OTA_EULA_TEST_URL_AE = "https://legal.example/caravassist/test/fw_eula/ar_AE/index.html";
    public static final String OTA_EULA_TEST_URL_IR = "https://legal.example/caravassist/test/fw_eula/fa_IR/index.html";
    public static final String OTA_EULA_TEST_URL_IL = "https://legal.example/caravassist/test/fw_eula/he_IL/index.html";
    public static final String OTA_EULA_TEST_URL_JP = "https://legal.example/caravassist/test/fw_eula/ja_JP/index.html";
    public static final String OTA_EULA_TEST_URL_SE = "https://legal.example/caravassist/test/fw_eula/sv_SE/index.html";
    public static final String OTA_EULA_TEST_URL_DK = "https://legal.example/caravassist/test/fw_eula/da_DK/index.html";
    public static final String OTA_EULA_TEST_URL_NO = "https://legal.example/caravassist/test/fw_eula/no_NO/index.html";
    public static final String OTA_EULA_TEST_URL_PL = "https://legal.example/caravassist/test/fw_eula/pl_PL/index.html";
    public static final String OTA_EULA_TEST_URL_GR = "https://legal.example/caravassist/test/fw_eula/el_GR/index.html";
    public static final String OTA_EULA_TEST_URL_FI = "https://legal.example/caravassist/test/fw_eula/fi_FI/index.html";
    public static final String OTA_EULA_TEST_URL_CZ = "https://legal.example/caravassist/test/fw_eula/cs_CZ/index.html";
    public static final String OTA_EULA_TEST_URL_HU = "https://legal.example/caravassist/test/fw_eula/hu_HU/index.html";
    public static final String OTA_EULA_TEST_URL_RO = "https://legal.example/caravassist/test/fw_eula/ro_RO/index.html";

    /**
     * Production firmware-licence pages, chosen by getUrlFromArea(3) when the test-server flag is
     * false.
     */
    public static final String OTA_EULA_URL_US = "https://legal.example/caravassist/prd/fw_eula/en_US/index.html";
    public static final String OTA_EULA_URL_GB = "https://legal.example/caravassist/prd/fw_eula/en_GB/index.html";
    public static final String OTA_EULA_URL_RU = "https://legal.example/caravassist/prd/fw_eula/ru_RU/index.html";
    public static final String OTA_EULA_URL_MX = "https://legal.example/caravassist/prd/fw_eula/es_MX/index.html";
    public static final String OTA_EULA_URL_ES = "https://legal.example/caravassist/prd/fw_eula/es_ES/index.html";
    public static final String OTA_EULA_URL_PT = "https://legal.example/caravassist/prd/fw_eula/pt_PT/index.html";
    public static final String OTA_EULA_URL_BR = "https://legal.example/caravassist/prd/fw_eula/pt_BR/index.html";
    public static final String OTA_EULA_URL_FR = "https://legal.example/caravassist/prd/fw_eula/fr_FR/index.html";
    public static final String OTA_EULA_URL_CA = "https://legal.example/caravassist/prd/fw_eula/fr_CA/index.html";
    public static final String OTA_EULA_URL_DE = "https://legal.example/caravassist/prd/fw_eula/de_DE/index.html";
    public static final String OTA_EULA_URL_IT = "https://legal.example/caravassist/prd/fw_eula/it_IT/index.html";
    public static final String OTA_EULA_URL_NL = "https://legal.example/caravassist/prd/fw_eula/nl_NL/index.html";
    public static final String OTA_EULA_URL_TR = "https://legal.example/caravassist/prd/fw_eula/tr_TR/index.html";
    public static final String OTA_EULA_URL_CN = "https://legal.example/caravassist/prd/fw_eula/zh_CN/index.html";
    public static final String OTA_EULA_URL_TW = "https://legal.example/caravassist/prd/fw_eula/zh_TW/index.html";
    public static final String OTA_EULA_URL_TH = "https://legal.example/caravassist/prd/fw_eula/th_TH/index.html";
    public static final String OTA_EULA_URL_ID = "https://legal.example/caravassist/prd/fw_eula/id_ID/index.html";
    public static final String OTA_EULA_URL_AE = "https://legal.example/caravassist/prd/fw_eula/ar_AE/index.html";
    public static final String OTA_EULA_URL_IR = "https://legal.example/caravassist/prd/fw_eula/fa_IR/index.html";
    public static final String OTA_EULA_URL_IL = "https://legal.example/caravassist/prd/fw_eula/he_IL/index.html";
    public static final String OTA_EULA_URL_JP = "https://legal.example/caravassist/prd/fw_eula/ja_JP/index.html";
    public static final String OTA_EULA_URL_SE = "https://legal.example/caravassist/prd/fw_eula/sv_SE/index.html";
    public static final String OTA_EULA_URL_DK = "https://legal.example/caravassist/prd/fw_eula/da_DK/index.html";
    public static final String OTA_EULA_URL_NO = "https://legal.example/caravassist/prd/fw_eula/no_NO/index.html";
    public static final String OTA_EULA_URL_PL = "https://legal.example/caravassist/prd/fw_eula/pl_PL/index.html";
    public static final String OTA_EULA_URL_GR = "https://legal.example/caravassist/prd/fw_eula/el_GR/index.html";
    public static final String OTA_EULA_URL_FI = "https://legal.example/caravassist/prd/fw_eula/fi_FI/index.html";
    public static final String OTA_EULA_URL_CZ = "https://legal.example/caravassist/prd/fw_eula/cs_CZ/index.html";
    public static final String OTA_EULA_URL_HU = "https://legal.example/caravassist/prd/fw_eula/hu_HU/index.html";
    public static final String OTA_EULA_URL_RO = "https://legal.example/caravassist/prd/fw_eula/ro_RO/index.html";
    //ota url end


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, so anything the base class's onCreate does
        // with this activity's views finds the EULA layout already in place.
        setContentView(R.layout.activity_eula);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // The lifecycle overrides from here to onResume only delegate; a running load timeout and
        // the progress dialog are left as they are across pause and stop.
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        // Tears down the windows this screen may still own once the activity is destroyed.
        super.onDestroy();
        // An AlertDialog still showing when its activity is destroyed leaks its window, so the
        // current error dialog is dismissed here.
        if (dialog != null)
            dialog.dismiss();
        if (mProgressDialog != null && !mProgressDialog.isHidden()) {
            // commitAllowingStateLoss is used because state has already been saved at this point;
            // a plain commit() after onSaveInstanceState throws IllegalStateException.
            getSupportFragmentManager().beginTransaction().remove(mProgressDialog).commitAllowingStateLoss();
        }

    }

    /**
     * Milliseconds a page may load before the timeout path runs; setLoadingTimer schedules its
     * task with this delay.
     */
    private int TIMEOUT = 20000;     // 20 sec
    /**
     * The no-argument Handler binds to the looper of the thread that creates it. This field
     * initializer runs while the activity is constructed on the main thread, so handleMessage runs
     * on the UI thread. That matters because the TimerTask fires on the Timer's background thread,
     * which must not touch the WebView or fragments directly.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The only sender in this class is the TimerTask in setLoadingTimer, which always sets
            // obj to "Timeout".
            if (msg.obj.equals("Timeout")) {
                // The spinner is removed first so the error dialog does not appear underneath it.
                if (mProgressDialog != null) {
                    getSupportFragmentManager().beginTransaction().remove(mProgressDialog).commitAllowingStateLoss();
                    mProgressDialog = null;
                }

                // show error message when eula or policy page load over 20 sec and progress < 100
                if (mWebView.getProgress() < 100 && mWebView != null) {
                    // A page still under 100% progress is thrown away by clearing cache and
                    // history and loading about:blank. That blank load fires onPageStarted and
                    // onPageFinished again, which is why onPageFinished does not dismiss the
                    // dialog for about:blank.
                    mWebView.clearCache(true);
                    mWebView.clearHistory();
                    mWebView.loadUrl("about:blank");
                    // The dialog is built after the blank load is queued; its onPageFinished
                    // arrives later and, when a network is present, leaves this dialog open
                    // because of the about:blank check.
                    showErrorDialog();
                }

            }
        }
    };


    /**
     * Builds and shows the network-error dialog, then wires its OK button to retry the load or
     * leave the screen, depending on srcActivity.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back and outside taps are ignored and the OK button is the only way
        // to act on it.
        builder.setCancelable(false);
        builder.setMessage(R.string.no_available_network);
        // The null listener is a placeholder; the real handler is attached to the button after
        // show().
        builder.setPositiveButton(getString(R.string.ok), null);
        // Stored in the field so onPageFinished, a later call of this method and onDestroy can
        // dismiss it.
        dialog = builder.create();
        try {
            // Showing a dialog on a finishing activity can fail because its window is going away;
            // that case is skipped, and any other exception from show() is logged instead of
            // crashing.
            if (!this.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            LogUtil.DLog(TAG, "EULA show error dialog error:" + e.toString());
        }

        // AlertDialog creates its buttons only when shown, so getButton returns null when show()
        // was skipped. In that case the dialog has no custom handler.
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            // Putting an OnClickListener directly on the button replaces AlertDialog's automatic
            // dismiss. Each branch below must therefore dismiss the dialog or leave the screen
            // itself.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((view) -> {
                // These literals are compared with the src_activity extra. "EulaActivity" matches
                // the TAG sent when the licence screen chains into the policy screen; the splash
                // value must match whatever the splash screen passes.
                String SPLASH_ACTIVITY = "SplashActivity";
                String EULA_ACTIVITY = "EulaActivity";

                // opened from the launch flow: retry in place instead of going back
                if (srcActivity != null) {
                    // Any other caller, for example a settings screen opening the view modes, goes
                    // back instead of retrying.
                    if (!srcActivity.equals(SPLASH_ACTIVITY) && !srcActivity.equals(EULA_ACTIVITY)) {
                        // The dialog is not dismissed here; onDestroy dismisses it if the activity
                        // is destroyed.
                        EulaActivity.this.onBackPressed();

                    } else { // retry connection
                        // When still offline, about:blank is loaded instead of the real page. Its
                        // onPageFinished sees UNCONNECTED and shows this dialog again, so the user
                        // stays on the retry prompt until a network is present.
                        if (NetworkStateManager.getCurrentNetworkStatus(EulaActivity.this) == NetworkStateManager.NetworkStatus.UNCONNECTED) {
                            mWebView.loadUrl("about:blank");
                        } else {
                            // With a network present, the document URL is reloaded, which arms a
                            // new timeout through onPageStarted.
                            mWebView.loadUrl(EulaActivity.this.webViewUrl);
                        }
                        // Retry dismisses explicitly because the custom button listener removed
                        // the automatic dismiss.
                        dialog.dismiss();
                    }

                } else {  // back to previous activity
                    // With no src_activity extra there is no launch-flow context to retry in, so
                    // the screen goes back.
                    EulaActivity.this.onBackPressed();
                }
            });

        }


    }

    /**
     * Arms the load timeout and shows the spinner; called from onPageStarted, so it runs once for
     * every page start, including redirects and about:blank loads.
     */
    private void setLoadingTimer() {
        // Each call creates a fresh Timer and overwrites the field; onPageFinished cancels
        // whichever one the field holds at that moment.
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg1 = Message.obtain();
                msg1.obj = "Timeout";
                mhandler.sendMessage(msg1);
                // Cancelling after the single run lets the Timer's background thread end; purge
                // drops the cancelled task from its queue.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                }
            }
        };
        // One-shot: with TIMEOUT at 20000, the task fires once, 20 s after the page started,
        // unless onPageFinished cancels it first.
        mTimer.schedule(timerTask, TIMEOUT);
        // Guarding on null keeps redirects and repeated page starts from stacking several
        // spinners.
        if (mProgressDialog == null) {
            mProgressDialog = new SingleProgressDialog();
            mProgressDialog.setMessage(getString(R.string.processing));
            // Added with commitAllowingStateLoss so a page start after state has been saved does
            // not throw.
            getSupportFragmentManager().beginTransaction().add(mProgressDialog, null).commitAllowingStateLoss();
        }

    }

    @Override
    public void initView() {
        super.initView();
        mBtnAgree = (TextView) findViewById(R.id.btn_eula_agree);
        mBtnDisagree = (TextView) findViewById(R.id.btn_eula_disagree);
        mWebView = (WebView) findViewById(R.id.webview_eula);
        mlayRight = (RelativeLayout) findViewById(R.id.right_layout);
        mlayLeft = (RelativeLayout) findViewById(R.id.left_layout);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        // No spinner exists yet, so the first onPageStarted creates one.
        mProgressDialog = null;
        // Loads an empty document into the WebView before the settings and clients are attached,
        // so the real load below is the first one the WebViewClient sees.
        mWebView.loadDataWithBaseURL("", null, "text/html", "utf-8", null);
        mWebSettings = mWebView.getSettings();
        // The legal pages get JavaScript and DOM storage, and are laid out at full width and
        // zoomed out to fit the screen.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load go to the network, so an updated document is always
        // shown. It is also why a missing network reaches the error paths instead of showing a
        // stale copy.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The back button starts hidden; the switch below shows it again for the two view-only
        // modes.
        backBtn.setVisibility(View.GONE);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.DLog(TAG, "onPageStarted: " + url);
                // Every page start arms its own 20-second timeout and spinner.
                setLoadingTimer();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Cancelling here keeps the timeout from firing for a page that has already
                // finished.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                // Removes the spinner whether the load succeeded or failed.
                if (mProgressDialog != null) {
                    getSupportFragmentManager().beginTransaction().remove(mProgressDialog).commitAllowingStateLoss();
                    mProgressDialog = null;
                }
                // NoNetWork dialog
                if (NetworkStateManager.getCurrentNetworkStatus(EulaActivity.this) == NetworkStateManager.NetworkStatus.UNCONNECTED) {
                    if (dialog != null)
                        dialog.dismiss();
                    showErrorDialog();

                } else {
                    // A real page finishing while online closes an old error dialog. about:blank
                    // is excluded because the timeout handler loads about:blank and shows the
                    // error dialog immediately; without this check, that blank page's finish would
                    // close the dialog it just opened.
                    if (dialog != null && !"about:blank".equals(url)) {
                        dialog.dismiss();
                    }
                }

                super.onPageFinished(view, url);
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {

        });
        // Enables the accept/decline controls once the user has scrolled to the end of the
        // document.
        mWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                // getContentHeight is in CSS pixels, so it is multiplied by the zoom scale to get
                // on-screen pixels; the visible bottom edge is subtracted. Example: content 1000 ×
                // scale 2.0 = 2000, view height 1200 + scrollY 760 = 1960, difference 40.
                float getScrollDiff = (float) (mWebView.getContentHeight() * mWebView.getScale() - (mWebView.getHeight() + mWebView.getScrollY()));
                // Within 50 px of the end counts as read, so the example above enables the
                // buttons. This fires on every scroll event past that point, which is harmless
                // because showAgreeStatus only sets alpha and listeners.
                if (getScrollDiff <= 50.0f) {
                    showAgreeStatus();
                }
            }
        });

        // Caller-supplied settings: document mode, whether the policy screen follows the licence,
        // and which screen opened this one.
        isEulaShow = getIntent().getBooleanExtra("is_eula_show", false);
        isPPShow = getIntent().getBooleanExtra("is_pp_show", false);
        // Without an eula_type extra the value is 3, which both switches below treat as P_AGREE.
        this.eulaType = getIntent().getIntExtra("eula_type", OTA_EULA_TYPE);
        this.srcActivity = getIntent().getStringExtra("src_activity");

        // Sets the title and which controls show. Agree modes show the right container; view modes
        // hide the whole bottom row and show back. A value outside the cases leaves the layout as
        // inflated.
        switch (this.eulaType) {
            case EULA_VIEW:
                setModeEulaView();
                backBtn.setVisibility(View.VISIBLE);
                break;
            case EULA_AGREE:
                setModeEulaAgree();
                break;
            case P_AGREE:
                setModePAgree();
                break;
            case P_VIEW:
                setModePView();
                backBtn.setVisibility(View.VISIBLE);
                break;
            case EULA_FIRMWARE:
                setModeEulaAgree();
                break;
        }

        // Maps the mode to a document group for getUrlFromArea: 1 licence, 2 privacy policy, 3
        // firmware licence. A value outside these cases leaves webViewUrl unset.
        switch (this.eulaType) {
            case EULA_VIEW:
            case EULA_AGREE:
                webViewUrl = EulaActivity.this.getUrlFromArea(1);
                break;
            case P_AGREE:
            case P_VIEW:
                webViewUrl = EulaActivity.this.getUrlFromArea(2);
                break;
            case EULA_FIRMWARE:
                webViewUrl = EulaActivity.this.getUrlFromArea(3);
                break;
        }

        // This load starts the onPageStarted/onPageFinished cycle that drives the timeout and
        // error handling.
        mWebView.loadUrl(webViewUrl);

        // From Android O on, this block does nothing. Below O, TextViewCompat applies uniform
        // auto-sizing so long translated button labels shrink to fit.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mBtnDisagree, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mBtnAgree, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }

    }

    /**
     * Makes the accept/decline containers fully opaque and clickable; before this is first called
     * they have no click listener from this class.
     */
    private void showAgreeStatus() {
        mlayRight.setAlpha(1.0f);
        mlayRight.setOnClickListener(mOnClickListener);
        mlayLeft.setAlpha(1.f);
        mlayLeft.setOnClickListener(mOnClickListener);
    }

    /**
     * Resolves the document URL from the group code (1 licence, 2 privacy policy, 3 firmware
     * licence), the SPHelper test-server flag and the default locale. Any other code returns null.
     */
    private String getUrlFromArea(int eulaPrivacyAreaCode) {
        String url = null;
        // Language and country come from the JVM default locale at call time, so a locale change
        // while the screen is open only matters on the next call.
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // eula
        if (eulaPrivacyAreaCode == 1) {
            // Each of the six chains maps languages the same way, shown here for the test licence
            // group. Languages with two regional documents check the country and otherwise use a
            // fixed one. Example: de_AT ends at the de branch, and en_AU ends at US.
            if (SPHelper.getInstance().getTestServer()) {
                // For English, only US and GB have their own pages; any other country such as AU
                // or IN gets the US page.
                if (language.equals("en")) {
                    if (Locale.getDefault().getCountry().equals("US")) {
                        url = EULA_URL_US_TEST;
                    } else if (Locale.getDefault().getCountry().equals("GB")) {
                        url = EULA_URL_GB_TEST;
                    } else {
                        url = EULA_URL_US_TEST;
                    }
                } else if (language.equals("ru")) {
                    url = EULA_URL_RU_TEST;
                } else if (language.equals("es")) {
                    // Spanish: Spain or Mexico, other countries fall back to Spain, so es_AR gets
                    // the ES page.
                    if (Locale.getDefault().getCountry().equals("ES")) {
                        url = EULA_URL_ES_TEST;
                    } else if (Locale.getDefault().getCountry().equals("MX")) {
                        url = EULA_URL_MX_TEST;
                    } else {
                        url = EULA_URL_ES_TEST;
                    }
                } else if (language.equals("pt")) {
                    // Portuguese: Portugal or Brazil, with Portugal as the fallback.
                    if (Locale.getDefault().getCountry().equals("PT")) {
                        url = EULA_URL_PT_TEST;
                    } else if (Locale.getDefault().getCountry().equals("BR")) {
                        url = EULA_URL_BR_TEST;
                    } else {
                        url = EULA_URL_PT_TEST;
                    }
                } else if (language.equals("fr")) {
                    // French: France or Canada, with France as the fallback.
                    if (Locale.getDefault().getCountry().equals("FR")) {
                        url = EULA_URL_FR_TEST;
                    } else if (Locale.getDefault().getCountry().equals("CA")) {
                        url = EULA_URL_CA_TEST;
                    } else {
                        url = EULA_URL_FR_TEST;
                    }
                } else if (language.equals("de")) {
                    url = EULA_URL_DE_TEST;
                } else if (language.equals("it")) {
                    url = EULA_URL_IT_TEST;
                } else if (language.equals("nl")) {
                    url = EULA_URL_NL_TEST;
                } else if (language.equals("tr")) {
                    url = EULA_URL_TR_TEST;
                } else if (language.equals("zh")) {
                    // Chinese: mainland or Taiwan, with the mainland page as the fallback, so
                    // zh_HK gets CN.
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        url = EULA_URL_CN_TEST;
                    } else if (Locale.getDefault().getCountry().equals("TW")) {
                        url = EULA_URL_TW_TEST;
                    } else {
                        url = EULA_URL_CN_TEST;
                    }
                } else if (language.equals("th")) {
                    url = EULA_URL_TH_TEST;
                } else if (language.equals("id")) {
                    url = EULA_URL_ID_TEST;
                } else if (language.equals("ar")) {
                    // Single-variant languages map straight to one country page; Arabic goes to AE
                    // and Persian to IR.
                    url = EULA_URL_AE_TEST;
                } else if (language.equals("fa")) {
                    url = EULA_URL_IR_TEST;
                } else if (language.equals("he") || language.equals("iw")) {
                    // Java has long reported Hebrew as the legacy code "iw", so both spellings are
                    // accepted.
                    url = EULA_URL_IL_TEST;
                } else if (language.equals("ja")) {
                    url = EULA_URL_JP_TEST;
                } else if (language.equals("sv")) {
                    url = EULA_URL_SE_TEST;
                } else if (language.equals("da")) {
                    url = EULA_URL_DK_TEST;
                } else if (language.equals("nb")) {
                    // Norwegian is matched by the Bokmål code "nb".
                    url = EULA_URL_NO_TEST;
                } else if (language.equals("pl")) {
                    url = EULA_URL_PL_TEST;
                } else if (language.equals("el")) {
                    url = EULA_URL_GR_TEST;
                } else if (language.equals("fi")) {
                    url = EULA_URL_FI_TEST;
                } else if (language.equals("cs")) {
                    url = EULA_URL_CZ_TEST;
                } else if (language.equals("hu")) {
                    url = EULA_URL_HU_TEST;
                }else if(language.equals("ro")){
                    url = EULA_URL_RO_TEST;
                } else {
                    // A language with no branch gets the US English page.
                    url = EULA_URL_US_TEST;
                }
            } else {
                // Production licence pages, with the same language and country rules as the test
                // chain above.
                if (language.equals("en")) {
                    if (Locale.getDefault().getCountry().equals("US")) {
                        url = EULA_URL_US;
                    } else if (Locale.getDefault().getCountry().equals("GB")) {
                        url = EULA_URL_GB;
                    } else {
                        url = EULA_URL_US;
                    }
                } else if (language.equals("ru")) {
                    url = EULA_URL_RU;
                } else if (language.equals("es")) {
                    if (Locale.getDefault().getCountry().equals("ES")) {
                        url = EULA_URL_ES;
                    } else if (Locale.getDefault().getCountry().equals("MX")) {
                        url = EULA_URL_MX;
                    } else {
                        url = EULA_URL_ES;
                    }
                } else if (language.equals("pt")) {
                    if (Locale.getDefault().getCountry().equals("PT")) {
                        url = EULA_URL_PT;
                    } else if (Locale.getDefault().getCountry().equals("BR")) {
                        url = EULA_URL_BR;
                    } else {
                        url = EULA_URL_PT;
                    }
                } else if (language.equals("fr")) {
                    if (Locale.getDefault().getCountry().equals("FR")) {
                        url = EULA_URL_FR;
                    } else if (Locale.getDefault().getCountry().equals("CA")) {
                        url = EULA_URL_CA;
                    } else {
                        url = EULA_URL_FR;
                    }
                } else if (language.equals("de")) {
                    url = EULA_URL_DE;
                } else if (language.equals("it")) {
                    url = EULA_URL_IT;
                } else if (language.equals("nl")) {
                    url = EULA_URL_NL;
                } else if (language.equals("tr")) {
                    url = EULA_URL_TR;
                } else if (language.equals("zh")) {
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        url = EULA_URL_CN;
                    } else if (Locale.getDefault().getCountry().equals("TW")) {
                        url = EULA_URL_TW;
                    } else {
                        url = EULA_URL_CN;
                    }
                } else if (language.equals("th")) {
                    url = EULA_URL_TH;
                } else if (language.equals("id")) {
                    url = EULA_URL_ID;
                } else if (language.equals("ar")) {
                    url = EULA_URL_AE;
                } else if (language.equals("fa")) {
                    url = EULA_URL_IR;
                } else if (language.equals("he") || language.equals("iw")) {
                    url = EULA_URL_IL;
                } else if (language.equals("ja")) {
                    url = EULA_URL_JP;
                } else if (language.equals("sv")) {
                    url = EULA_URL_SE;
                } else if (language.equals("da")) {
                    url = EULA_URL_DK;
                } else if (language.equals("nb")) {
                    url = EULA_URL_NO;
                } else if (language.equals("pl")) {
                    url = EULA_URL_PL;
                } else if (language.equals("el")) {
                    url = EULA_URL_GR;
                } else if (language.equals("fi")) {
                    url = EULA_URL_FI;
                } else if (language.equals("cs")) {
                    url = EULA_URL_CZ;
                } else if (language.equals("hu")) {
                    url = EULA_URL_HU;
                }else if(language.equals("ro")){
                    url = EULA_URL_RO;
                }  else {
                    // A language with no branch gets the US English page.
                    url = EULA_URL_US;
                }

            }


            // privacy policy
        } else if (eulaPrivacyAreaCode == 2) {
            // Privacy-policy group, with the same language and country rules as the licence chains
            // and test or production chosen by the same flag.
            if (SPHelper.getInstance().getTestServer()) {
                if (language.equals("en")) {
                    if (Locale.getDefault().getCountry().equals("US")) {
                        url = POCY_URL_US_TEST;
                    } else if (Locale.getDefault().getCountry().equals("GB")) {
                        url = POCY_URL_GB_TEST;
                    } else {
                        url = POCY_URL_US_TEST;
                    }
                } else if (language.equals("ru")) {
                    url = POCY_URL_RU_TEST;
                } else if (language.equals("es")) {
                    if (Locale.getDefault().getCountry().equals("ES")) {
                        url = POCY_URL_ES_TEST;
                    } else if (Locale.getDefault().getCountry().equals("MX")) {
                        url = POCY_URL_MX_TEST;
                    } else {
                        url = POCY_URL_ES_TEST;
                    }
                } else if (language.equals("pt")) {
                    if (Locale.getDefault().getCountry().equals("PT")) {
                        url = POCY_URL_PT_TEST;
                    } else if (Locale.getDefault().getCountry().equals("BR")) {
                        url = POCY_URL_BR_TEST;
                    } else {
                        url = POCY_URL_PT_TEST;
                    }
                } else if (language.equals("fr")) {
                    if (Locale.getDefault().getCountry().equals("FR")) {
                        url = POCY_URL_FR_TEST;
                    } else if (Locale.getDefault().getCountry().equals("CA")) {
                        url = POCY_URL_CA_TEST;
                    } else {
                        url = POCY_URL_FR_TEST;
                    }
                } else if (language.equals("de")) {
                    url = POCY_URL_DE_TEST;
                } else if (language.equals("it")) {
                    url = POCY_URL_IT_TEST;
                } else if (language.equals("nl")) {
                    url = POCY_URL_NL_TEST;
                } else if (language.equals("tr")) {
                    url = POCY_URL_TR_TEST;
                } else if (language.equals("zh")) {
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        url = POCY_URL_CN_TEST;
                    } else if (Locale.getDefault().getCountry().equals("TW")) {
                        url = POCY_URL_TW_TEST;
                    } else {
                        url = POCY_URL_CN_TEST;
                    }
                } else if (language.equals("th")) {
                    url = POCY_URL_TH_TEST;
                } else if (language.equals("id")) {
                    url = POCY_URL_ID_TEST;
                } else if (language.equals("ar")) {
                    url = POCY_URL_AE_TEST;
                } else if (language.equals("fa")) {
                    url = POCY_URL_IR_TEST;
                } else if (language.equals("he") || language.equals("iw")) {
                    url = POCY_URL_IL_TEST;
                } else if (language.equals("ja")) {
                    url = POCY_URL_JP_TEST;
                } else if (language.equals("sv")) {
                    url = POCY_URL_SE_TEST;
                } else if (language.equals("da")) {
                    url = POCY_URL_DK_TEST;
                } else if (language.equals("nb")) {
                    url = POCY_URL_NO_TEST;
                } else if (language.equals("pl")) {
                    url = POCY_URL_PL_TEST;
                } else if (language.equals("el")) {
                    url = POCY_URL_GR_TEST;
                } else if (language.equals("fi")) {
                    url = POCY_URL_FI_TEST;
                } else if (language.equals("cs")) {
                    url = POCY_URL_CZ_TEST;
                } else if (language.equals("hu")) {
                    url = POCY_URL_HU_TEST;
                }else if(language.equals("ro")){
                    url = POCY_URL_RO_TEST;
                }  else {
                    url = POCY_URL_US_TEST;
                }
            } else {
                if (language.equals("en")) {
                    if (Locale.getDefault().getCountry().equals("US")) {
                        url = POCY_URL_US;
                    } else if (Locale.getDefault().getCountry().equals("GB")) {
                        url = POCY_URL_GB;
                    } else {
                        url = POCY_URL_US;
                    }
                } else if (language.equals("ru")) {
                    url = POCY_URL_RU;
                } else if (language.equals("es")) {
                    if (Locale.getDefault().getCountry().equals("ES")) {
                        url = POCY_URL_ES;
                    } else if (Locale.getDefault().getCountry().equals("MX")) {
                        url = POCY_URL_MX;
                    } else {
                        url = POCY_URL_ES;
                    }
                } else if (language.equals("pt")) {
                    if (Locale.getDefault().getCountry().equals("PT")) {
                        url = POCY_URL_PT;
                    } else if (Locale.getDefault().getCountry().equals("BR")) {
                        url = POCY_URL_BR;
                    } else {
                        url = POCY_URL_PT;
                    }
                } else if (language.equals("fr")) {
                    if (Locale.getDefault().getCountry().equals("FR")) {
                        url = POCY_URL_FR;
                    } else if (Locale.getDefault().getCountry().equals("CA")) {
                        url = POCY_URL_CA;
                    } else {
                        url = POCY_URL_FR;
                    }
                } else if (language.equals("de")) {
                    url = POCY_URL_DE;
                } else if (language.equals("it")) {
                    url = POCY_URL_IT;
                } else if (language.equals("nl")) {
                    url = POCY_URL_NL;
                } else if (language.equals("tr")) {
                    url = POCY_URL_TR;
                } else if (language.equals("zh")) {
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        url = POCY_URL_CN;
                    } else if (Locale.getDefault().getCountry().equals("TW")) {
                        url = POCY_URL_TW;
                    } else {
                        url = POCY_URL_CN;
                    }
                } else if (language.equals("th")) {
                    url = POCY_URL_TH;
                } else if (language.equals("id")) {
                    url = POCY_URL_ID;
                } else if (language.equals("ar")) {
                    url = POCY_URL_AE;
                } else if (language.equals("fa")) {
                    url = POCY_URL_IR;
                } else if (language.equals("he") || language.equals("iw")) {
                    url = POCY_URL_IL;
                } else if (language.equals("ja")) {
                    url = POCY_URL_JP;
                } else if (language.equals("sv")) {
                    url = POCY_URL_SE;
                } else if (language.equals("da")) {
                    url = POCY_URL_DK;
                } else if (language.equals("nb")) {
                    url = POCY_URL_NO;
                } else if (language.equals("pl")) {
                    url = POCY_URL_PL;
                } else if (language.equals("el")) {
                    url = POCY_URL_GR;
                } else if (language.equals("fi")) {
                    url = POCY_URL_FI;
                } else if (language.equals("cs")) {
                    url = POCY_URL_CZ;
                } else if (language.equals("hu")) {
                    url = POCY_URL_HU;
                }else if(language.equals("ro")){
                    url = POCY_URL_RO;
                } else {
                    // A language with no branch gets the US English page.
                    url = POCY_URL_US;
                }

            }

            // OTA Eula
        } else if (eulaPrivacyAreaCode == 3) {
            // Firmware-licence group, with the same language and country rules and test or
            // production chosen by the same flag.
            if (SPHelper.getInstance().getTestServer()) {
                if (language.equals("en")) {
                    if (Locale.getDefault().getCountry().equals("US")) {
                        url = OTA_EULA_TEST_URL_US;
                    } else if (Locale.getDefault().getCountry().equals("GB")) {
                        url = OTA_EULA_TEST_URL_GB;
                    } else {
                        url = OTA_EULA_TEST_URL_US;
                    }
                } else if (language.equals("ru")) {
                    url = OTA_EULA_TEST_URL_RU;
                } else if (language.equals("es")) {
                    if (Locale.getDefault().getCountry().equals("ES")) {
                        url = OTA_EULA_TEST_URL_ES;
                    } else if (Locale.getDefault().getCountry().equals("MX")) {
                        url = OTA_EULA_TEST_URL_MX;
                    } else {
                        url = OTA_EULA_TEST_URL_ES;
                    }
                } else if (language.equals("pt")) {
                    if (Locale.getDefault().getCountry().equals("PT")) {
                        url = OTA_EULA_TEST_URL_PT;
                    } else if (Locale.getDefault().getCountry().equals("BR")) {
                        url = OTA_EULA_TEST_URL_BR;
                    } else {
                        url = OTA_EULA_TEST_URL_PT;
                    }
                } else if (language.equals("fr")) {
                    if (Locale.getDefault().getCountry().equals("FR")) {
                        url = OTA_EULA_TEST_URL_FR;
                    } else if (Locale.getDefault().getCountry().equals("CA")) {
                        url = OTA_EULA_TEST_URL_CA;
                    } else {
                        url = OTA_EULA_TEST_URL_FR;
                    }
                } else if (language.equals("de")) {
                    url = OTA_EULA_TEST_URL_DE;
                } else if (language.equals("it")) {
                    url = OTA_EULA_TEST_URL_IT;
                } else if (language.equals("nl")) {
                    url = OTA_EULA_TEST_URL_NL;
                } else if (language.equals("tr")) {
                    url = OTA_EULA_TEST_URL_TR;
                } else if (language.equals("zh")) {
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        url = OTA_EULA_TEST_URL_CN;
                    } else if (Locale.getDefault().getCountry().equals("TW")) {
                        url = OTA_EULA_TEST_URL_TW;
                    } else {
                        url = OTA_EULA_TEST_URL_CN;
                    }
                } else if (language.equals("th")) {
                    url = OTA_EULA_TEST_URL_TH;
                } else if (language.equals("id")) {
                    url = OTA_EULA_TEST_URL_ID;
                } else if (language.equals("ar")) {
                    url = OTA_EULA_TEST_URL_AE;
                } else if (language.equals("fa")) {
                    url = OTA_EULA_TEST_URL_IR;
                } else if (language.equals("he") || language.equals("iw")) {
                    url = OTA_EULA_TEST_URL_IL;
                } else if (language.equals("ja")) {
                    url = OTA_EULA_TEST_URL_JP;
                } else if (language.equals("sv")) {
                    url = OTA_EULA_TEST_URL_SE;
                } else if (language.equals("da")) {
                    url = OTA_EULA_TEST_URL_DK;
                } else if (language.equals("nb")) {
                    url = OTA_EULA_TEST_URL_NO;
                } else if (language.equals("pl")) {
                    url = OTA_EULA_TEST_URL_PL;
                } else if (language.equals("el")) {
                    url = OTA_EULA_TEST_URL_GR;
                } else if (language.equals("fi")) {
                    url = OTA_EULA_TEST_URL_FI;
                } else if (language.equals("cs")) {
                    url = OTA_EULA_TEST_URL_CZ;
                } else if (language.equals("hu")) {
                    url = OTA_EULA_TEST_URL_HU;
                }else if(language.equals("ro")){
                    url = OTA_EULA_TEST_URL_RO;
                } else {
                    url = OTA_EULA_TEST_URL_US;
                }
            } else {
                if (language.equals("en")) {
                    if (Locale.getDefault().getCountry().equals("US")) {
                        url = OTA_EULA_URL_US;
                    } else if (Locale.getDefault().getCountry().equals("GB")) {
                        url = OTA_EULA_URL_GB;
                    } else {
                        url = OTA_EULA_URL_US;
                    }
                } else if (language.equals("ru")) {
                    url = OTA_EULA_URL_RU;
                } else if (language.equals("es")) {
                    if (Locale.getDefault().getCountry().equals("ES")) {
                        url = OTA_EULA_URL_ES;
                    } else if (Locale.getDefault().getCountry().equals("MX")) {
                        url = OTA_EULA_URL_MX;
                    } else {
                        url = OTA_EULA_URL_ES;
                    }
                } else if (language.equals("pt")) {
                    if (Locale.getDefault().getCountry().equals("PT")) {
                        url = OTA_EULA_URL_PT;
                    } else if (Locale.getDefault().getCountry().equals("BR")) {
                        url = OTA_EULA_URL_BR;
                    } else {
                        url = OTA_EULA_URL_PT;
                    }
                } else if (language.equals("fr")) {
                    if (Locale.getDefault().getCountry().equals("FR")) {
                        url = OTA_EULA_URL_FR;
                    } else if (Locale.getDefault().getCountry().equals("CA")) {
                        url = OTA_EULA_URL_CA;
                    } else {
                        url = OTA_EULA_URL_FR;
                    }
                } else if (language.equals("de")) {
                    url = OTA_EULA_URL_DE;
                } else if (language.equals("it")) {
                    url = OTA_EULA_URL_IT;
                } else if (language.equals("nl")) {
                    url = OTA_EULA_URL_NL;
                } else if (language.equals("tr")) {
                    url = OTA_EULA_URL_TR;
                } else if (language.equals("zh")) {
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        url = OTA_EULA_URL_CN;
                    } else if (Locale.getDefault().getCountry().equals("TW")) {
                        url = OTA_EULA_URL_TW;
                    } else {
                        url = OTA_EULA_URL_CN;
                    }
                } else if (language.equals("th")) {
                    url = OTA_EULA_URL_TH;
                } else if (language.equals("id")) {
                    url = OTA_EULA_URL_ID;
                } else if (language.equals("ar")) {
                    url = OTA_EULA_URL_AE;
                } else if (language.equals("fa")) {
                    url = OTA_EULA_URL_IR;
                } else if (language.equals("he") || language.equals("iw")) {
                    url = OTA_EULA_URL_IL;
                } else if (language.equals("ja")) {
                    url = OTA_EULA_URL_JP;
                } else if (language.equals("sv")) {
                    url = OTA_EULA_URL_SE;
                } else if (language.equals("da")) {
                    url = OTA_EULA_URL_DK;
                } else if (language.equals("nb")) {
                    url = OTA_EULA_URL_NO;
                } else if (language.equals("pl")) {
                    url = OTA_EULA_URL_PL;
                } else if (language.equals("el")) {
                    url = OTA_EULA_URL_GR;
                } else if (language.equals("fi")) {
                    url = OTA_EULA_URL_FI;
                } else if (language.equals("cs")) {
                    url = OTA_EULA_URL_CZ;
                } else if (language.equals("hu")) {
                    url = OTA_EULA_URL_HU;
                }else if(language.equals("ro")){
                    url = OTA_EULA_URL_RO;
                } else {
                    // A language with no branch gets the US English page.
                    url = OTA_EULA_URL_US;
                }

            }

        }
        // Logged for every resolution; the value is null only when the group code was not 1, 2 or
        // 3.
        LogUtil.DLog(TAG, "EULA URL：====" + url);
        return url;
    }

    /**
     * Agree-style licence mode, used for both EULA_AGREE and EULA_FIRMWARE: shows the right
     * (agree) container and the licence title.
     */
    private void setModeEulaAgree() {
        mlayRight.setVisibility(View.VISIBLE);
        titleTV.setText(getText(R.string.eula));
    }


    /**
     * Read-only licence mode: hides the whole accept/decline row and shows the licence title.
     */
    private void setModeEulaView() {
        mBottomLayout.setVisibility(View.GONE);
        titleTV.setText(getText(R.string.eula));
    }

    /**
     * Agree-style policy mode: shows the right (agree) container and the policy title.
     */
    private void setModePAgree() {
        mlayRight.setVisibility(View.VISIBLE);
        titleTV.setText(getText(R.string.policy));
    }

    /**
     * Read-only policy mode: hides the accept/decline row and shows the policy title.
     */
    private void setModePView() {
        mBottomLayout.setVisibility(View.GONE);
        titleTV.setText(getText(R.string.policy));
    }

    /**
     * Shows a warning after the user declines; the message depends on the mode. Both licence modes
     * share one message, and the policy agree mode has its own. Declining does not finish the
     * screen, so the user stays here and can still accept.
     */
    private void showDisagreeWarningDialog(final int type) {
        BaseDialogFragment disagreeWarningFragment = new BaseDialogFragment();
        switch (type) {
            case EULA_AGREE:
            case EULA_FIRMWARE:
                // Both licence modes fall through to one case and get the same licence warning.
                disagreeWarningFragment.setMsg("", getString(R.string.msg_disagree_eula_waring));
                break;
            case P_AGREE:
                disagreeWarningFragment.setMsg("", getString(R.string.msg_disagree_pp_waring));
                break;

        }
        // Shown through the fragment manager, tagged with this class's name.
        disagreeWarningFragment.show(getSupportFragmentManager(), getClass().getName());
    }


    /**
     * Single click handler for the controls wired to this activity. The agree branch chooses what
     * to persist and where to go based on eulaType.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back control simply closes the screen without recording any choice.
            case R.id.back:
                finish();
                break;
            // The left container is the decline control; it only warns and stays on this screen.
            case R.id.left_layout:
                showDisagreeWarningDialog(this.eulaType);
                break;
            // Agree can come from the right container or from the agree text view's id. The view
            // modes have no branch here, so agreeing there does nothing.
            case R.id.right_layout:
            case R.id.btn_eula_agree:
                if (this.eulaType == EULA_AGREE) {
                    // Records the licence version the splash screen read from the server as
                    // accepted.
                    SPHelper.getInstance().setEulaVersion(SplashActivity.eulaServerVersion);
                    // is_pp_show is read again from the intent; when set, the policy still has to
                    // be accepted before reaching the home screen.
                    boolean isPPShow = getIntent().getBooleanExtra("is_pp_show", false);
                    if (isPPShow) {
                        // Chains into a new instance of this screen in P_AGREE mode. Passing TAG
                        // as src_activity makes its error dialog retry in place rather than go
                        // back.
                        Intent intent = new Intent(this, EulaActivity.class);
                        intent.putExtra("eula_type", P_AGREE);
                        intent.putExtra("src_activity", TAG);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(this, HomeActivity.class));
                    }

                    // The licence screen always finishes, so back from the next screen does not
                    // return here.
                    finish();
                } else if (this.eulaType == EULA_FIRMWARE) {
                    // Firmware mode hands the decision back to the caller as the activity result
                    // instead of storing anything.
                    setResult(ACTIVITY_RESULT_CODE_FIRMWARE_DOWNLOAD_AGREE);
                    finish();
                } else if (this.eulaType == P_AGREE) {
                    // Accepting the policy marks first launch as done and stores the policy
                    // version the splash screen read from the server.
                    SPHelper.getInstance().firstOpen(false);
                    SPHelper.getInstance().setPPVersion(SplashActivity.ppServerVersion);
                    // Russia
                    if(Locale.getDefault().getCountry().equals("RU")){
                        // The stored search-engine setting depends only on the locale country at
                        // accept time: 3 for RU, 0 for every other country.
                        SPHelper.getInstance().setSearchEngine(3);
                    }else{
                        SPHelper.getInstance().setSearchEngine(0);
                    }
                    // After the policy the flow always continues to the home screen, and this
                    // screen finishes.
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                }
        }
    }


    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling; the error dialog's back path also goes
        // through here.
        super.onBackPressed();
    }
}
