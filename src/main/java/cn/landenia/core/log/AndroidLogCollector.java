/*
 * Singleton sink that writes to logcat only for tags registered through setTagLevel, and only
 * while SDK debug logging is on. The priority picks the Log method, and the format argument is the
 * text written.
 */
package cn.landenia.core.log;

import android.util.Log;

import cn.landenia.core.LandeNiaSDK;

import java.util.HashMap;

/**
 * The default LogCollector, which writes to logcat.
 */
public class AndroidLogCollector implements LogCollector {

    private static AndroidLogCollector instance;

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized AndroidLogCollector getInstance() {
        if (instance == null) {
            instance = new AndroidLogCollector();
        }
        return instance;
    }

    private AndroidLogCollector() {
    }

    /**
     * Registered tags; log checks only whether a tag is present and never compares the stored
     * level with the priority.
     */
    private final HashMap<String, Integer> tags = new HashMap<String, Integer>();

    public void setTagLevel(String tag, int level) {
        synchronized (tags) {
            tags.put(tag, level);
        }
    }

    @Override
    public void log(String tag, int priority, int tier, String msg, String format) {
        Integer tagLevel = tags.get(tag);
        // An unregistered tag gives a null lookup and is dropped, even with debug logging enabled.
        if (!LandeNiaSDK.isDebugLog() || tagLevel == null) {
            return;
        }
        // Priorities outside VERBOSE to ERROR, such as Log.ASSERT, reach default and print
        // nothing.
        switch (priority) {
            case Log.VERBOSE: {
                Log.v(tag, format);
            }
            break;
            case Log.DEBUG: {
                Log.d(tag, format);
            }
            break;
            case Log.INFO: {
                Log.i(tag, format);
            }
            break;
            case Log.WARN: {
                Log.w(tag, format);
            }
            break;
            case Log.ERROR: {
                Log.e(tag, format);
            }
            break;
            default:
                break;
        }
    }

}
