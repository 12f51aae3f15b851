/*
 * Checks OdinLog's filtering through Robolectric's ShadowLog. Nothing is written while debug
 * logging is off, and with it on, only levels allowed for a registered tag appear. It also checks
 * that CrashHandler logs an uncaught exception and then passes it to the handler that was in place
 * before.
 */
package cn.landenia.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import cn.landenia.core.LandeNiaSDK;
import cn.landenia.core.OdinLog;
import cn.landenia.core.SdkTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LogTest extends SdkTest {

    @Test
    public void linesShowOnlyWithDebugOnAndTheTagSet() {
        // Debug logging is off at this point, so even OdinLog's own tag stays silent.
        OdinLog.getInstance().d("hidden");
        assertTrue(ShadowLog.getLogsForTag("OdinLog").isEmpty());

        LandeNiaSDK.setDebugLog(true);
        try {
            OdinLog.getInstance().d("shown");
            OdinLog.getInstance().w(new IllegalStateException("warned"));
            // ASSERT priority; the count of two lines below shows this line is not written.
            OdinLog.getInstance().wtf(new IllegalStateException("dropped"));
            // Tag Other has no level yet, so this ERROR line is dropped; once Other is set to
            // INFO, the next INFO line shows.
            AndroidLogCollector.getInstance().log("Other", Log.ERROR, 0, "x", "untagged");
            AndroidLogCollector.getInstance().setTagLevel("Other", Log.INFO);
            AndroidLogCollector.getInstance().log("Other", Log.INFO, 0, "x", "tagged");
        } finally {
            // Reset in finally because the flag is static and would otherwise carry into later
            // tests.
            LandeNiaSDK.setDebugLog(false);
        }

        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("OdinLog");
        assertEquals(2, lines.size());
        assertEquals(Log.DEBUG, lines.get(0).type);
        assertEquals("shown", lines.get(0).msg);
        assertEquals(Log.WARN, lines.get(1).type);
        assertTrue(lines.get(1).msg.startsWith("java.lang.IllegalStateException: warned"));
        assertEquals(1, ShadowLog.getLogsForTag("Other").size());
        assertEquals("tagged", ShadowLog.getLogsForTag("Other").get(0).msg);
    }

    @Test
    public void crashesAreLoggedThenPassedOn() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passed = new Throwable[1];
        // A recording handler serves as the previous default, so the test can see the crash passed
        // on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passed[0] = e);
        LandeNiaSDK.setDebugLog(true);
        try {
            CrashHandler.install();
            // Installed twice; the crash must still reach the recording handler.
            CrashHandler.install();
            RuntimeException crash = new RuntimeException("crashed");
            // Calls the installed default handler directly instead of letting a thread die.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, passed[0]);
            // The first OdinLog line must be the crash's stack trace at ERROR level.
            ShadowLog.LogItem line = ShadowLog.getLogsForTag("OdinLog").get(0);
            assertEquals(Log.ERROR, line.type);
            assertTrue(line.msg.startsWith("java.lang.RuntimeException: crashed"));
        } finally {
            LandeNiaSDK.setDebugLog(false);
            // Restores the JVM-wide handler so later tests don't run with CrashHandler installed.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
