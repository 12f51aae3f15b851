/*
 * A part whose bytes, length and text all come from one File, which must be set beforehand through
 * either setFile overload.
 */
package cn.landenia.core.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 文件类型数据节点
 */
public class FilePart extends HTTPPart {
    private File file;

    public void setFile(File f) {
        this.file = f;
    }

    public void setFile(String path) {
        this.file = new File(path);
    }

    @Override
    protected InputStream getInputStream() throws Throwable {
        // Opens a new FileInputStream on every call, and a missing file fails here, while length()
        // reports 0 for it.
        return new FileInputStream(file);
    }

    @Override
    public String toString() {
        return file.toString();
    }

    @Override
    protected long length() throws Throwable {
        return file.length();
    }

}
