package com.calneria.common.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DecompressionUtil {
    /**
     * Decompresses a byte array using GZip decompression and converts it to a string.
     *
     * @param compressedData the compressed byte array
     * @return the decompressed string, or an error message if decompression fails
     */
    public static String decompressAndConvertToString(byte[] compressedData) {
        try {
            // Failure is reported in the return value, so callers cannot tell an error text from
            // real data without inspecting it.
            byte[] decompressedData = GzipDecompressorUtil.decompress(compressedData);
            return new String(decompressedData, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "Failed to decompress data: " + e.getMessage();
        }
    }
}
