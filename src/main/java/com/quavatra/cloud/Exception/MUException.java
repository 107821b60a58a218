package com.quavatra.cloud.Exception;

/**
 * Error of a cloud call, handed to MUListener.done or thrown by MUObject.put for a bad key.
 */
public class MUException extends Exception {

    public MUException(String message) {
        super(message);
    }
}
