// Stand-in for LeanCloud's AVUser (SDK not served here): users of class _User on the in-process AVServer.
// The current user is kept by id in the app's SharedPreferences, so it outlives an activity or an app restart in one run.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AVUser extends AVObject {

    public AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        synchronized (AVServer.class) {
            if (AVServer.sCurrentUser == null && AVServer.sContext != null) {
                String id = AVServer.prefs().getString("current_user", null);
                Map<String, Object> row = id == null ? null : AVServer.table("_User").get(id);
                if (row != null) {
                    AVServer.sCurrentUser = (AVUser) fromRow("_User", row);
                }
            }
            return AVServer.sCurrentUser;
        }
    }

    public static void logOut() {
        AVServer.setCurrentUser(null);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void signUpInBackground(SignUpCallback callback) {
        AVException e = null;
        if (objectId == null && (getUsername() == null || getUsername().isEmpty())) {
            e = new AVException(AVException.USERNAME_MISSING, "Username is missing or empty.");
        } else if (objectId == null && (getString("password") == null || getString("password").isEmpty())) {
            e = new AVException(AVException.PASSWORD_MISSING, "Password is missing or empty.");
        } else {
            e = AVServer.save(this);
        }
        if (e == null) {
            data.remove("password");
            AVServer.setCurrentUser(this);
        }
        AVServer.answer(callback, null, e);
    }

    public static void logInInBackground(String username, String password, LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException e = null;
        synchronized (AVServer.class) {
            Map<String, Object> row = AVServer.find("_User", "username", username);
            if (row == null) {
                e = new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user.");
            } else if (row.get("password") == null || !row.get("password").equals(password)) {
                e = new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
            } else {
                user = (AVUser) fromRow("_User", row);
                AVServer.setCurrentUser(user);
            }
        }
        AVServer.answer(callback, user, e);
    }

    /** The code must be the one AVOSCloud.requestSMSCodeInBackground sent; a new phone gets a user named after it. */
    public static void signUpOrLoginByMobilePhoneInBackground(String phone, String smsCode, LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException e = null;
        synchronized (AVServer.class) {
            if (smsCode == null || !smsCode.equals(AVServer.SMS_CODES.get(phone))) {
                e = new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
            } else {
                AVServer.SMS_CODES.remove(phone);
                Map<String, Object> row = AVServer.find("_User", "mobilePhoneNumber", phone);
                if (row != null) {
                    user = (AVUser) fromRow("_User", row);
                } else {
                    user = new AVUser();
                    user.setUsername(phone);
                    user.put("mobilePhoneNumber", phone);
                    user.put("mobilePhoneVerified", true);
                    e = AVServer.save(user);
                }
                if (e == null) {
                    AVServer.setCurrentUser(user);
                } else {
                    user = null;
                }
            }
        }
        AVServer.answer(callback, user, e);
    }

    /** Finds the user bound to this platform's openid, or makes one with a random username. */
    public static void loginWithAuthData(Map<String, Object> authData, String platform, LogInCallback<AVUser> callback) {
        AVUser user = null;
        synchronized (AVServer.class) {
            Object openid = authData.get("openid");
            for (Map<String, Object> row : AVServer.table("_User").values()) {
                Map auth = (Map) row.get("authData");
                if (auth != null && auth.get(platform) instanceof Map && openid != null
                        && openid.equals(((Map) auth.get(platform)).get("openid"))) {
                    user = (AVUser) fromRow("_User", row);
                }
            }
            if (user == null) {
                Map<String, Object> auth = new HashMap<>();
                auth.put(platform, authData);
                user = new AVUser();
                StringBuilder name = new StringBuilder();
                Random random = new Random();
                for (int i = 0; i < 25; i++) {
                    name.append((char) ('a' + random.nextInt(26)));
                }
                user.setUsername(name.toString());
                user.put("authData", auth);
                AVServer.save(user);
            }
            AVServer.setCurrentUser(user);
        }
        // This always reports success and ignores the error that AVServer.save returns, whereas
        // the SDK's authData login reports a failed login through the callback's exception.
        AVServer.answer(callback, user, null);
    }
}
