package jp.selvedex.mbg.avh.caravassist.DB;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;

/** What updateHuInfo answers at login (step 1-3) for the HU the phone talks to, the slot selected and the way in. */
@RunWith(RobolectricTestRunner.class)
public class HuDBHelperTest {

    /**
     * The HU saved in slot 1 by setUp.
     */
    private static final String A = AppSteps.BD;

    @Before
    public void setUp() {
        // slot 1 holds HU A (KM951/JP)
        AppSteps.registeredHu("KM951", "JP", "2.80000");
    }

    private static HuInfoModel reported(String bd, String model, String destination) {
        HuInfoModel hu = new HuInfoModel();
        hu.setHu_id(bd);
        hu.setModelNumber(model);
        hu.setDestination(destination);
        return hu;
    }

    /**
     * This sets up the login as the app would see it: the chosen slot's HU is current, with that
     * slot's id. The way in is a view id: vp_home_hu registers, tv_hu_connect_state reconnects,
     * and 0 is neither.
     */
    private static int login(int slot, int way, HuInfoModel reported) {
        BaseApplication.setHu(HuDBHelper.getInstance().getHuByDisplayOrderId(slot));
        // An empty slot still gives a model, whose hu_id is null.
        BaseApplication.getHu().setDisplayOrderId(slot);
        BaseApplication.setDataTransferMethod(way);
        return HuDBHelper.getInstance().updateHuInfo(reported);
    }

    @Test
    public void registeringIntoASlot() {
        int register = R.id.vp_home_hu;
        assertEquals(HuDBHelper.RESULT_LOGIN_SUCCESS, login(2, register, reported("66:77:88:99:AA:BB", "KM837", "UC")));
        assertEquals("66:77:88:99:AA:BB", HuDBHelper.getInstance().getHuByDisplayOrderId(2).getHu_id());
        // an HU already in a slot is not registered twice
        assertEquals(HuDBHelper.RESULT_CONNECT_SWITCH_ANOTHER_HU, login(3, register, reported(A, "KM951", "JP")));
        // refused: KB045D, no BD address
        assertEquals(HuDBHelper.RESULT_LOGIN_ERROR, login(3, register, reported("CC:CC:CC:CC:CC:CC", "KB045D", "UC")));
        assertEquals(HuDBHelper.RESULT_LOGIN_ERROR, login(3, register, reported("", "KM837", "UC")));
        // neither a registration nor a reconnection
        assertEquals(HuDBHelper.RESULT_LOGIN_ERROR, login(3, 0, reported("CC:CC:CC:CC:CC:CC", "KM837", "UC")));
        // The refused logins leave slot 3 empty.
        assertEquals(null, HuDBHelper.getInstance().getHuByDisplayOrderId(3).getHu_id());
    }

    @Test
    public void reconnectingTheSlotsHu() {
        int reconnect = R.id.tv_hu_connect_state;
        assertEquals(HuDBHelper.RESULT_LOGIN_SUCCESS, login(1, reconnect, reported(A, "KM951", "JP")));
        // another HU than the slot's
        assertEquals(HuDBHelper.RESULT_CONNECT_SWITCH_ANOTHER_HU, login(1, reconnect, reported("66:77:88:99:AA:BB", "KM951", "JP")));
        // the slot's HU reports another model than the slot holds
        assertEquals(HuDBHelper.RESULT_CONNECT_ANOTHER_HU, login(1, reconnect, reported(A, "KM950", "UC")));
        // The slot keeps its model after a report of another model.
        assertEquals("KM951", HuDBHelper.getInstance().getHuByDisplayOrderId(1).getModelNumber());
    }
}
