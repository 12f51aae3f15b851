/*
 * Error codes whose message is the exact text that failed-share exceptions start with, as
 * ShareContentTest checks.
 */
package cn.landenia.core;

/**
 * Error codes of the SDK; the message is the prefix of the texts thrown for a failed share.
 */
public enum OdinErrorCode {

    ShareFailed("分享失败：");

    private final String message;

    OdinErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
