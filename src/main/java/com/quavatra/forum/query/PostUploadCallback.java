/*
 * Listener for the device record added after a post save; both results are ignored, and the
 * PostSaveCallback passed in is not kept.
 */
package com.quavatra.forum.query;

import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.listener.MUListener;
import com.quavatra.cloud.object.MUObject;

import java.util.List;

class PostUploadCallback implements MUListener {
    PostUploadCallback(PostSaveCallback saveCallback) {

    }

    @Override
    public void done(List<MUObject> list, MUException e) {

    }

    @Override
    public void done(int i, MUException e) {

    }
}
