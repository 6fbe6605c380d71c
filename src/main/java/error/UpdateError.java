/*
 * Carries why an update check or download stopped short of an install: one of the code constants
 * plus a free-text message, which update.UpdateManager hands to UpdateCallback.onError. Codes from
 * 2000 belong to the version check and 4000 to the apk download; the object is immutable once
 * built.
 */
package error;

/**
 * Why an update check or download ended without an install.
 */
public class UpdateError {
    /** The request failed (network, server unreachable) or its reply did not parse. */
    public static final int CHECK_FAILED = 2000;
    /** The server answered with a non-zero code. */
    public static final int CHECK_BAD_REPLY = 2001;
    /** A newer version exists but the download waits for Wi-Fi. */
    public static final int CHECK_NOT_WIFI = 2002;
    /** The server's version is not newer than the installed one. */
    public static final int CHECK_NO_NEW_VERSION = 2004;
    /** The apk download failed. */
    public static final int DOWNLOAD_FAILED = 4000;

    /**
     * Any int is accepted; nothing checks it against the constants above.
     */
    private final int code;
    private final String message;

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", message=" + message + "}";
    }
}
