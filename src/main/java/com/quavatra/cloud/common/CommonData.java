/*
 * Names the keys under which the user's token, channel, data JSON, openid, objectId, phone number
 * and expiry are saved; QuavatraCloud reads the data key in isLogin and blanks the data and
 * objectId keys on logout.
 */
package com.quavatra.cloud.common;

public class CommonData {

    ////******* 用户相关的常量

    //token
    public static String QUAVATRA_USER_ACCESSTOKEN = "quavatra_user_accesstoken";

    //channel
    public static String QUAVATRA_USER_CHANNEL = "quavatra_user_channel";

    //dataJson
    public static String QUAVATRA_USER_DATA = "quavatra_user_data";

    //openid
    public static String QUAVATRA_USER_OPENID = "quavatra_user_openid";

    //objectid
    public static String QUAVATRA_USER_OBJECTID = "quavatra_user_objectid";

    //手机号
    public static String QUAVATRA_USER_MPNUMBER = "quavatra_user_mpnumber";

    //过期时间
    public static String QUAVATRA_USER_EXPIRES = "quavatra_user_expires";

}
