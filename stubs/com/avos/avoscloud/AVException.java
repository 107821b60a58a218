// Stand-in for LeanCloud's com.avos.avoscloud.AVException: the checked error of the local object store.
package com.avos.avoscloud;

public class AVException extends Exception {

    public static final int OTHER_CAUSE = -1;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int USER_MOBILEPHONE_NUMBER_TAKEN = 214;

    private final int code;

    public AVException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public AVException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = OTHER_CAUSE;
    }

    public int getCode() {
        return code;
    }
}
