package cn.landenia.core.authorize;

import android.os.Bundle;

/**
 * SSO callback
 */
public interface SSOListener {

    /**
     * if something was wrong through the SSO authorization
     *
     * @param e the cause of the failure
     */
    public void onFailed(Throwable e);

    /**
     * canceled the SSO authorization
     */
    public void onCancel();

    /**
     * SSO authorization complete
     */
    public void onComplete(Bundle values);

}
