/*
 * Runs an SSO authorization end to end under Robolectric. SSOAuthorizeActivity.show starts a Shell
 * intent, and the test builds that Shell itself. TestProcessor then starts a sign-in for a result,
 * and the test answers it. Helper is both the AuthorizeHelper that supplies the processor and the
 * SSOListener that records outcomes, so its heard list shows what reached the listener and in what
 * order.
 */
package cn.landenia.core.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.landenia.core.FakeActivity;
import cn.landenia.core.Platform;
import cn.landenia.core.SdkTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SsoTest extends SdkTest {

    /** A platform's processor: opens the platform's sign-in for a result and reads its answer. */
    static class TestProcessor extends SSOProcessor {
        /**
         * One shared instance, so the test can check by identity that this exact intent was
         * started for a result.
         */
        static final Intent SIGN_IN = new Intent("platform.SIGN_IN");

        TestProcessor(SSOAuthorizeActivity activity) {
            super(activity);
        }

        @Override
        public void authorize() {
            // Started from the Shell, the Activity carrying the page, with the request code the
            // page set.
            activity.getActivity().startActivityForResult(SIGN_IN, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any other request code or result code counts as a cancel; either way the page
            // finishes afterwards.
            if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK) {
                listener.onCancel();
            } else {
                listener.onComplete(data.getExtras());
            }
            activity.finish();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            // Reports a new intent as a failure named after its action, so the test can tell which
            // intent arrived.
            listener.onFailed(new Exception(intent.getAction()));
        }
    }

    static class Helper implements AuthorizeHelper, SSOListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public SSOListener getSSOListener() {
            return this;
        }

        @Override
        public SSOProcessor getSSOProcessor(SSOAuthorizeActivity activity) {
            return new TestProcessor(activity);
        }

        @Override
        public void onFailed(Throwable e) {
            heard.add("failed " + e.getMessage());
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public void onComplete(Bundle values) {
            heard.add("complete " + values.getString("token"));
        }

        @Override
        public AuthorizeListener getAuthorizeListener() {
            return null;
        }

        @Override
        public Platform getPlatform() {
            return null;
        }

        @Override
        public String getRedirectUri() {
            return null;
        }

        @Override
        public String getAuthorizeUrl() {
            return null;
        }
    }

    private ActivityController<FakeActivity.Shell> showSso(Helper helper) {
        new SSOAuthorizeActivity().show(helper);
        // Robolectric records started intents on the application instead of launching them, so the
        // test builds the Shell from the recorded intent.
        Intent shellIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeActivity.Shell.class.getName(), shellIntent.getComponent().getClassName());
        // A set flag shows that show() used a non-Activity context, since FakeActivity.show adds
        // the flag only then.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shellIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start and resume. Shell.onCreate takes the page from FakeActivity's
        // map here, and the processor's authorize runs.
        return Robolectric.buildActivity(FakeActivity.Shell.class, shellIntent).setup();
    }

    @Test
    public void ssoStartsTheProcessorAndHandsItTheResult() {
        Helper helper = new Helper();
        ActivityController<FakeActivity.Shell> shell = showSso(helper);

        Intent signIn = shadowOf(shell.get()).getNextStartedActivityForResult().intent;
        assertSame(TestProcessor.SIGN_IN, signIn);
        // Answers the sign-in with RESULT_OK and a token extra, which the processor passes to
        // onComplete.
        shadowOf(shell.get()).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("token", "t1"));

        assertEquals(Arrays.asList("complete t1"), helper.heard);
        // The processor's finish on the page finishes the Shell that carries it.
        assertEquals(true, shell.get().isFinishing());
    }

    @Test
    public void newIntentsAndRefusalsReachTheProcessor() {
        Helper helper = new Helper();
        ActivityController<FakeActivity.Shell> shell = showSso(helper);

        // A new intent arriving before the result is heard first, as a failure, ahead of the
        // cancelled result.
        shell.newIntent(new Intent("platform.CALLBACK"));
        Intent signIn = shadowOf(shell.get()).getNextStartedActivityForResult().intent;
        // With RESULT_CANCELED the processor never reads data, so null is enough.
        shadowOf(shell.get()).receiveResult(signIn, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("failed platform.CALLBACK", "cancel"), helper.heard);
    }
}
