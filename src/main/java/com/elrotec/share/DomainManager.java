/*
 * Reads the server's domain list from the manifest meta-data on each init and hands the domains
 * out round-robin. Both methods lock on the instance, so init's clear and refill never interleave
 * with selectDomain's index step. Calls made before init, or with no meta-data, get null.
 */
package com.elrotec.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The SDK server's domains ("http://host:port"), read from the app's manifest meta-data
 * LandeNia-Domains, comma-separated, and handed out one after another.
 */
public class DomainManager {

    private static final String META_DOMAINS = "LandeNia-Domains";

    private final ArrayList<String> domains = new ArrayList<String>();
    private int next;

    public synchronized void init(Context context, String appKey, String appSecret) throws Throwable {
        // A missing package throws NameNotFoundException to the caller, and the old list is left
        // as it was.
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle meta = info.metaData;
        String value = meta == null ? null : meta.getString(META_DOMAINS);
        domains.clear();
        // Reset along with the list so the index is never out of range after the list shrinks.
        next = 0;
        if (value != null) {
            for (String domain : value.split(",")) {
                // Entries are trimmed and blank ones dropped: "a, ,b" gives [a, b].
                if (domain.trim().length() > 0) {
                    domains.add(domain.trim());
                }
            }
        }
    }

    /**
     * The next domain, starting again after the last; null when none is set.
     */
    public synchronized String selectDomain() {
        if (domains.isEmpty()) {
            return null;
        }
        String domain = domains.get(next);
        // Wraps around: with two domains, the calls return d0, d1, d0, and so on, as SdkStartTest
        // checks.
        next = (next + 1) % domains.size();
        return domain;
    }
}
