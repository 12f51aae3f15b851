/*
 * Receives an authorization outcome: result values in a Bundle, an error, or cancellation.
 */
package cn.landenia.core.authorize;

import android.os.Bundle;

public interface AuthorizeListener {

    public void onComplete(Bundle values);

    public void onError(Throwable e);

    public void onCancel();

}
