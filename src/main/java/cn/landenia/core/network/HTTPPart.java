/*
 * A body part: subclasses supply the stream and its byte count, and toInputStream returns
 * getInputStream's stream unchanged.
 */
package cn.landenia.core.network;

import java.io.InputStream;

/**
 * A piece of a request body: its bytes as a stream, and their count.
 */
public abstract class HTTPPart {

    protected abstract InputStream getInputStream() throws Throwable;

    protected abstract long length() throws Throwable;

    public InputStream toInputStream() throws Throwable {
        return getInputStream();
    }
}
