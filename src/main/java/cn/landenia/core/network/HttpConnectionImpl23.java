/*
 * Adapts an HttpURLConnection to HttpConnection by forwarding each of the four calls unchanged to
 * the wrapped connection.
 */
package cn.landenia.core.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * HttpConnection的实现类，用于对URLConnection的封装
 */
public class HttpConnectionImpl23 implements HttpConnection {
    private HttpURLConnection conn;

    public HttpConnectionImpl23(HttpURLConnection conn) {
        this.conn = conn;
    }

    @Override
    public int getResponseCode() throws IOException {
        return conn.getResponseCode();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return conn.getInputStream();
    }

    @Override
    public InputStream getErrorStream() throws IOException {
        // For HttpURLConnection this is null when the server sent no error body, so callers must
        // check it before reading.
        return conn.getErrorStream();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() throws IOException {
        return conn.getHeaderFields();
    }
}
