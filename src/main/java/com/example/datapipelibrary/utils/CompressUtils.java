/*
 * Inflates a whole gzip byte array in memory and returns the decompressed bytes.
 */
package com.example.datapipelibrary.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class CompressUtils {

    /**
     * gzip 解压
     */
    public static byte[] uncompress(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1. Input that is not valid gzip throws
            // IOException, and try-with-resources still closes the stream.
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
