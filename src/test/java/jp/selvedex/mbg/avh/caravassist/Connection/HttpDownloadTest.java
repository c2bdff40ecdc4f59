/*
 * Checks which published firmware getFirmwareVersionFromServer picks for an HU. found builds a
 * fresh FirmwareServer and lets the lambda publish entries, each with a model, destination,
 * version, payload, supported range and optional release date. It then asks the HttpDownload
 * singleton and reduces the answer to its version or null. The cases cover the range ends, the
 * release-date cutoff, model and destination matching, and the choice among several entries.
 */
package jp.selvedex.mbg.avh.caravassist.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.function.Consumer;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import standin.FirmwareServer;

/** Which firmware on the server is the one for an HU (getFirmwareVersionFromServer). */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {

    /**
     * One 1000-byte payload is shared by every publish; these checks compare only versions.
     */
    private static final byte[] SPLIT = new byte[1000];

    /**
     * Every HU built here has the same address, so only its model, destination and firmware
     * version string differ between cases.
     */
    private static HuInfoModel hu(String modelNumber, String destination, String firmwareVersion) {
        HuInfoModel hu = new HuInfoModel();
        hu.setHu_id("00:11:22:33:44:55");
        hu.setModelNumber(modelNumber);
        hu.setDestination(destination);
        hu.setFirmwareVersion(firmwareVersion);
        return hu;
    }

    /** The version found for hu with only what publish puts on the server, or null. */
    private static Double found(HuInfoModel hu, Consumer<FirmwareServer> publish) {
        FirmwareServer server = new FirmwareServer();
        publish.accept(server);
        FirmwareModel firmware = HttpDownload.getInstance().getFirmwareVersionFromServer(hu);
        // A null lookup becomes null rather than a version, which the assertNull checks rely on.
        return firmware == null ? null : firmware.getVersion();
    }

    @Test
    public void onlyAReleasedFirmwareForTheHusModelDestinationAndVersionRangeIsFound() {
        HuInfoModel km836 = hu("KM836", "UC", "1.50000");
        String today = LocalDate.now().toString();
        // releasedOn takes LocalDate's ISO text; tomorrow lies one day past the cutoff, while
        // today is still inside it.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // the support range holds both ends
        assertEquals(1.9, found(km836, s -> s.publish("KM836", "UC", 1.9, SPLIT).supports(1.5, 1.8)), 0);
        assertEquals(1.9, found(km836, s -> s.publish("KM836", "UC", 1.9, SPLIT).supports(1.0, 1.5)), 0);
        // The HU's "1.50000" equals 1.5 as a number: ranges that stop a millionth short of it on
        // either side find nothing.
        assertNull(found(km836, s -> s.publish("KM836", "UC", 1.9, SPLIT).supports(1.500001, 1.8)));
        assertNull(found(km836, s -> s.publish("KM836", "UC", 1.9, SPLIT).supports(1.0, 1.499999)));
        // released today or before
        assertEquals(1.9, found(km836, s -> s.publish("KM836", "UC", 1.9, SPLIT).supports(1.0, 1.8).releasedOn(today)), 0);
        assertNull(found(km836, s -> s.publish("KM836", "UC", 1.9, SPLIT).supports(1.0, 1.8).releasedOn(tomorrow)));
        // the HU's model and destination
        assertNull(found(km836, s -> s.publish("KM836", "BR", 1.9, SPLIT).supports(1.0, 1.8)));
        assertNull(found(km836, s -> s.publish("KM837", "UC", 1.9, SPLIT).supports(1.0, 1.8)));
        // of several that fit, the last listed
        assertEquals(2.0, found(km836, s -> {
            s.publish("KM836", "UC", 1.9, SPLIT).supports(1.0, 1.8);
            s.publish("KM836", "UC", 2.0, SPLIT).supports(1.0, 1.9);
        }), 0);
    }

    @Test
    public void aKb045IsCheckedInThe23MidDaSummaryWhateverHuIsOnHome() {
        // Home's current HU is a different model, so the match must come from the HU passed in and
        // not from BaseApplication.
        BaseApplication.setHu(hu("KM836", "UC", "1.50000"));
        HuInfoModel kb045 = hu("KB045", "UC", "1.00000");
        // KB045's own 1.00000 lies within 1.0 to 1.09, so its 1.1 is found.
        assertEquals(1.1, found(kb045, s -> s.publish("KB045", "UC", 1.1, SPLIT).supports(1.0, 1.09)), 0);
    }
}
