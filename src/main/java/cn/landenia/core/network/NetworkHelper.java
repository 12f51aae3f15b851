/*
 * Performs HTTP GET and POST requests over HttpURLConnection and downloads media files to a local
 * cache. Every request path except the JSON-body httpPost overloads opens its connection through
 * getConnection, which sets up TLS and the timeouts. Form data is url-encoded by kvPairsToUrl,
 * either into the query string for httpGet or into a StringPart body for the form httpPost.
 * httpGet, the form httpPost and the downloads turn failed responses into a Throwable carrying the
 * error body and status, while httpPost(String, String) returns such text instead of throwing. The
 * static availableDomain is shared by all instances and is refreshed from ShareFacade.fetch()
 * after failures.
 */
package cn.landenia.core.network;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.landenia.core.OdinLog;
import cn.landenia.core.utils.Data;
import cn.landenia.core.utils.Hashon;
import cn.landenia.core.utils.MediaStoreSaver;
import cn.landenia.core.utils.ResHelper;

import com.elrotec.share.ShareFacade;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.json.JSONObject;

public class NetworkHelper {

    /**
     * Read and connect timeouts in milliseconds, applied by getConnection.
     */
    public static class NetworkTimeOut {
        public NetworkTimeOut(int readTimeout, int connectionTimeout) {
            this.readTimeout = readTimeout;
            this.connectionTimeout = connectionTimeout;
        }

        int readTimeout;
        int connectionTimeout;
    }

    /**
     * Sends the form as a url-encoded body and hands the open connection to callback. The body is
     * built before the headers are copied, so a Content-Type in header replaces the form type set
     * by getTextPostHTTPPart. The connection is disconnected in every outcome: in the catch on a
     * write failure, after the callback returns or throws, or right away when callback is null.
     */
    private void httpPost(String url, ArrayList<KVPair<String>> form, ArrayList<KVPair<String>> header, HttpResponseCallback callback, NetworkTimeOut networkTimeOut) throws Throwable {

        HttpURLConnection conn = getConnection(url, networkTimeOut);
        conn.setDoOutput(true);
        conn.setRequestProperty("Connection", "Keep-Alive");
        HTTPPart http_part = getTextPostHTTPPart(conn, form);
        // Fixed-length streaming needs the exact byte count before connecting, and StringPart
        // reports UTF-8 bytes rather than chars, so non-ASCII values are counted correctly.
        conn.setFixedLengthStreamingMode((int) http_part.length());

        if (header != null) for (KVPair<String> p : header)
            conn.setRequestProperty(p.name, p.value);

        conn.setInstanceFollowRedirects(true);
        conn.connect();

        OutputStream os = conn.getOutputStream();
        InputStream is = http_part.toInputStream();
        try {
            // Copies the body in 64 KiB chunks; read returns -1 at end of stream, which ends the
            // loop.
            final int chunk_size = 65536;
            byte[] bytes = new byte[chunk_size];
            int read = is.read(bytes);
            while (read > 0) {
                os.write(bytes, 0, read);
                read = is.read(bytes);
            }
            os.flush();
        } catch (Throwable t) {
            conn.disconnect();
            throw t;
        } finally {
            is.close();
            os.close();
        }
        // The callback reads the status and body while the connection is still open; disconnect
        // runs only after it returns or throws.
        if (callback != null) {
            try {
                HttpConnectionImpl23 hc = new HttpConnectionImpl23(conn);
                callback.onResponse(hc);
            } finally {
                conn.disconnect();
            }
        } else conn.disconnect();
    }

    /**
     * Sets the form Content-Type and returns a StringPart holding the encoded form; with a null
     * form the body is empty and its length is 0.
     */
    private HTTPPart getTextPostHTTPPart(HttpURLConnection conn, ArrayList<KVPair<String>> form) throws Throwable {
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        StringPart part = new StringPart();
        if (form != null) {
            part.append(kvPairsToUrl(form));
        }
        return part;
    }

    /**
     * Opens a connection for url without connecting it. For HTTPS it installs a TLS context whose
     * only trust manager is a SimpleX509TrustManager built from the platform default key store
     * (null passed to the factory), plus the strict hostname verifier.
     */
    private HttpURLConnection getConnection(String url, NetworkTimeOut networkTimeOut) throws Throwable {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();

        if (conn instanceof HttpsURLConnection) {
            final X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new SimpleX509TrustManager(null)}, new SecureRandom());
            httpsConn.setSSLSocketFactory(sc.getSocketFactory());
            httpsConn.setHostnameVerifier(hostnameVerifier);
        }

        // A null networkTimeOut means 15000 ms for both; a value of 0 or below is not set, so the
        // connection keeps its default, e.g. NetworkTimeOut(0, 5000) sets only the 5000 ms connect
        // timeout.
        int connectionTimeout = (networkTimeOut == null) ? 15000 : networkTimeOut.connectionTimeout;
        if (connectionTimeout > 0) {
            conn.setConnectTimeout(connectionTimeout);
        }
        int readTimeout = (networkTimeOut == null) ? 15000 : networkTimeOut.readTimeout;
        if (readTimeout > 0) {
            conn.setReadTimeout(readTimeout);
        }
        return conn;
    }

    /**
     * Downloads downloadUrl into a file named by the URL's MD5 plus its extension and returns the
     * local path. With isCache set, an existing file under that name is returned without any
     * request. On Android 10 and later the stream goes to MediaStoreSaver under dir; before that
     * it is written into the subDir cache folder. A response other than 200 throws with the error
     * body and status.
     */
    private String downloadMediaCache(Context context, String downloadUrl, String dir, String subDir, boolean isCache) throws Throwable {
        String hash = Data.MD5(downloadUrl);
        // The extension comes from the last segment of the URL's path, without the query.
        String lastSegment = new URL(downloadUrl).getPath();
        lastSegment = lastSegment.substring(lastSegment.lastIndexOf('/') + 1);
        // For path "/v/clip.mp4" ext is ".mp4"; for "/v/clip" it is empty, so the file name is
        // just the hash.
        String ext = lastSegment.contains(".") ? lastSegment.substring(lastSegment.lastIndexOf(".")) : "";
        String fileName = hash + ext;
        if (isCache) {
            String cachePath;
            // SDK_INT above P (API 28) means Android 10 (API 29) and later, where the file goes
            // through MediaStore.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                cachePath = ResHelper.getCachePath10(context, dir, subDir);
            } else {
                cachePath = ResHelper.getCachePath(context, subDir);
            }
            File mediaFile = new File(cachePath, fileName);
            if (mediaFile.exists()) {
                return mediaFile.getAbsolutePath();
            }
        }

        String filePath;

        // Reached on a cache miss or when isCache is false; the null timeouts give 15000 ms each.
        HttpURLConnection conn = getConnection(downloadUrl, null);
        conn.setInstanceFollowRedirects(true);
        conn.connect();
        int rc = conn.getResponseCode();
        // Only 200 counts as success here, so other 2xx codes also throw.
        if (rc != HttpURLConnection.HTTP_OK) {
            StringBuilder content = new StringBuilder();
            // An error without a body has no error stream and reads as empty.
            InputStream es = conn.getErrorStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(es == null ? new ByteArrayInputStream(new byte[0]) : es, Charset.forName("utf-8")));
            String line = rd.readLine();
            while (line != null) {
                if (content.length() > 0) {
                    content.append('\n');
                }
                content.append(line);
                line = rd.readLine();
            }
            rd.close();
            conn.disconnect();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error", content.toString());
            jsonObject.put("status", rc);
            // The message is JSON text with the keys error and status.
            throw new Throwable(jsonObject.toString());
        }
        InputStream is = conn.getInputStream();
        // On Android 10 and later the body is handed to MediaStoreSaver with dir, the hash and the
        // file name, and the returned path is the getCachePath10 folder concatenated directly with
        // fileName.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            MediaStoreSaver.save(is, dir, hash, fileName);
            conn.disconnect();
            return ResHelper.getCachePath10(context, dir, subDir) + fileName;
        } else {
            filePath = ResHelper.getCachePath(context, subDir);
            File mediaFile = new File(filePath, fileName);
            // With isCache an existing file is returned unread; without it the old file is deleted
            // and replaced by the download.
            if (isCache && mediaFile.exists()) {
                conn.disconnect();
                return mediaFile.getAbsolutePath();
            } else {
                File parent = mediaFile.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
                if (mediaFile.exists()) mediaFile.delete();
                FileOutputStream os = new FileOutputStream(mediaFile);
                try {
                    // Copies in 1 KiB chunks; a failed read or write disconnects and rethrows, and
                    // the finally block still closes both streams.
                    byte[] bytes = new byte[1024];
                    int read = is.read(bytes);
                    while (read > 0) {
                        os.write(bytes, 0, read);
                        read = is.read(bytes);
                    }
                    os.flush();
                } catch (Throwable t) {
                    conn.disconnect();
                    throw t;
                } finally {
                    is.close();
                    os.close();
                }
                filePath = mediaFile.getAbsolutePath();
            }
        }
        conn.disconnect();
        return filePath;
    }

    /**
     * Joins the pairs as name=value with '&' between them, encoding both sides through
     * Data.urlEncode with utf-8. A null value contributes the name and '=' with nothing after it,
     * an empty list gives an empty string, and order and duplicates are kept as given.
     */
    private String kvPairsToUrl(ArrayList<KVPair<String>> form) throws Throwable {
        StringBuilder str_form = new StringBuilder();
        for (KVPair<String> kv : form) {
            String p = Data.urlEncode(kv.name, "utf-8");
            String v = kv.value;
            v = (v != null) ? Data.urlEncode(v, "utf-8") : "";
            if (str_form.length() > 0)
                str_form.append('&');
            str_form.append(p).append('=').append(v);
        }
        return str_form.toString();
    }

    private static String availableDomain = ShareFacade.fetch();

    /**
     * Appends the encoded pairs as a query string only when they are non-empty, so no bare '?' is
     * added. Sends a GET with the optional headers and returns the whole UTF-8 body. Any status
     * other than 200 throws a Throwable whose message is Hashon's text of the error body and
     * status.
     */
    public String httpGet(String addr, ArrayList<KVPair<String>> kvPairs, ArrayList<KVPair<String>> header, NetworkTimeOut networkTimeOut) throws Throwable {

        String url = addr;
        if (kvPairs != null) {
            String query = kvPairsToUrl(kvPairs);
            if (query.length() > 0) {
                url += "?" + query;
            }
        }

        HttpURLConnection conn = getConnection(url, networkTimeOut);

        if (header != null) for (KVPair<String> p : header)
            conn.setRequestProperty(p.name, p.value);

        conn.setInstanceFollowRedirects(true);
        conn.connect();
        int rc = conn.getResponseCode();
        if (rc == HttpURLConnection.HTTP_OK) {
            // readLine drops line terminators, so lines are rejoined with '\n'; a trailing newline
            // and CRLF endings are not kept.
            StringBuilder val = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), Charset.forName("utf-8")));
            String line = rd.readLine();
            while (line != null) {
                if (val.length() > 0) {
                    val.append('\n');
                }
                val.append(line);
                line = rd.readLine();
            }
            rd.close();
            conn.disconnect();
            return val.toString();
        } else {
            StringBuilder error_content = new StringBuilder();
            InputStream es = conn.getErrorStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(es == null ? new ByteArrayInputStream(new byte[0]) : es, Charset.forName("utf-8")));
            String line = rd.readLine();
            while (line != null) {
                if (error_content.length() > 0) {
                    error_content.append('\n');
                }
                error_content.append(line);
                line = rd.readLine();
            }
            rd.close();
            conn.disconnect();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("error", error_content.toString());
            hashMap.put("status", rc);
            throw new Throwable(new Hashon().fromHashMap(hashMap));
        }
    }

    /**
     * Delegates to httpPost(String, String), which applies its own timeouts.
     */
    public String httpPost(String url, String body, NetworkTimeOut networkTimeOut) {
        return httpPost(url, body);
    }

    /**
     * Runs the private form POST and captures the body from the callback in tmpMap, because the
     * anonymous class can only reach final locals. Statuses of 300 and above throw with the error
     * body and status. Unlike httpGet, any code below 300 counts as success, and its body is read
     * and returned.
     */
    public String httpPost(String url, ArrayList<KVPair<String>> kvPairs, ArrayList<KVPair<String>> header, NetworkTimeOut networkTimeOut) throws Throwable {

        final HashMap<String, Object> tmpMap = new HashMap<>();

        httpPost(url, kvPairs, header, new HttpResponseCallback() {
            @Override
            public void onResponse(HttpConnection conn) throws Throwable {
                int rc = conn.getResponseCode();
                if (rc >= 300) {
                    StringBuilder error_content = new StringBuilder();
                    InputStream es = conn.getErrorStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(es == null ? new ByteArrayInputStream(new byte[0]) : es, Charset.forName("utf-8")));
                    String line = rd.readLine();
                    while (line != null) {
                        if (error_content.length() > 0) {
                            error_content.append('\n');
                        }
                        error_content.append(line);
                        line = rd.readLine();
                    }
                    rd.close();

                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("error", error_content.toString());
                    hashMap.put("status", rc);
                    throw new Throwable(new Hashon().fromHashMap(hashMap));
                }

                StringBuilder val = new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), Charset.forName("utf-8")));
                String line = rd.readLine();
                while (line != null) {
                    if (val.length() > 0) {
                        val.append('\n');
                    }
                    val.append(line);
                    line = rd.readLine();
                }
                rd.close();
                tmpMap.put("resp", val.toString());
            }
        }, networkTimeOut);

        return (String) tmpMap.get("resp");
    }

    /**
     * Posts value as a JSON body and catches every Exception, so failures come back as text of the
     * form {code: N, msg: ...}, with -1 for exceptions. A relative addr is prefixed with
     * availableDomain. Only HTTPS connections get the 15000 ms timeouts and the TLS setup; a null
     * or empty value sends no body.
     */
    public String httpPost(String addr, String value) {
        BufferedReader reader = null;
        try {
            String url = addr;
            if (!(addr.startsWith("http://") || addr.startsWith("https://"))) {
                url = availableDomain + addr;
            }
            OdinLog.getInstance().d("httpPost: " + url);
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();

            if (connection instanceof HttpsURLConnection) {
                final X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
                HttpsURLConnection httpsConn = (HttpsURLConnection) connection;
                httpsConn.setRequestMethod("POST");
                httpsConn.setConnectTimeout(15000);
                httpsConn.setReadTimeout(15000);
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new TrustManager[]{new SimpleX509TrustManager(null)}, new SecureRandom());
                httpsConn.setSSLSocketFactory(sc.getSocketFactory());
                httpsConn.setHostnameVerifier(hostnameVerifier);
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("accept", "application/json");
            if (value != null && !TextUtils.isEmpty(value)) {
                // The length is taken from the same getBytes() call form as the write below, so
                // the header and the body agree.
                connection.setRequestProperty("Content-Length", String.valueOf(value.getBytes().length));
                OutputStream os = connection.getOutputStream();
                os.write(value.getBytes());
                os.flush();
                os.close();
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // the response body is expected on a single line
                return reader.readLine();
            } else {
                // the current domain refuses the request, switch to another one
                if (code == HttpURLConnection.HTTP_FORBIDDEN || code == HttpURLConnection.HTTP_UNAVAILABLE) {
                    availableDomain = ShareFacade.fetch();
                }
                String responseMessage = connection.getResponseMessage();
                // Keys and values are unquoted, e.g. {code: 404, msg: Not Found}.
                return "{code: " + code + ", msg: " + responseMessage +"}";
            }
        } catch (Exception e) {
            String errMsg = "{code: " + "-1" + ", msg: " + e.getClass().getSimpleName() + ", " + e.getMessage() + "}";
            // Any exception, including a timeout or a malformed URL, also switches the shared
            // domain before the error text is returned.
            availableDomain = ShareFacade.fetch();
            OdinLog.getInstance().d("httpPost:" + e.getClass().getSimpleName() + " " +e.getMessage());

            return errMsg;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens a GET via getConnection and lets callback read the response; there is no status check
     * here. The connection is disconnected after the callback, even when it throws, and right away
     * when callback is null.
     */
    public void rawGet(String url, HttpResponseCallback callback, NetworkTimeOut networkTimeOut) throws Throwable {
        HttpURLConnection conn = getConnection(url, networkTimeOut);
        conn.setInstanceFollowRedirects(true);
        conn.connect();
        if (callback != null) {
            try {
                HttpConnectionImpl23 hc = new HttpConnectionImpl23(conn);
                callback.onResponse(hc);
            } finally {
                conn.disconnect();
            }
        } else conn.disconnect();
    }

    /**
     * GIFs go to the DCIM collection on Android 10 and later, and to the images cache folder
     * before that.
     */
    public String downloadGifCache(Context context, String downloadUrl, boolean isCache) throws Throwable {
        return downloadMediaCache(context, downloadUrl, Environment.DIRECTORY_DCIM, "images", isCache);
    }

    /**
     * Videos use the Movies collection and the videos folder; enableCache is passed on as isCache.
     */
    public String downloadVideoCache(Context context, String downloadUrl, boolean enableCache) throws Throwable {
        return downloadMediaCache(context, downloadUrl, Environment.DIRECTORY_MOVIES, "videos", enableCache);
    }

    /**
     * Wraps the first trust manager that the X509 factory gives for keystore. If none can be
     * built, the constructor swallows the error, standardTrustManager stays null, and every server
     * check then fails.
     */
    public static final class SimpleX509TrustManager implements X509TrustManager {

        private X509TrustManager standardTrustManager = null;

        SimpleX509TrustManager(KeyStore keystore) {
            super();
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
                factory.init(keystore);
                TrustManager[] trustManager = factory.getTrustManagers();
                if (trustManager == null || trustManager.length == 0) {
                    throw new NoSuchAlgorithmException("no trust manager found.");
                }
                this.standardTrustManager = (X509TrustManager) trustManager[0];
            } catch (Exception ignore) {
                this.standardTrustManager = null;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        }

        /**
         * A single-certificate chain is first checked for its validity dates, which throws if it
         * is expired or not yet valid. Every non-null chain is then passed to the wrapped manager,
         * and a null chain throws IllegalArgumentException rather than CertificateException.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            if (certificates != null) {
                if (certificates.length == 1) {
                    certificates[0].checkValidity();
                }
                if (this.standardTrustManager == null) {
                    throw new CertificateException("there were one more certificates but no trust manager found.");
                }
                this.standardTrustManager.checkServerTrusted(certificates, authType);
            } else {
                throw new IllegalArgumentException("there were no certificates.");
            }
        }
    }
}
