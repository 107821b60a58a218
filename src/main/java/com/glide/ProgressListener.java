package com.glide;

/**
 * Receives the download progress of one image URL.
 */
public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength);
}
