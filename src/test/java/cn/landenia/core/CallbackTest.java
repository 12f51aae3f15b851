/*
 * Checks ShareCallbackWrapper against a recording listener and the shared report server. The tests
 * check which callbacks reach the app, which status each outcome reports, and that
 * authorizeAndRegister leaves the app's listener in place. Reports are posted on their own
 * threads. Each test therefore takes the server's report count first and reads reports by index
 * from there. The closing sleeps let late posts arrive before the total is compared.
 */
package cn.landenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.landenia.core.utils.Hashon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class CallbackTest extends SdkTest {

    /** Records what the app's listener hears. */
    static class Listener implements PlatformActionListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            heard.add("complete " + action);
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            heard.add("error " + action + " " + t.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            heard.add("cancel " + action);
        }
    }

    /** A platform whose authorization answers through the wrapper with the given outcome. */
    static class TestPlatform extends Platform {
        final ShareCallbackWrapper callback;
        final boolean grant;
        String registered;

        TestPlatform(ShareCallbackWrapper callback, boolean grant) {
            this.callback = callback;
            this.grant = grant;
            shareParams = new HashMap<>();
            shareParams.put("title", "hello");
        }

        @Override
        protected void doAuthorize(int platformId, String[] permissions) {
            if (grant) {
                // Answers with action 1 through the wrapper, as a platform finishing authorization
                // would.
                callback.onComplete(this, 1, new HashMap<String, Object>());
            } else {
                callback.onCancel(this, 1);
            }
        }

        @Override
        protected void afterRegister(int platformId, Object registerParams) {
            // Records the arguments so the test can see that the wrapper called afterRegister with
            // them.
            registered = platformId + " " + registerParams;
        }
    }

    private HashMap<String, Object> nextReport(int index) throws InterruptedException {
        // Decodes the report JSON back into a map, so numbers compare as Integer values.
        return new Hashon().fromJson(server.awaitReport(index).json);
    }

    @Test
    public void shareCompletionReachesTheAppOnceAndIsReported() throws Exception {
        ShareCallbackWrapper callback = new ShareCallbackWrapper();
        Listener listener = new Listener();
        callback.setDelegate(listener);
        Platform platform = new TestPlatform(callback, true);
        // The server counts reports from earlier tests too, so report indices are taken relative
        // to this count.
        int reports = server.reportCount();

        callback.onComplete(platform, 9, new HashMap<String, Object>());
        // A second completion of action 9; the expected list shows the listener hears only the
        // first.
        callback.onComplete(platform, 9, new HashMap<String, Object>());

        assertEquals(Arrays.asList("complete 9"), listener.heard);
        HashMap<String, Object> report = nextReport(reports);
        assertEquals(9, report.get("action"));
        assertEquals(0, report.get("status"));
        // Share reports carry the platform's shareParams, so the title set in TestPlatform comes
        // back.
        assertEquals("hello", ((HashMap<String, Object>) report.get("shareParams")).get("title"));
    }

    @Test
    public void eachActionHasItsStatus() throws Exception {
        // The null callback is never used, because this test calls the wrapper directly.
        Platform platform = new TestPlatform(null, true);
        int reports = server.reportCount();
        ShareCallbackWrapper callback = new ShareCallbackWrapper();
        Listener listener = new Listener();

        // The delegate is set again before each of actions 9 and 1, since after each of them the
        // next outcome is expected to reach the listener.
        callback.setDelegate(listener);
        callback.onCancel(platform, 9);
        assertEquals(1, nextReport(reports).get("status"));
        callback.setDelegate(listener);
        // Action 1 reports as registration: a completion gives status 2 and the report has no
        // shareParams.
        callback.onComplete(platform, 1, null);
        assertEquals(2, nextReport(reports + 1).get("status"));
        assertNull(nextReport(reports + 1).get("shareParams"));
        callback.setDelegate(listener);
        callback.onCancel(platform, 1);
        assertEquals(3, nextReport(reports + 2).get("status"));

        callback.setDelegate(listener);
        callback.onComplete(platform, 5, null);
        callback.onComplete(platform, 5, null);
        callback.onError(platform, 5, new Throwable("boom"));
        callback.onCancel(platform, 6);
        // The expected list shows that the cancel and error for action 6 after this second
        // setDelegate are not heard.
        callback.setDelegate(listener);
        callback.onCancel(platform, 6);
        callback.onError(platform, 6, new Throwable("late"));

        assertEquals(Arrays.asList("cancel 9", "complete 1", "cancel 1", "complete 5", "complete 5", "error 5 boom", "cancel 6"),
                listener.heard);
        // Gives any further report threads time to post; the total then shows that actions 5 and 6
        // reported nothing.
        Thread.sleep(200);
        assertEquals(reports + 3, server.reportCount());
    }

    @Test
    public void authorizeAndRegisterRestoresTheListenerAndReports() throws Exception {
        ShareCallbackWrapper callback = new ShareCallbackWrapper();
        Listener listener = new Listener();
        callback.setDelegate(listener);
        TestPlatform granting = new TestPlatform(callback, true);
        int reports = server.reportCount();

        // The granting platform completes action 1 inside authorizeAndRegister. The test expects
        // afterRegister to run, a report with action 22 and status 2, and nothing to reach the
        // listener.
        callback.authorizeAndRegister(granting, 22, "params");

        assertEquals("22 params", granting.registered);
        assertSame(listener, callback.getDelegate());
        assertEquals(Collections.emptyList(), listener.heard);
        HashMap<String, Object> report = nextReport(reports);
        assertEquals(22, report.get("action"));
        assertEquals(2, report.get("status"));

        // A refusing platform: the listener hears the cancel under action 23, and the report has
        // status 3.
        callback.authorizeAndRegister(new TestPlatform(callback, false), 23, null);

        assertEquals(Arrays.asList("cancel 23"), listener.heard);
        assertEquals(3, nextReport(reports + 1).get("status"));
        assertEquals(23, nextReport(reports + 1).get("action"));
        assertSame(listener, callback.getDelegate());
        Thread.sleep(200);
        assertEquals(reports + 2, server.reportCount());
    }
}
