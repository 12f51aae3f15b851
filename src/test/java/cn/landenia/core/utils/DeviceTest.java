package cn.landenia.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.landenia.core.SdkTest;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class DeviceTest extends SdkTest {

    private DeviceHelper device;
    private TelephonyManager telephony;

    @Before
    public void freshProcess() {
        // The helper keeps the first context it is given, as for the app's whole process.
        ReflectionHelpers.setStaticField(DeviceHelper.class, "instance", null);
        device = DeviceHelper.getInstance(app);
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void deviceFacts() {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.name = null;
        info.labelRes = 0;
        info.nonLocalizedLabel = "Share App";
        ReflectionHelpers.setStaticField(Build.class, "MODEL", " Pixel 9 ");
        shadowOf(telephony).setSimOperator("46001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Locale.setDefault(Locale.CHINA);
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();

        assertSame(device, DeviceHelper.getInstance(null));
        assertEquals("Share App", device.getAppName());
        assertEquals(app.getPackageName(), device.getPackageName());
        assertEquals("Pixel 9", device.getModel());
        assertEquals(35, device.getOSVersionInt());
        assertEquals(Build.VERSION.RELEASE, device.getOSVersionName());
        int[] size = ResHelper.getScreenSize(app);
        assertEquals(size[0] + "*" + size[1], device.getScreenSize());
        assertEquals("中国联通", device.getOperator());
        assertEquals(1, device.getOperatorId());
        assertEquals("none", device.getDetailNetworkTypeForStatic());
        assertEquals("a1b2c3", device.getAndroidID());
        assertEquals("a1b2c3", device.getUniqueDeviceId());
        assertTrue(device.getSdcardState());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), device.getSdcardPath());
        assertTrue(device.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(device.checkPermission(Manifest.permission.READ_PHONE_STATE));
        assertSame(top, device.getTopActivity());
        assertEquals("zh", device.getOSLanguage());
    }

    @Test
    public void operatorPrefixes() {
        String[][] cases = {{"46000", "中国移动", "2"}, {"46007", "中国移动", "2"}, {"46009", "中国联通", "1"},
                {"46003", "中国电信", "0"}, {"46011", "中国电信", "0"}, {"31026", "没有获取到运营商信息", "3"}};
        for (String[] c : cases) {
            shadowOf(telephony).setSimOperator(c[0]);
            assertEquals(c[1], device.getOperator());
            assertEquals(Integer.parseInt(c[2]), device.getOperatorId());
        }
        shadowOf(telephony).setSimOperator(null);
        shadowOf(telephony).setNetworkOperator("46002");
        assertEquals("中国移动", device.getOperator());
        assertEquals(2, device.getOperatorId());
    }

    @Test
    public void networkTypeNeedsThePermission() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("none", device.getDetailNetworkTypeForStatic());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("4g", device.getDetailNetworkTypeForStatic());
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2g", device.getDetailNetworkTypeForStatic());
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_HSPAP);
        assertEquals("3g", device.getDetailNetworkTypeForStatic());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals("wifi", device.getDetailNetworkTypeForStatic());
    }

    @Test
    public void idsFallBackInTurn() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(telephony).setDeviceId("dev-1");
        assertEquals("", device.getMacAddress());
        assertEquals("", device.getAndroidID());
        assertNull(device.getDeviceId());
        assertEquals("", device.getUniqueDeviceId());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("dev-1", device.getUniqueDeviceId());
        assertFalse(device.getSdcardState());
    }
}
