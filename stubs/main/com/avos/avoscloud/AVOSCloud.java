// Stand-in for LeanCloud's AVOSCloud (SDK not served here): starts the in-process server and sends SMS codes to the log.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

import java.util.Random;

public class AVOSCloud {

    /** A different Application than the last one (a new run) gets a fresh, seeded server. */
    public static void initialize(Context context, String applicationId, String clientKey) {
        AVServer.start(context);
    }

    public static void setDebugLogEnabled(boolean enable) {
    }

    /** The code is kept by the server and written to the log, as the SMS would reach the phone. */
    public static void requestSMSCodeInBackground(String phone, RequestMobileCodeCallback callback) {
        AVException e = null;
        if (phone == null || !phone.matches("1\\d{10}")) {
            e = new AVException(AVException.INVALID_PHONE_NUMBER, "Invalid phone number.");
        } else {
            String code = String.valueOf(100000 + new Random().nextInt(900000));
            synchronized (AVServer.class) {
                AVServer.SMS_CODES.put(phone, code);
            }
            Log.i("AVOSCloud", "SMS to " + phone + ": 您的验证码是 " + code);
        }
        AVServer.answer(callback, null, e);
    }
}
