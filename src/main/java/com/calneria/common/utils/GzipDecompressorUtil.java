package com.calneria.common.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipDecompressorUtil {
    /**
     * Gunzips a byte array.
     *
     * @param compressedData the gzip bytes
     * @return the decompressed bytes
     * @throws IOException if the bytes are not gzip
     */
    public static byte[] decompress(byte[] compressedData) throws IOException {
        // The whole output is held in memory. A truncated stream fails here with EOFException,
        // which is an IOException.
        try (GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(compressedData))) {
            return gzipInputStream.readAllBytes();
        }
    }
}
