/*
 * Shows a full-screen splash layout, then on a background thread waits one second, fetches the
 * current EULA and privacy-policy version strings over HTTP, and compares them numerically with
 * the versions stored through SPHelper. The comparison sets the static isEulaNew and isPPNew
 * flags. Those flags, with the stored start-guide and first-open flags, decide whether to open the
 * start guide, the EULA screen (with extras saying which documents to show), or the home screen.
 * The fetch writes into the static version strings that onCreate first resets to "0.0", so a
 * failed fetch leaves those defaults. onDestroy and onBackPressed clear mIsRunning, so a thread
 * still in flight does not start another screen.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Model.EulaPPVersionModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * The application splash activity to display now.
 */
public class SplashActivity extends FragmentActivity {

    // Check thread running status.
    private boolean mIsRunning;

    // The thread handler, use it to stop thread.
    private Thread myThread;

    private final String TAG = "SplashActivity";

    /**
     * Holds the connection opened by getServerEulaPPVersion and is reassigned on each call.
     */
    private HttpURLConnection mConnection = null;
    public static final int HTTP_TIMEOUT = 10 * 1000;
    /**
     * Last parsed response body; stays null until a fetch returns HTTP 200 and parses.
     */
    EulaPPVersionModel versionModel;
    /**
     * Static and reset in every onCreate, so each splash launch recomputes these flags from
     * scratch. A flag becomes true only when the server value is numerically greater than the
     * stored one.
     */
    public static boolean isEulaNew ;
    public static boolean isPPNew ;
    /**
     * Server version strings stay "0.0" until a successful fetch replaces them. They must parse
     * with Double.valueOf, or the comparison in run throws.
     */
    public static String eulaServerVersion;
    public static String ppServerVersion;

    /**
     * By using this method to set the font size of text not reactive
     * with the system settings
     *
     * @return the Resources object that allows access to the application resources.
     */
    @Override
    public Resources getResources() {
        // Applies a default Configuration (font scale 1.0) to the shared Resources on every call,
        // so this screen ignores the system font size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Call this method to detect changes to the text size
     * from the system settings during editing
     *
     * @param newConfig configuration which will be updated
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a non-default font scale triggers a re-apply, and getResources then forces it back
        // to 1.0.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously
     *                           being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The statics are reset before anything else, so flags from an earlier launch cannot leak
        // into this run's routing.
        mIsRunning = true;
        isEulaNew = false;
        isPPNew = false;
        eulaServerVersion = "0.0";
        ppServerVersion = "0.0";

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Hide status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The network fetch has to run off the main thread, because Android rejects network calls
        // made on it. The one-second sleep also keeps the splash visible at least that long.
        myThread = new Thread () {
            @Override
            public void run() {
                try {
                    sleep(1*1000);

                    getServerEulaPPVersion();
                    // Example: server "1.2" against stored "1.1" makes compare return a positive
                    // value, so the EULA counts as new. If the fetch failed, the server value
                    // stays "0.0", which is not greater than any positive stored version, so
                    // nothing is flagged new.
                    if (Double.compare(Double.valueOf(eulaServerVersion) , Double.valueOf(SPHelper.getInstance().getEulaPPVersion().first)) > 0) {
                        isEulaNew = true;
                    }

                    if (Double.compare(Double.valueOf(ppServerVersion) , Double.valueOf(SPHelper.getInstance().getEulaPPVersion().second)) > 0) {
                          isPPNew = true;
                    }

                    // False here means the user pressed back or the activity was destroyed during
                    // the sleep or the fetch, so no screen is started.
                    if (mIsRunning) {
                        // Once the start guide is done, a first open shows both documents.
                        // Otherwise the two flags pick the EULA screen variant or go straight
                        // home. eula_type is 2 whenever the EULA is shown and 3 when only the
                        // policy is shown.
                        if (SPHelper.getInstance().isNotShowStartGuide()) {
                            if(SPHelper.getInstance().isFirstOpen())
                            {
                                Intent intent = new Intent(getApplicationContext(), EulaActivity.class);
                                intent.putExtra("eula_type", 2);
                                intent.putExtra("is_eula_show", true);
                                intent.putExtra("is_pp_show", true);
                                intent.putExtra("src_activity", "SplashActivity");
                                startActivity(intent);
                            }
                        else if(isEulaNew && isPPNew)
                            {
                                Intent intent = new Intent(getApplicationContext(), EulaActivity.class);
                                intent.putExtra("eula_type", 2);
                                intent.putExtra("is_eula_show", true);
                                intent.putExtra("is_pp_show", true);
                                intent.putExtra("src_activity", "SplashActivity");
                                startActivity(intent);
                            }
                            else if (isEulaNew && !isPPNew)
                            {
                                Intent intent = new Intent(getApplicationContext(), EulaActivity.class);
                                intent.putExtra("eula_type", 2);
                                intent.putExtra("is_eula_show", true);
                                intent.putExtra("is_pp_show", false);
                                intent.putExtra("src_activity", "SplashActivity");
                                startActivity(intent);
                            }
                            else if(!isEulaNew && isPPNew)
                            {
                                Intent intent = new Intent(getApplicationContext(), EulaActivity.class);
                                intent.putExtra("eula_type", 3);
                                intent.putExtra("is_eula_show", false);
                                intent.putExtra("is_pp_show", true);
                                intent.putExtra("src_activity", "SplashActivity");
                                startActivity(intent);
                            }
                            else if(!isEulaNew && !isPPNew)
                            {
                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                startActivity(intent);
                            }

                        } else {
                            // Users who have not finished the start guide go there regardless of
                            // the version results.
                            Intent intent = new Intent(getApplicationContext(), StartGuideActivity.class);
                            startActivity(intent);
                        }
                    }
                    // Finishes the splash on every path that reaches this line, so pressing back
                    // on the next screen does not return here.
                    finish();
                } catch (Exception e) {
                    // Any exception in run, such as a NumberFormatException from a non-numeric
                    // stored version, is only printed, and finish() above is then not reached.
                    e.printStackTrace();
                }
            }
        };
        myThread.start();
    }

    /**
     * Gets the EULA and privacy policy version numbers from the server.
     */
    public void getServerEulaPPVersion()
    {
        URL url ;
        String json = null;
      

        try
        {
          // A stored flag picks the test endpoint or the production endpoint.
          if(SPHelper.getInstance().getTestServer())
          {
              url = new URL("https://clause.example/caravassist/test/versions.json");
          }
          else
          {
              url = new URL("https://clause.example/caravassist/prd/versions.json");
          }


            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setRequestMethod("GET");
            // One-second connect and read timeouts limit how long the splash can wait on the
            // server.
            mConnection.setConnectTimeout(1000);
            mConnection.setReadTimeout(1000);

            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("charset", "utf-8");

            Integer responseCode = mConnection.getResponseCode();
            LogUtil.DLog(TAG, "getFirmwareVersion " + "response code: " + responseCode);
            // A non-200 response skips parsing and leaves both server versions at "0.0".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Response is expected non big in this connection.
                InputStream in = mConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buff = new byte[128];
                int size;
                while (true) {
                    // Reads in 128-byte chunks until read returns -1 at end of stream, collecting
                    // the whole body in memory.
                    size = in.read(buff, 0, buff.length);
                    if (size != -1) {
                        bos.write(buff, 0, size);
                    } else {
                        break;
                    }
                }
                json = new String(bos.toByteArray(), "UTF-8");
                LogUtil.DLog(TAG, "Eula PP Version json: " + json);
                // fastjson maps the body onto the model. If the versions object is absent, the
                // getters below throw, the generic catch logs the error, and the "0.0" defaults
                // remain.
                versionModel = JSON.parseObject(json, EulaPPVersionModel.class);
                eulaServerVersion = versionModel.getVersions().getEula();
                ppServerVersion = versionModel.getVersions().getPp();

            }
        }
        catch (MalformedURLException e)
        {
            // Process error information for MalformedURLException.
            LogUtil.ELog(TAG, "MalformedURLException: " + e.getMessage(), e);
        }
        catch (IOException e)
        {
            // Process error information for IOException.
            LogUtil.ELog(TAG, "IOException: " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            // Process error information for Exception.
            LogUtil.ELog(TAG, "connection exception "  + e.getMessage(), e);
        }
    }

    /**
     * Perform operation before the Activity destroyed.
     */
    @Override
    protected void onDestroy() {
        // Mark thread running status false.
        mIsRunning = false;

        // Clear thread.
        if (myThread != null) {
            // Dropping the reference does not interrupt the thread. It keeps running, and only the
            // mIsRunning check stops it from starting another screen.
            myThread = null;
        }

        super.onDestroy();
    }

    /**
     * Process when pressing the back key on the current activity.
     */
    @Override
    public void onBackPressed() {
        // Mark thread running status false.
        mIsRunning = false;

        // Clear thread.
        if (myThread != null) {
            // As in onDestroy, the thread is not interrupted here; mIsRunning alone suppresses its
            // navigation.
            myThread = null;
        }

        super.onBackPressed();
    }
}
