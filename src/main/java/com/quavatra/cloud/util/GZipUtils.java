package com.quavatra.cloud.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of the request bodies that ServerUtil.send sends with z=1.
 */
public class GZipUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        gos.write(data);
        gos.finish();
        gos.close();
        return bos.toByteArray();
    }
}
