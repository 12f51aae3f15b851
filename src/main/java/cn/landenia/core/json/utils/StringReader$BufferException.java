/*
 * Checked exception, with or without a message, that callers must catch or declare.
 */
package cn.landenia.core.json.utils;

public class StringReader$BufferException extends Exception{
    public StringReader$BufferException() {
        super();
    }

    public StringReader$BufferException(String message) {
        super(message);
    }
}
