package com.fentezo.bloodwulin2;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.fenrevo.paysdk.util.DeviceId;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * All helpers read AppActivity.m_Context, so it must be set before any call.
 */
public class DeviceInfo {
    /**
     * A null service becomes an exception, which sends the caller into its catch block and its
     * empty-string return.
     */
    private static TelephonyManager getTelephonyManager() throws Exception {
        TelephonyManager tm = (TelephonyManager) AppActivity.m_Context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            throw new Exception("get TelephoneyManager fail!");
        }
        return tm;
    }

    private static WifiManager getWifiManager() throws Exception {
        WifiManager wifiManager = (WifiManager) AppActivity.m_Context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            throw new Exception("get WifiManager fail!");
        }
        return wifiManager;
    }

    /**
     * Returns the unique device ID.
     * for example,the IMEI for GSM and the MEID or ESN for CDMA phones
     */
    public final static String getDeviceId() {
        try {
            // Only an exception yields ""; a null from getDeviceId is returned as is.
            return getTelephonyManager().getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the device model.
     */
    public final static String getName() {
        return getModel();
    }

    /**
     * android mobile model, such as SAMSUNG N7100
     */
    public final static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * android mobile factory name, such as SAMSUNG
     */
    public final static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Returns the device ID, or an empty string on failure.
     */
    public final static String getSerial() {
        try {
            return getTelephonyManager().getDeviceId();
        } catch (Exception e) {
            System.out.println("java get device id fail!");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the device ID followed by the device UUID.
     */
    public final static String getMacAddress() {
        // Despite the name, this joins the telephony device ID and DeviceId's device UUID with
        // no separator. A null device ID is appended as the text "null".
        try {
            TelephonyManager tm = getTelephonyManager();
            StringBuilder combinedId = new StringBuilder();
            combinedId.append(tm.getDeviceId());
            DeviceId uuidFactory = new DeviceId(AppActivity.m_Context);
            combinedId.append(uuidFactory.getDeviceId());
            return combinedId.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return "";
    }

    /**
     * Returns "" when the manager is unavailable or any call throws.
     */
    public final static String getWifiMacAddress() {
        String mac_address = "";
        try {
            WifiManager wifiManager = getWifiManager();
            if (wifiManager == null) {
                throw new Exception("get WifiManager fail!");
            } else {
                if (wifiManager.isWifiEnabled()) {
                    mac_address = wifiManager.getConnectionInfo().getMacAddress();
                } else {
                    // Wi-Fi is turned on briefly to read the address
                    wifiManager.setWifiEnabled(true);
                    try {
                        mac_address = wifiManager.getConnectionInfo().getMacAddress();
                    } finally {
                        // Wi-Fi is switched back off even if reading the address threw.
                        wifiManager.setWifiEnabled(false);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac_address;
    }

    /**
     * Returns the ISO country code of the current network,
     * or an empty string on failure.
     */
    public final static String getSimCountryCode() {
        try {
            return getTelephonyManager().getNetworkCountryIso();
        } catch (Exception e) {
            System.out.println("java get sim card country code fail!");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the serial number of the SIM, if applicable.
     * Return null if it is unavailable.
     */
    public final static String getSimSerial() {
        try {
            // Only an exception yields ""; a null serial is passed through.
            return getTelephonyManager().getSimSerialNumber();
        } catch (Exception e) {
            System.out.println("java get sim serial fail!");
            System.out.println(e.toString());
        }
        return "";
    }

    /**
     * Returns the trimmed text after the first ':' on the first line of /proc/cpuinfo containing
     * "Serial". For example, "Serial : 12ab" gives "12ab". Returns null when no line matches or on
     * any error.
     */
    public static final String getCpuSerial() {
        String result = null;
        InputStreamReader streamReader = null;
        LineNumberReader input = null;
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            streamReader = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(streamReader);

            String line;

            while ((line = input.readLine()) != null) {
                if (line.indexOf("Serial") > -1) {
                    // With no ':' on the line, indexOf gives -1, so the whole line is returned,
                    // trimmed.
                    result = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    break;
                }
            }

            // The finally block closes these again. Closing an already closed reader has no
            // effect.
            input.close();
            streamReader.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (streamReader != null) {
                    streamReader.close();
                }
            } catch (Exception e) {
                System.out.println("java get cpu reader stream close exception!");
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the cpu serial number, else null
     */
    public static final String getCpuModel() {
        return getCpuSerial();
    }

    /**
     * For example, RELEASE "9" with SDK_INT 28 gives "9(28)".
     */
    public final static String getSystemVersion() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(android.os.Build.VERSION.RELEASE);
        buffer.append("(");
        buffer.append(android.os.Build.VERSION.SDK_INT);
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Both identifier getters return the same combined value as getMacAddress.
     */
    public final static String getIdentifier() {
        return getMacAddress();
    }


    public final static String getIdentifierForVendor() {
        return getMacAddress();
    }

    public final static String getSystemName() {
        return "Android";
    }
}
