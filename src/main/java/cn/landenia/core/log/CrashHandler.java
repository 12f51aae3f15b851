/*
 * Chains a crash reporter in front of whatever default uncaught-exception handler existed when
 * install first ran.
 */
package cn.landenia.core.log;

import cn.landenia.core.OdinLog;

/**
 * UncaughtExceptionHandler that reports crashes through OdinLog and then passes them on to the previous default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static boolean installed;
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static boolean wtfEnabled = false;

    public static void install() {
        // Repeat calls are no-ops; otherwise defaultHandler would capture this CrashHandler itself
        // and each crash would call back into it endlessly.
        if (!installed) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            installed = true;
        }
    }

    private CrashHandler() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // wtfEnabled starts false and this class never sets it, so by default only crash is
        // reported.
        if (wtfEnabled) {
            OdinLog.getInstance().wtf(e);
        }
        OdinLog.getInstance().crash(e);

        // Null when no default handler existed before install; the crash is then only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

}
