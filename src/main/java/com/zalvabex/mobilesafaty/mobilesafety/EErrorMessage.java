package com.zalvabex.mobilesafaty.mobilesafety;

/**
 * Errors a request can end with. Server errors carry their code in the "code" field of the answer
 * (codes above 0); codes below 0 are the app's own, so they never meet a server or HTTP code.
 */
public enum EErrorMessage {
    ERROR_UNDEFINED(1, R.string.error_undefined),
    ACCOUNT_NOT_EXISTS(2, R.string.error_account_not_exists),
    BLACKLIST(3, R.string.error_blacklist),
    PREVIUS_DEVICE_LOCKED2(4, R.string.error_previus_device_locked),
    JSON_PARSE_ERROR(-1, R.string.error_json_parse),
    JSON_FORMAT_ERROR(-2, R.string.error_json_format),
    IO_ERROR(-3, R.string.error_io),
    REQUEST_PROTOCOL_NOT_VALID(-4, R.string.error_protocol),
    NO_NETWORK(-5, R.string.error_no_network);

    private final int mCode;
    private final int mMessageId;

    EErrorMessage(int pCode, int pMessageId) {
        mCode = pCode;
        mMessageId = pMessageId;
    }

    public int getCode() {
        return mCode;
    }

    public int getMessageId() {
        return mMessageId;
    }

    /**
     * An unknown code, an HTTP status among them, gives ERROR_UNDEFINED.
     */
    public static EErrorMessage getByStatusCode(int pCode) {
        for (EErrorMessage error : values()) {
            if (error.mCode == pCode) {
                return error;
            }
        }
        return ERROR_UNDEFINED;
    }
}
