package com.quavatra.cloud.common;

/**
 * Login channel of QuavatraCloud.login; its toString() is sent to the server as the prefix of
 * authdata_openid ("QQ_" + openid).
 */
public enum LoginChannel {
    QQ, WEIXIN, PHONE
}
