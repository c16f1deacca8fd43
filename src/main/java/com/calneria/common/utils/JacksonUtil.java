/*
 * Shares one ObjectMapper for JSON parsing across callers, such as JsonController.
 */
package com.calneria.common.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {

    public static final ObjectMapper mapper = new ObjectMapper();
}
