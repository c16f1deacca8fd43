/*
 * Carries what a map client needs to load one tileset: its URL, its place as longitude, latitude
 * and altitude, its heading, pitch and roll, and its file type.
 */
package com.calneria.clt.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 倾斜模型资源详情，供地图客户端加载
 */
@Data
public class CltDetailVo {

    private String url;

    private Position position;

    private Orientation orientation;

    private String fileType;

    @Data
    @AllArgsConstructor
    public static class Position {
        /**
         * The tests expect degrees for lon and lat and metres for alt.
         */
        public double lon;
        public double lat;
        public double alt;
    }

    @Data
    @AllArgsConstructor
    public static class Orientation {
        public double heading;
        public double pitch;
        public double roll;
    }
}
