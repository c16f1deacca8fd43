/*
 * Checks that DecompressionUtil turns gzip bytes back into their original text. For bytes that are
 * not gzip, it checks that the method returns an error message starting with a fixed prefix
 * instead of throwing.
 */
package com.calneria.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class DecompressionUtilTest {

    @Test
    void gzipBytesGiveTheirText() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream before toByteArray writes the gzip trailer, without which the bytes
        // would be incomplete.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("倾斜模型 tileset".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("倾斜模型 tileset", DecompressionUtil.decompressAndConvertToString(bytes.toByteArray()));
    }

    @Test
    void bytesThatAreNotGzipGiveTheErrorText() {
        String result = DecompressionUtil.decompressAndConvertToString("plain".getBytes(StandardCharsets.UTF_8));
        assertTrue(result.startsWith("Failed to decompress data: "), result);
    }
}
