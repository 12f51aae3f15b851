/*
 * Collects appended bytes in a BufferedByteArrayOutputStream and serves them as this part's
 * stream, length and text. A part with nothing appended yields an empty stream and zero length.
 */
package cn.landenia.core.network;

import cn.landenia.core.utils.Data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 字节数组数据段
 */
public class ByteArrayPart extends HTTPPart {
    // 缓冲区
    private BufferedByteArrayOutputStream buffer;

    public ByteArrayPart append(byte[] data) throws Throwable {
        if (buffer == null) {
            // The first append sizes the buffer to exactly its data, and later appends rely on the
            // inherited growth.
            buffer = new BufferedByteArrayOutputStream(data.length);
        }

        buffer.write(data);
        buffer.flush();

        return this;
    }

    @Override
    protected InputStream getInputStream() throws Throwable {
        InputStream result = null;
        if (buffer == null) {
            result = new ByteArrayInputStream(new byte[0]);
        } else {
            byte[] data = buffer.getBuffer();
            if (data != null && buffer.size() > 0) {
                // The backing array can be longer than what was written, so the stream is bounded
                // by size() rather than data.length.
                result = new ByteArrayInputStream(data, 0, buffer.size());
            } else {
                result = new ByteArrayInputStream(new byte[0]);
            }
        }

        return result;
    }

    @Override
    public String toString() {
        if (buffer == null) {
            // Returns null rather than an empty string when nothing was appended.
            return null;
        }

        byte[] data = buffer.getBuffer();
        if (data == null) {
            return null;
        }

        return Data.byteToHex(data, 0, buffer.size());
    }

    @Override
    protected long length() throws Throwable {
        if (buffer == null) {
            return 0;
        } else {
            return buffer.size();
        }
    }
}
