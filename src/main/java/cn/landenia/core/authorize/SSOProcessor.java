package cn.landenia.core.authorize;

import android.content.Intent;

/**
 * The super class of platform's SSO processor
 */
public abstract class SSOProcessor {

    protected SSOAuthorizeActivity activity;
    protected SSOListener listener;
    /**
     * Stays 0 until setRequestCode is called.
     */
    protected int requestCode;

    /**
     * The activity must already hold its helper, or getHelper() returns null and this throws
     * NullPointerException.
     */
    public SSOProcessor(SSOAuthorizeActivity activity) {
        this.activity = activity;
        this.listener = activity.getHelper().getSSOListener();
    }

    /**
     * start an process of SSO authorization. Subclass must implement this method to started the SSO processor.
     */
    public abstract void authorize();

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * No-op by default; subclasses override it to handle results returned to the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * No-op by default; subclasses override it to handle a new intent.
     */
    protected void onNewIntent(Intent intent) {

    }

}
