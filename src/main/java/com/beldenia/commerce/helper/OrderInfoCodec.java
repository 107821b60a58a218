/*
 * Serializes order data to JSON with fastjson, optionally gzips it into a string, and reverses the
 * process. Compressed bytes travel in a String by mapping each byte to one ISO-8859-1 character,
 * which keeps all 256 byte values intact for gzipDecompress. toZipJsonString records on the
 * AVObject whether it compressed. The isZip flag passed to parseJsonArray must match that record.
 */
package com.beldenia.commerce.helper;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVObject;
import com.quavatra.base.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 订单内容的编解码.
 */
public class OrderInfoCodec {

    /**
     * 压缩
     * @param info 要压缩的字符串
     */
    public static String gzipCompress(String info) throws IOException {
        if (info == null || info.length() == 0) return info;
        // 把字符串压缩到ByteArrayOutputStream
        ByteArrayOutputStream out;
        //对字节数组做流包装
        GZIPOutputStream gzip;
        out = new ByteArrayOutputStream();
        gzip = new GZIPOutputStream(out);
        // Text is encoded with the platform default charset, and gzipDecompress decodes with the
        // same default. Both sides therefore need matching defaults.
        gzip.write(info.getBytes());
        gzip.close();
        //按ISO-8859-1转化为字符串
        return out.toString("ISO-8859-1");

    }


    public static String toZipJsonString(Object object,AVObject avObject){
        String jsonString= JSON.toJSONString(object);
        String result = jsonString;
        try {
            result = OrderInfoCodec.gzipCompress(jsonString);
            // encode is set to zip only after compression succeeds. On IOException it is cleared
            // and the plain JSON is returned.
            avObject.put("encode", "zip");
        } catch (IOException e) {
            e.printStackTrace();
            avObject.put("encode", "");
        }
        return result;
    }

    public static List parseJsonArray(String orderData,Class clazz,boolean isZip){

        String orderInfo;

        if (isZip){
            try {
                orderInfo = gzipDecompress(orderData);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.showToast("解析错误");
                // A decompression failure shows a toast and returns null instead of a list.
                return null;
            }
        }else {
            orderInfo=orderData;
        }


        List result = JSON.parseArray(orderInfo,clazz);
        return result;
    }
    /**
     * 解压缩
     * @param info 要解压缩的字符串
     */
    public static String gzipDecompress(String info)
            throws IOException {
        if (info == null || info.length() == 0) {
            return info;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(
                info.getBytes("ISO-8859-1"));
        GZIPInputStream ungzip = new GZIPInputStream(in);
        try {
            byte[] buffer = new byte[256];
            int n;
            // Reads in 256-byte chunks until read returns -1.
            while ((n = ungzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            ungzip.close();
        }
        return out.toString();
    }
}
