/*
 * Lazily created singleton over NetworkHelper that adds shorter httpGet and httpPost overloads.
 * These pass null headers and null timeouts, which getConnection turns into 15000 ms each. The
 * overrides only call the superclass, and the static availableDomain is the same one any plain
 * NetworkHelper uses.
 */
package cn.landenia.core.network;

import java.util.ArrayList;

public class SSDKNetworkHelper extends NetworkHelper {

    private static SSDKNetworkHelper helper;

    private SSDKNetworkHelper() {}

    /**
     * The first call creates the instance; the private constructor leaves this as the only way to
     * get one.
     */
    public static SSDKNetworkHelper getInstance() {
        if (helper == null) {
            helper = new SSDKNetworkHelper();
        }
        return helper;
    }

    public String httpGet(String addr, ArrayList<KVPair<String>> kvPairs) throws Throwable {
        return httpGet(addr, kvPairs, null, null);
    }

    @Override
    public String httpGet(String addr, ArrayList<KVPair<String>> kvPairs, ArrayList<KVPair<String>> header, NetworkTimeOut networkTimeOut) throws Throwable {
        return super.httpGet(addr, kvPairs, header, networkTimeOut);
    }

    /**
     * Chains through the three-argument overload down to the four-argument one, with null header
     * and timeouts.
     */
    public String httpPost(String addr, ArrayList<KVPair<String>> form) throws Throwable {
        return httpPost(addr, form, null);
    }

    public String httpPost(String addr, ArrayList<KVPair<String>> form, ArrayList<KVPair<String>> header) throws Throwable {
        return httpPost(addr, form, header, null);
    }

    @Override
    public String httpPost(String url, ArrayList<KVPair<String>> kvPairs, ArrayList<KVPair<String>> header, NetworkTimeOut networkTimeOut) throws Throwable {
        return super.httpPost(url, kvPairs, header, networkTimeOut);
    }


    @Override
    public String httpPost(String url, String body, NetworkTimeOut networkTimeOut) {
        return super.httpPost(url, body, networkTimeOut);
    }
}
