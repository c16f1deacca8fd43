/*
 * Plain data holder of string fields; Lombok @Data generates getters, setters, equals, hashCode
 * and toString.
 */
package com.calneria.pak.vo;

import lombok.Data;

@Data
public class PakIndexVo {

    /**
     * Bounds are kept as unparsed strings; nothing here checks their format or range.
     */
    private String west;

    private String south;

    private String east;

    private String north;

    private String minLevel;

    private String maxLevel;

    private String url;

    private String type;

    private String loadMethod;

    private String schemaName;

    private String fileType;
}
