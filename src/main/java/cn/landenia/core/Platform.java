/*
 * Base class for a share platform. Subclasses implement authorization and the step after
 * registration, and callers fill the public share params. saveShareUserToServer builds a map of
 * action, status and params and serializes it to JSON with Hashon on the calling thread. It then
 * posts the JSON to /share/report on a new thread.
 */
package cn.landenia.core;

import cn.landenia.core.network.SSDKNetworkHelper;
import cn.landenia.core.utils.Hashon;

import java.util.HashMap;

/**
 * A share platform; each platform of the app subclasses it.
 */
public abstract class Platform {

    public HashMap<String, Object> shareParams;

    protected abstract void doAuthorize(int platformId, String[] permissions);

    protected abstract void afterRegister(int platformId, Object registerParams);

    /**
     * Reports the outcome of an action to the SDK's server, off the calling thread: status 0 share
     * complete, 1 share cancel, 2 register complete, 3 register cancel.
     */
    protected void saveShareUserToServer(int action, int status, HashMap<String, Object> shareParams) {
        HashMap<String, Object> report = new HashMap<String, Object>();
        report.put("action", action);
        report.put("status", status);
        report.put("shareParams", shareParams);
        // Serialized before the thread starts, so changes made to shareParams afterwards don't
        // reach the report.
        final String json = new Hashon().fromHashMap(report);
        new Thread() {
            @Override
            public void run() {
                SSDKNetworkHelper.getInstance().httpPost("/share/report", json, null);
            }
        }.start();
    }
}
