/*
 * Builds one part out of ordered child parts. Its stream plays the children back to back through
 * MultiPartInputStream, its length is the sum of theirs, and its text joins theirs.
 */
package cn.landenia.core.network;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 可组合数据段，通过添加其他HTTPPart组合获得，用于表示单元部分或长度大于1的数据
 */
public class MultiPart extends HTTPPart {
    private ArrayList<HTTPPart> parts = new ArrayList<HTTPPart>();

    public MultiPart append(HTTPPart part) throws Throwable {
        // Children are kept in append order, duplicates included, and that order is the byte order
        // of the combined stream.
        parts.add(part);
        return this;
    }

    @Override
    protected InputStream getInputStream() throws Throwable {
        // Every child stream is opened here, before any byte is read. If one fails to open, those
        // already opened are closed.
        MultiPartInputStream mpis = new MultiPartInputStream();
        for (HTTPPart part : parts) {
            try {
                mpis.addInputStream(part.getInputStream());
            } catch (Throwable t) {
                mpis.close();
                throw t;
            }
        }

        return mpis;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (HTTPPart part : parts) {
            sb.append(part.toString());
        }

        return sb.toString();
    }

    @Override
    protected long length() throws Throwable {
        long length = 0;
        for (HTTPPart part : parts) {
            // For example, a 3-byte array part plus a 100-byte file part gives 103, and any
            // child's failure propagates out of this method.
            length += part.length();
        }

        return length;
    }
}
