/*
 * Gathers device, app and network facts through one lazily created singleton that holds the
 * application context. MAC lookup is layered: getMacAddress tries the wlan0 interface, then the
 * interface owning the first non-loopback IPv4 address, then WifiManager, filtering each result
 * through isValidMacAddress. getUniqueDeviceId then falls back from that MAC to the Android ID and
 * then to the telephony device ID. Many readers guard platform calls with checkPermission and turn
 * failures into fixed values such as "", null, "none" or the "02:00:00:00:00:00" placeholder.
 * getInstance must get a non-null context on its first call before any instance method can be
 * used.
 */
package cn.landenia.core.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;

public class DeviceHelper {
    /**
     * Created once by getInstance and never cleared in this class; only getInstance is
     * synchronized.
     */
    private static DeviceHelper instance;
    /**
     * Always the application context set in the constructor, shared by every lookup below.
     */
    private Context context;

    public static synchronized DeviceHelper getInstance(Context context) {

        // Only the first call with a non-null context creates the instance; a null context before
        // that returns null, and contexts passed on later calls are ignored.
        if (instance == null) {
            if (context != null)
                instance = new DeviceHelper(context);
        }

        return instance;
    }

    private DeviceHelper(Context context) {
        // Storing the application context instead of the one passed in keeps the static singleton
        // from holding on to a caller's Activity.
        this.context = context.getApplicationContext();
    }

    private boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi service reads as disabled.
        if (wifiManager == null)
            return false;

        return wifiManager.isWifiEnabled();
    }

    /**
     * Used by getMacAddress() to request Wi-Fi on and then straight back off; does nothing when
     * the Wi-Fi service is absent.
     */
    private void setWifiEnabled(boolean enabled) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return;

        wifiManager.setWifiEnabled(enabled);
    }

    /**
     * With no filters, only "02:00:00:00:00:00" is rejected; with filters, only the listed values
     * are rejected, so that placeholder then counts as valid unless it is listed. A null
     * macAddress is never valid.
     */
    private boolean isValidMacAddress(String macAddress, String... filterMacs) {
        if (macAddress == null)
            return false;
        if (filterMacs == null || filterMacs.length == 0)
            return !"02:00:00:00:00:00".equals(macAddress);

        // The match is exact and case-sensitive, so a filter of "AA:BB:CC:DD:EE:FF" does not
        // reject "aa:bb:cc:dd:ee:ff" as formatted by the lookups below.
        for (String s : filterMacs) {
            if (macAddress.equals(s))
                return false;
        }

        return true;
    }

    /**
     * Asks WifiManager for the current connection's MAC and returns the placeholder when the
     * service or connection info is missing or the call throws; a null from getMacAddress passes
     * through, and isValidMacAddress then rejects it.
     */
    @SuppressLint("HardwareIds")
    private String getWifiMacAddress() {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)
                return "02:00:00:00:00:00";

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null)
                return "02:00:00:00:00:00";

            return wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    /**
     * Scans every network interface for one named wlan0 in any case and formats the first such
     * interface with a non-empty hardware address.
     */
    private String getWlanMacAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return "02:00:00:00:00:00";
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (networkInterface == null) {
                    continue;
                }

                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress == null || hardwareAddress.length <= 0) {
                    continue;
                }

                StringBuilder stringBuilder = new StringBuilder();
                for (byte b : hardwareAddress) {
                    // Each byte becomes two lower-case hex digits plus a colon, and a negative
                    // byte is formatted unsigned, so {0x0a, -86} builds "0a:aa:".
                    stringBuilder.append(String.format("%02x:", b));
                }

                // Drops the trailing colon, giving "0a:aa" in that example; the non-empty check
                // above keeps length - 1 from reaching below zero.
                return stringBuilder.substring(0, stringBuilder.length() - 1);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no interface is named wlan0, none has a hardware address, or enumeration
        // throws.
        return "02:00:00:00:00:00";
    }

    /**
     * Finds the interface that owns getLocalInetAddress's address and formats its hardware address
     * the same way getWlanMacAddress does; every missing step yields the placeholder.
     */
    private String getMacByInetAddress() {
        try {
            InetAddress inetAddress = getLocalInetAddress();
            if (inetAddress == null) {
                return "02:00:00:00:00:00";
            }
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
            if (networkInterface == null) {
                return "02:00:00:00:00:00";
            }
            byte[] macBytes = networkInterface.getHardwareAddress();
            if (macBytes == null) {
                return "02:00:00:00:00:00";
            }
            if (macBytes.length <= 0) {
                return "02:00:00:00:00:00";
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : macBytes) {
                stringBuilder.append(String.format("%02x:", b));
            }
            return stringBuilder.substring(0, stringBuilder.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Returns the first non-loopback address without a colon on an up interface, in the order
     * NetworkInterface enumerates them; null when there is none.
     */
    private InetAddress getLocalInetAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            if (nis == null) {
                return null;
            }
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                // isUp can throw SocketException, which ends the whole search with null instead of
                // skipping just this interface.
                if (ni.isUp()) {
                    Enumeration<InetAddress> ias = ni.getInetAddresses();
                    while (ias.hasMoreElements()) {
                        InetAddress ia = ias.nextElement();
                        if (ia.isLoopbackAddress()) {
                            continue;
                        }
                        // skip IPv6 addresses
                        if (ia.getHostAddress().indexOf(':') >= 0) {
                            continue;
                        }
                        return ia;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is held and external storage reports MEDIA_MOUNTED;
     * any Throwable also yields false.
     */
    public boolean getSdcardState() {
        try {
            if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                return false;

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                return true;
            else
                return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns null instead of throwing when the storage directory cannot be resolved.
     */
    public String getSdcardPath() {
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Throwable e) {
            return null;
        }
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getAppName() {
        String name;
        int labelRes;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            name = applicationInfo.name;
            if (name != null) {
                // The application class name is returned only below API level 25, or on any level
                // when it ends in ".*"; otherwise the label is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || name.endsWith(".*")) {
                    return name;
                }
            }
            labelRes = applicationInfo.labelRes;
            // With no label resource the literal label is used, and String.valueOf turns a null
            // label into the text "null".
            if (labelRes <= 0)
                return String.valueOf(applicationInfo.nonLocalizedLabel);
        } catch (Throwable t) {
            // A failure while reading ApplicationInfo gives an empty name.
            return "";
        }
        // When the label resource cannot be loaded the catch returns the class name read above,
        // which can still be null.
        try {
            return this.context.getString(labelRes);
        } catch (Throwable t) {
            // fall back to the application info name
            return name;
        }
    }

    public String getModel() {
        String str = Build.MODEL;
        // Only a non-empty model is trimmed; null or empty comes back unchanged.
        if (!TextUtils.isEmpty(str))
            str = str.trim();
        return str;
    }

    public int getOSVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public String getOSVersionName() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Throwable t) {
            return null;
        }
    }

    public String getScreenSize() {
        int[] screenSize = ResHelper.getScreenSize(context);
        // In any orientation but portrait the two values swap, e.g. {1080, 1920} gives
        // "1080*1920" in portrait and "1920*1080" otherwise.
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return screenSize[0] + "*" + screenSize[1];
        return screenSize[1] + "*" + screenSize[0];
    }

    /**
     * Uses the SIM operator code and, only when that is null, the network operator code; the three
     * prefix groups map to three fixed carrier labels, and any other code, an empty one included,
     * gets the not-found label.
     */
    @SuppressLint("MissingPermission")
    public String getOperator() {
        //TelephonyManager 提供设备上获取通信服务相关的信息
        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        String operator = telephonyManager.getSimOperator();
        if(operator == null){
            operator = telephonyManager.getNetworkOperator();
        }
        if (operator != null) {
            if(operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46004") || operator.startsWith("46007")){
                return "中国移动";
            }else if(operator.startsWith("46001") || operator.startsWith("46006")|| operator.startsWith("46009")|| operator.startsWith("46010")){
                return "中国联通";
            }else if(operator.startsWith("46003") || operator.startsWith("46005")|| operator.startsWith("46011")){
                return "中国电信";
            }else {
                return "没有获取到运营商信息";
            }
        }else{
            return "没有获取到运营商信息";
        }
    }

    /**
     * Same lookup and prefix groups as getOperator, returned as numbers: the first group gives 2,
     * the second 1, the third 0, and any other or null code 3, so "46001" gives 1. The two methods
     * share no code, so a prefix change must be made in both.
     */
    public int getOperatorId() {
        //TelephonyManager 提供设备上获取通信服务相关的信息
        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        String operator = telephonyManager.getSimOperator();
        if(operator == null){
            operator = telephonyManager.getNetworkOperator();
        }
        if (operator != null) {
            if(operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46004") || operator.startsWith("46007")){
                return 2;
            }else if(operator.startsWith("46001") || operator.startsWith("46006")|| operator.startsWith("46009")|| operator.startsWith("46010")){
                return 1;
            }else if(operator.startsWith("46003") || operator.startsWith("46005")|| operator.startsWith("46011")){
                return 0;
            }else {
                return 3;
            }
        }else{
            return 3;
        }
    }

    /**
     * Reads the platform's non-public ActivityThread by reflection and returns the activity of the
     * first record whose paused flag is false, in the map's iteration order; the caught reflection
     * failures are printed and give null, as does having no unpaused record.
     */
    public Activity getTopActivity() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object currentActivityThread = activityThread.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThread.getDeclaredField("mActivities");
            // setAccessible is needed because these fields are non-public; the field names must
            // match the running platform's internals for the lookup to work.
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(currentActivityThread);
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");

                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);

                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前操作系统的语言，取值如：zh
     */
    public String getOSLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns one of "none", "wifi", "2g", "3g" or "4g".
     */
    public String getDetailNetworkTypeForStatic() {
        String networkType = "none";
        // 获取网络连接服务
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return networkType;
        }
        // 获取网络信息
        NetworkInfo networkInfo = null;
        // Without ACCESS_NETWORK_STATE networkInfo stays null, so the method returns "none" even
        // when the device is online.
        if (checkPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            networkInfo = conn.getActiveNetworkInfo();
        }
        // 判断网络是否可用(判断是否联网)
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return networkType;
        }


        //判断是否为wifi
        // 获取网络信息
        NetworkInfo wifiInfo = null;
        if (checkPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        // The Wi-Fi network's own state is checked, not the active network's type, so a Wi-Fi link
        // that is connected or still connecting yields "wifi" even when another network is the
        // active one.
        if (wifiInfo != null) {
            NetworkInfo.State wifiState = wifiInfo.getState();
            if (wifiState != null) {
                if (wifiState == NetworkInfo.State.CONNECTED
                        || wifiState == NetworkInfo.State.CONNECTING) {
                    return "wifi";
                }
            }
        }
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String subTypeName = networkInfo.getSubtypeName();
        // The generation comes from the telephony network type, not the active network's subtype;
        // for example NETWORK_TYPE_LTE gives "4g" and NETWORK_TYPE_HSPA gives "3g".
        int networkTypeID = phoneMgr.getNetworkType();
        switch (networkTypeID) {
            //2g
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
                networkType = "2g";
                break;
            //3g
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                networkType = "3g";
                break;
            //4g
            case NETWORK_TYPE_LTE:
                networkType = "4g";
                break;
            //网络类型还没有标注出的一些类型
            default:
                // Any type not listed above, such as a newer one, falls back to the active
                // network's subtype name, so an unlisted type whose subtype is "WCDMA" reports
                // "3g"; every other name reports "none".
                if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                        || subTypeName.equalsIgnoreCase("WCDMA")
                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
                    networkType = "3g";
                } else {
                    networkType = "none";
                }
                break;
        }

        return networkType;
    }

    /**
     * Tries the MAC address, then the Android ID, then the telephony device ID and returns the
     * first non-empty one; "" results when all are empty, and an exception in one lookup skips the
     * ones after it.
     */
    public String getUniqueDeviceId() {
        try {
            String mac = getMacAddress();
            if (!TextUtils.isEmpty(mac)) {
                return mac;
            }
            String androidId = getAndroidID();
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
            String deviceId = getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Android Id
     */
    @SuppressLint("HardwareIds")
    public String getAndroidID() {
        // A value this method treats as invalid and maps to "".
        final String invalidAndroidId = "9774d56d682e549c";
        String id = null;
        try {
            id = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (invalidAndroidId.equals(id)) {
                return "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null when the lookup throws; otherwise whatever the setting holds, which may itself be
        // null.
        return id;
    }

    /**
     * Null without READ_PHONE_STATE or when the telephony call throws.
     */
    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        String deviceId = null;
        try {
            if (checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Get the device's MAC address. If none is found while WIFI is off,
     * WIFI is switched on and off once and the lookup is repeated.
     */
    public String getMacAddress() {
        // Both INTERNET and ACCESS_WIFI_STATE must be granted, otherwise "" is returned without
        // any lookup.
        if (checkPermission(Manifest.permission.INTERNET) &&
                checkPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
            // Passing null leaves filterMacs as a null array, so isValidMacAddress applies its
            // default rule and rejects only the placeholder.
            String macAddress = getMacAddress(null);
            // The retry runs only when nothing was found and Wi-Fi was off; Wi-Fi is requested on
            // and then off, and the second result is returned as is, even if it is still "".
            if (macAddress.equals("") && !isWifiEnabled()) {
                setWifiEnabled(true);
                setWifiEnabled(false);
                return getMacAddress(null);
            }
            return macAddress;
        }
        return "";
    }

    /**
     * The sources are tried in a fixed order, wlan0 interface, IPv4-owning interface, then
     * WifiManager, and the first one isValidMacAddress accepts wins; non-empty filterMacs replace
     * the default placeholder check.
     */
    public String getMacAddress(String... filterMacs) {
        String macAddress = getWlanMacAddress();
        if (isValidMacAddress(macAddress, filterMacs)) {
            return macAddress;
        }
        macAddress = getMacByInetAddress();
        if (isValidMacAddress(macAddress, filterMacs)) {
            return macAddress;
        }
        macAddress = getWifiMacAddress();
        if (isValidMacAddress(macAddress, filterMacs)) {
            return macAddress;
        }
        // When every source is rejected the result is "", not the placeholder, and getMacAddress()
        // relies on that to decide whether to retry.
        return "";
    }


    /**
     * Method used to check application's permission given by the user
     */
    public boolean checkPermission(String permission) {
        // Below API level 23 permissions are granted at install time, so this returns true without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }
}
