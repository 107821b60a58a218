package com.quavatra.forum.query;

import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.callback.CloudCallback;
import com.quavatra.cloud.model.CloudRecord;

import java.util.List;

/**
 * Ignores both outcomes of the device-record save.
 */
class PostUploadCallback implements CloudCallback {
    PostUploadCallback(PostSaveCallback saveCallback) {

    }

    @Override
    public void onSuccess(List<CloudRecord> list, MUException e) {

    }

    @Override
    public void onError(int i, MUException e) {

    }
}
