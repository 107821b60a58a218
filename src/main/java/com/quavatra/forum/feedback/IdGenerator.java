package com.quavatra.forum.feedback;

import java.util.UUID;

/**
 * Makes a unique id: for an uploaded feedback image, and for the device's feedback thread.
 */
public class IdGenerator {

    public static String create() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
