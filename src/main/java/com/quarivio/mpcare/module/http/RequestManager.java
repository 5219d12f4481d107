/*
 * Holds one process-wide Volley queue and decodes response bodies to text. init must run first, or
 * getRequestQueue returns null.
 */
package com.quarivio.mpcare.module.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

/**
 * 功能描述：Volley请求队列
 */
public class RequestManager {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * 功能描述：把返回的字节转为UTF-8文本；gzip压缩的（以1F 8B开头）先解压
     */
    public static String getRealString(byte[] data) {
        // Bytes are signed, so 0x8b needs the cast: as a byte it is -117, and compared with the
        // int 139 it would never match. Bodies shorter than 2 bytes, empty ones included, are
        // decoded as plain UTF-8.
        if (data.length < 2 || data[0] != (byte) 0x1f || data[1] != (byte) 0x8b) {
            return new String(data, UTF_8);
        }
        try {
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1, since the decompressed size isn't
            // known in advance.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            // Volley's dispatcher turns this into an error for the request's error listener.
            throw new IllegalStateException(e);
        }
    }
}
