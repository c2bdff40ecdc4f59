package jp.selvedex.mbg.avh.caravassist.Util;

import android.content.Context;

import com.example.datapipelibrary.utils.WifiUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;

/**
 * the phone's Wi-Fi hotspot, through which the HU is reached for the firmware transfer
 */
public class WifiAPManagerUtil {
    private static final String TAG = "WifiAPManagerUtil";

    public WifiAPManagerUtil(Context context) {
    }

    /**
     * @return true if the hotspot is on (WifiUtils of the DataPipe library reads it)
     */
    public static boolean isWifiApEnabled() {
        return new WifiUtils(BaseApplication.getContext(), null).getWifiHotspotStatus();
    }

    /**
     * @return the IP addresses of the devices connected to the hotspot (ARP table)
     */
    public ArrayList<String> getConnectedIP() {
        ArrayList<String> connectedIP = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line = br.readLine(); // header
            while ((line = br.readLine()) != null) {
                // Columns are separated by runs of spaces. Index 0 is the IP and index 3 the
                // hardware address.
                String[] items = line.split(" +");
                // An all-zero hardware address marks an entry without a resolved device, so that
                // device is not counted.
                if (items.length > 3 && !items[3].equals("00:00:00:00:00:00")) {
                    connectedIP.add(items[0]);
                }
            }
        } catch (IOException e) {
            // On a read error, the IPs gathered so far are returned.
            LogUtil.ELog(TAG, "getConnectedIP: ", e);
        }
        return connectedIP;
    }
}
