/*
 * Feeds init_firmware_version_reply straight to JsonMsgManager for one registered HU, then checks
 * the OTA generation recorded for the login and the version saved in the database.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.mbg.avh.caravassist.Activity.FirmwareSteps;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.init_firmware_version_reply;

/** The HU's firmware version at login (init_firmware_version_reply): the OTA generation of the login, and the saved version. */
@RunWith(RobolectricTestRunner.class)
public class JsonMsgManagerFirmwareVersionTest {

    @Test
    public void theFirmwareVersionGivesTheOtaGeneration() {
        FirmwareSteps.registerHu("KM836", "UC", "1.50000");
        // Below 1.80000 gives OTA1, from 1.80000 to below 2.80000 gives OTA2, and 2.80000 or more
        // gives OTA3; the last case, 1.00000, shows the generation drops back after OTA3.
        String[][] cases = {{"1.799999", "OTA1"}, {"1.80000", "OTA2"}, {"2.799999", "OTA2"}, {"2.80000", "OTA3"}, {"1.00000", "OTA1"}};
        for (String[] c : cases) {
            JsonMsgManager.getInstance().queryResModelByJSONCmd(
                    "{\"command\":\"init_firmware_version_reply\",\"firmware_version\":\"" + c[0] + "\"}", new init_firmware_version_reply());
            // The version string is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], BaseApplication.getCurrentLoginVersion());
            assertEquals(c[0], HuDBHelper.getInstance().getAllHuList().get(0).getFirmwareVersion());
        }
    }
}
