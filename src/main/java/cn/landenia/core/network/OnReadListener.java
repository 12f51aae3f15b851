/*
 * Callback that takes a long offset and is allowed to throw IOException.
 */
package cn.landenia.core.network;

import java.io.IOException;

public interface OnReadListener {

    void onRead(long offset) throws IOException;
}
