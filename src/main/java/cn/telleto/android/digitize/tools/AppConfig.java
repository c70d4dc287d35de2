package cn.telleto.android.digitize.tools;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * Device information sent with requests (MID, ADID, PMOD, OSV) and the device parts of the local
 * database key. The values are read once, when the single instance is built.
 */
public class AppConfig {
    private static final String TAG = AppConfig.class.getSimpleName();
    private static AppConfig instance = null;
    private String mid;
    private String adid;

    /**
     * The application instance is null before DigitizeApplication.onCreate runs. The Android id
     * then cannot be read, and the device id is read as "".
     */
    private AppConfig() {
        Context context = DigitizeApplication.getInstance();
        this.mid = readDeviceId(context);
        this.adid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The phone's device id (IMEI), or "" when the app may not read it.
     */
    public String getMid() {
        return mid;
    }

    /**
     * The Android id; it is also the seed of the fourth database key part.
     */
    public String getAdid() {
        return adid;
    }

    public String getPmod() {
        return Build.MODEL;
    }

    public String getOsv() {
        return Build.VERSION.RELEASE;
    }

    public String getExtraId() {
        return Build.SERIAL;
    }

    /**
     * The first three database key parts: board, brand and CPU ABI, the values DbKeyStore keeps.
     */
    public String getPart1() {
        // Read from Build on every call, unlike mid and adid, which are read once.
        return Build.BOARD;
    }

    public String getPart2() {
        return Build.BRAND;
    }

    public String getPart3() {
        return Build.CPU_ABI;
    }

    private static String readDeviceId(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the device id can throw when the phone-state permission is missing; the
            // catch below turns that into "".
            String deviceId = telephony == null ? null : telephony.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return "";
        }
    }
}
