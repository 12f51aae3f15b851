/*
 * A ByteArrayOutputStream that exposes its backing array and byte count, and lets a same-sized
 * array replace that backing array. It can also copy from a ByteBuffer straight into free space
 * when the data fits.
 */
package cn.landenia.core.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 具有缓冲区可替换的字节
 */
public class BufferedByteArrayOutputStream extends ByteArrayOutputStream {
    public BufferedByteArrayOutputStream() {
        super();
    }

    public BufferedByteArrayOutputStream(int len) {
        super(len);
    }


    /**
     * 替换缓冲区
     * @param buf
     * @return
     */
    public boolean switchBuffer(byte[] buf) {
        // Only a non-null array of exactly the current length is accepted, and count is left
        // unchanged, so the first count bytes are then read from the new array.
        if (buf != null && buf.length == this.buf.length) {
            this.buf = buf;

            return true;
        }

        return false;
    }

    /**
     * 获取缓冲区
     * @return
     */
    public byte[] getBuffer() {
        return buf;
    }

    /**
     * 获取缓冲区大小
     * @return
     */
    public int getBufferSize() {
        return buf.length;
    }

    /**
     * 向缓冲区写入数据
     * @param buffer
     * @throws IOException
     */
    public void write(ByteBuffer buffer) throws IOException {
        write(buffer, buffer.limit());
    }

    /**
     * 向缓冲区写入数据
     * @param buffer
     * @param len
     * @throws IOException
     */
    public void write(ByteBuffer buffer, int len) throws IOException {
        // With buf.length 16 and count 10, a len of 6 is copied in place and count becomes 16. A
        // len of 7 goes through a temporary array and the inherited write, which grows buf.
        if (this.buf.length - this.count >= len) {
            buffer.get(this.buf, this.count, len);
            this.count += len;
        } else {
            byte[] bytes = new byte[len];
            buffer.get(bytes);
            this.write(bytes);
        }
    }
}
