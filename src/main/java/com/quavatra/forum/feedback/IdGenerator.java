package com.quavatra.forum.feedback;

import java.util.UUID;

/**
 * Makes a unique id for an uploaded feedback image.
 */
public class IdGenerator {

    public static String create() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
