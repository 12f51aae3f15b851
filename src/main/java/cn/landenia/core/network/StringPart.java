/*
 * Request body held as text, built by append and read back as UTF-8 bytes for both the stream and
 * the length.
 */
package cn.landenia.core.network;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringPart extends HTTPPart {

    private StringBuilder sb;

    public StringPart() {
        sb = new StringBuilder();
    }

    public StringPart append(String str) {
        sb.append(str);
        return this;
    }

    @Override
    protected InputStream getInputStream() throws Throwable {
        byte[] bytes = sb.toString().getBytes("utf-8");
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    /**
     * Counts UTF-8 bytes, not chars: "a=é" gives 4. The text is encoded again on each call, so
     * this matches the stream only if nothing is appended in between.
     */
    @Override
    protected long length() throws Throwable {
        byte[] bytes = sb.toString().getBytes("utf-8");
        return bytes.length;
    }
}
