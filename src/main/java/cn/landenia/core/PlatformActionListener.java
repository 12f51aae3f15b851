/*
 * Callbacks the app implements to hear how a platform's action ended: completed with a result map,
 * failed with a throwable, or cancelled.
 */
package cn.landenia.core;

import java.util.HashMap;

/**
 * The app's listener for the outcome of a platform's action (share, authorization).
 */
public interface PlatformActionListener {

    public void onComplete(Platform platform, int action, HashMap<String, Object> res);

    public void onError(Platform platform, int action, Throwable t);

    public void onCancel(Platform platform, int action);

}
