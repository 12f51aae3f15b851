/*
 * SSO authorization page. On creation it asks helper for the platform's SSOProcessor, gives it a
 * fixed request code and starts authorization. Activity results and new intents are passed to that
 * processor.
 */
package cn.landenia.core.authorize;

import android.content.Intent;

/**
 * The page of an SSO authorization: starts the platform's SSOProcessor and hands it the results
 * and new intents that reach the page.
 */
public class SSOAuthorizeActivity extends AbstractAuthorizeActivity {

    private static final int SSO_REQUEST_CODE = 0x5A01;

    private SSOProcessor processor;

    @Override
    public void onCreate() {
        processor = helper.getSSOProcessor(this);
        // With no processor the page closes at once; the null checks below cover events that still
        // arrive afterwards.
        if (processor == null) {
            finish();
            return;
        }
        // Set before authorize() so the processor starts its sign-in with this code and can match
        // the result against it.
        processor.setRequestCode(SSO_REQUEST_CODE);
        processor.authorize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (processor != null) {
            processor.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (processor != null) {
            processor.onNewIntent(intent);
        }
    }
}
