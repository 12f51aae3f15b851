/*
 * Keeps the application context in a static field for the rest of the SDK, passes the app's key
 * and secret to ShareFacade, and holds the debug-log switch.
 */
package cn.landenia.core;

import android.content.Context;

import com.elrotec.share.ShareFacade;

/**
 * The SDK's start: keeps the application context for every other part and hands the app's key and
 * secret on to ShareFacade.
 */
public class LandeNiaSDK {

    private static Context context;
    /**
     * Switched by setDebugLog; LogTest shows OdinLog lines appear only while it is true.
     */
    private static boolean debugLog;

    public static void init(Context context, String appKey, String appSecret) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        LandeNiaSDK.context = app != null ? app : context;
        ShareFacade.track(LandeNiaSDK.context, appKey, appSecret);
    }

    public static Context getContext() {
        return context;
    }

    public static void setDebugLog(boolean debugLog) {
        LandeNiaSDK.debugLog = debugLog;
    }

    public static boolean isDebugLog() {
        return debugLog;
    }
}
