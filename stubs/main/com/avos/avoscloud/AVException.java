// Stand-in for LeanCloud's AVException (SDK not served here): the server's error codes, which ErrorUtils maps to its texts.
package com.avos.avoscloud;

public class AVException extends Exception {
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int INVALID_PHONE_NUMBER = 127;
    public static final int USERNAME_MISSING = 200;
    public static final int PASSWORD_MISSING = 201;
    public static final int USERNAME_TAKEN = 202;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_DOESNOT_EXIST = 211;
    public static final int CQL_SYNTAX_ERROR = 300;
    public static final int INVALID_SMS_CODE = 603;

    private final int code;

    public AVException(int theCode, String theMessage) {
        super(theMessage);
        code = theCode;
    }

    public int getCode() {
        return code;
    }
}
