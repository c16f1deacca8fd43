/*
 * Carries one tile's zoom, column and row as strings plus its raw bytes; Lombok generates
 * accessors.
 */
package com.calneria.mbtiles.domain;

import lombok.Data;

@Data
public class MbtilesTiles {
    /**
     * 缩放级别
     */
    private String zoomLevel;

    /**
     * 切片x坐标
     */
    private String tileColumn;

    /**
     * 切片y坐标
     */
    private String tileRow;

    /**
     * 切片数据
     */
    private byte[] tileData;
}
