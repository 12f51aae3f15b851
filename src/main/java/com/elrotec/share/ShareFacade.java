/*
 * Static front over one shared DomainManager: track passes the app's context and credentials to
 * its init, and fetch returns what its selectDomain gives.
 */
package com.elrotec.share;

import android.content.Context;
import android.support.annotation.NonNull;

public class ShareFacade {
    private static DomainManager domainManager = new DomainManager();

    public static void track(@NonNull Context context, @NonNull String appKey, @NonNull String appSecret) {
        try {
            domainManager.init(context, appKey, appSecret);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String fetch() {
        // Any Throwable is printed and swallowed, and fetch then returns null.
        try {
            return domainManager.selectDomain();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
}
