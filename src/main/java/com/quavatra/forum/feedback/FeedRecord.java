package com.quavatra.forum.feedback;

/**
 * One message of a feedback thread: text or an image, sent by the user ("user") or answered by
 * the developers ("dev").
 */
public class FeedRecord {
    public String originId;
    public String userId;
    /**
     * "TEXT" or "IMG"; an image record holds the uploaded address in content.
     */
    public String contentType;
    public String content;
    public String localPath;
    public String sender;
    public String appName;
    public String deviceName;
    public String versionName;
    public long timestamp;
}
