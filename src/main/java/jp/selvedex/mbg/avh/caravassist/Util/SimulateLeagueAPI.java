package jp.selvedex.mbg.avh.caravassist.Util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Fixed league list shipped with the app (assets/league_list.json), in place of a league list API
 */
public class SimulateLeagueAPI {

    private static final String TAG = "SimulateLeagueAPI";

    private static final String LEAGUE_LIST_JSON = "league_list.json";

    /**
     * @return the league list JSON ({"league_ingor":[...]}), parsed as MockLeagueModel
     */
    public static String getOriginalFundData(Context context) {
        try (InputStream inputStream = context.getAssets().open(LEAGUE_LIST_JSON)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // The text is decoded only after all bytes are read, so a UTF-8 character split across
            // two buffers still decodes whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.ELog(TAG, "read " + LEAGUE_LIST_JSON + " error", e);
            // Any failure, including a missing asset, returns null, so callers must check for it.
            return null;
        }
    }
}
