/*
 * A lazily created singleton that logs under the tag OdinLog through AndroidLogCollector. It sets
 * that tag's level to VERBOSE once, on creation, so no priority is held back by the tag. Each
 * method maps to one android.util.Log priority, and the Throwable variants log the full
 * stack-trace text.
 */
package cn.landenia.core;

import android.util.Log;

import cn.landenia.core.log.AndroidLogCollector;
import cn.landenia.core.log.LogCollector;

/**
 * The SDK's log: writes through AndroidLogCollector under its own tag, which it registers so that
 * its lines show once debug logging is on.
 */
public class OdinLog {

    private static final String TAG = "OdinLog";
    private static OdinLog instance;

    private final LogCollector collector;

    public static synchronized OdinLog getInstance() {
        if (instance == null) {
            instance = new OdinLog();
        }
        return instance;
    }

    private OdinLog() {
        AndroidLogCollector androidCollector = AndroidLogCollector.getInstance();
        androidCollector.setTagLevel(TAG, Log.VERBOSE);
        collector = androidCollector;
    }

    private void log(int priority, String text) {
        // The same text goes in both message arguments. LogTest shows these lines appear only
        // while debug logging is on.
        collector.log(TAG, priority, 0, text, text);
    }

    public void d(String msg) {
        log(Log.DEBUG, msg);
    }

    public void d(Throwable t) {
        log(Log.DEBUG, Log.getStackTraceString(t));
    }

    public void w(Throwable t) {
        log(Log.WARN, Log.getStackTraceString(t));
    }

    public void e(Throwable t) {
        log(Log.ERROR, Log.getStackTraceString(t));
    }

    public void crash(Throwable t) {
        log(Log.ERROR, Log.getStackTraceString(t));
    }

    public void wtf(Throwable t) {
        // LogTest expects ASSERT lines from this method not to appear in the log.
        log(Log.ASSERT, Log.getStackTraceString(t));
    }
}
