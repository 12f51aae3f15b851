/*
 * Reads a list of streams one after another as if they were one. curIs indexes the current stream
 * and only moves forward when that stream reports end of data. Streams are added before reading,
 * and close closes all of them.
 */
package cn.landenia.core.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MultiPartInputStream extends InputStream {
    private ArrayList<InputStream> isList = new ArrayList<InputStream>();
    private int curIs;

    MultiPartInputStream() {
    }

    private boolean isEmpty() {
        return isList == null || isList.size() <= 0;
    }

    public void addInputStream(InputStream is) throws Throwable {
        isList.add(is);
    }

    @Override
    public int available() throws IOException {
        if (isEmpty() || curIs >= isList.size()) {
            return 0;
        }

        return isList.get(curIs).available();
    }

    @Override
    public void close() throws IOException {
        for (InputStream in : isList) {
            in.close();
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipping is not supported, and every call throws.
        throw new IOException();
    }

    @Override
    public int read() throws IOException {
        if (isEmpty() || curIs >= isList.size()) {
            return -1;
        }

        int result;
        // 当前流读完后切换到下一个流，直到所有流都读完
        for (result = isList.get(curIs).read(); result < 0; result = isList.get(curIs).read()) {
            curIs++;
            if (curIs >= isList.size()) {
                break;
            }
        }

        return result;
    }

    @Override
    public int read(byte buffer[], int byteOffset, int byteCount) throws IOException {
        if (isEmpty() || curIs >= isList.size()) {
            return -1;
        }

        int result;
        // This advances through the streams the same way as read(), but a single call never spans
        // two streams, so it may return fewer than byteCount bytes.
        for (result = isList.get(curIs).read(buffer, byteOffset, byteCount); result < 0; result = isList.get(curIs).read(buffer, byteOffset, byteCount)) {
            curIs++;
            if (curIs >= isList.size()) {
                break;
            }
        }

        return result;
    }
}
