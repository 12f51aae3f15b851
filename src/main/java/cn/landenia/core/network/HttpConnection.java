/*
 * A minimal read-side view of an HTTP exchange that is handed to response callbacks: the status
 * code, the body or error stream, and the header map.
 */
package cn.landenia.core.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * http连接接口
 */
public interface HttpConnection {
    int getResponseCode() throws IOException;

    InputStream getInputStream() throws IOException;

    InputStream getErrorStream() throws IOException;

    Map<String, List<String>> getHeaderFields() throws IOException;
}
