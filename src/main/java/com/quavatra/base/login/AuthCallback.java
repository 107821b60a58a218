package com.quavatra.base.login;

/**
 * The result of a third-party sign-in: code 0 with the user-info JSON, else an error code and text.
 */
public interface AuthCallback {
    void onLoginResult(int code, String result);
}
