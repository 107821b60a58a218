/*
 * Receives cloud call results as a status code or an object list; local check failures arrive as
 * code -1.
 */
package com.quavatra.cloud.listener;

import com.quavatra.cloud.Exception.MUException;
import com.quavatra.cloud.object.MUObject;

import java.util.List;

public interface MUListener {

    void done(int code, MUException e);

    void done(List<MUObject> muObjectList, MUException muException);


}
