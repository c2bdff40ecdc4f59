/*
 * Turns a comma-separated key=value response into a list of its values, in order. Null or empty
 * input gives null.
 */
package jp.selvedex.mbg.avh.caravassist.UnitApi;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @brief 車両側からレスポンスをパースする
 * @detail 車両側からレスポンスをパースする
 */
public class UnitResponseParser {

    private static final String TAG = UnitResponseParser.class.getSimpleName();

    private static final String START_STRING = "RET=";

    private static final String PARSE_COMMA = ",";

    private static final String PARSE_EQUAL = "=";

    private static final String NULL_STRING = "null";

    private static final String REPLACE_NONE = "";
    /**
     * @param responseCode
     * @note 車両側からレスポンスをパースする
     */
    public static List<String> parse(String responseCode) {
        // Null and empty input both return null, which callers treat as a format error.
        if (responseCode == null || responseCode.isEmpty()) return null;
        //String format is RET=0,CNT=1,NAME1=ABC,STATUS=1
        String[] responses = responseCode.split(PARSE_COMMA);
        List<String> resultList = new ArrayList<>();
        for (String response : responses) {
            if (response.contains(PARSE_EQUAL)) {
                // Only text after the last '=' is kept, and every "null" substring is removed:
                // "RET=0,CNT=1,NAME1=ABC" gives ["0","1","ABC"], "A=B=C" gives "C", and
                // "NAME=nullX" gives "X".
                resultList.add(response.trim().substring(response.trim().lastIndexOf(PARSE_EQUAL) + 1).replace(NULL_STRING, REPLACE_NONE));
            } else {
                // Parts without '=' are kept whole after trimming, so "RET=0,OK" gives ["0","OK"].
                resultList.add(response.trim().replace(NULL_STRING, REPLACE_NONE));
            }
        }
        return resultList;
    }
}
