/*
 * Reports whether a user is logged in by checking that AVUser has a current user.
 */
package com.beldenia.commerce.helper;

import com.avos.avoscloud.AVUser;

public class LoginHelper {
    /**
     * 是否已登陆
     */
    public static boolean isLoggedIn() {
        return AVUser.getCurrentUser() != null;
    }
}
