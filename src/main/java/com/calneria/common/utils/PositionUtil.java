package com.calneria.common.utils;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 坐标系转换
 *
 */
public class PositionUtil {
    private static final double SEMI_MAJOR_AXIS = 6378137.0;          // 椭球的长半轴
    private static final double ECCENTRICITY = 0.0818191908426;       // 椭球第一偏心率
    private static final double epsilon = 0.00000001;                 // 计算结果的精度值
    private static final double r2d = 180 / Math.PI;                // 弧度变换到角度的转化系数  360/2π


    /**
     * 笛卡尔坐标系(xyz)转经纬度和海拔高度(blh)
     *
     * @param x 笛卡尔坐标系x
     * @param y 笛卡尔坐标系y
     * @param z 笛卡尔坐标系z
     * @return BlhResult
     */
    public static BlhResult xyz2Blh(double x, double y, double z) {
        // Iterates latitude on the ellipsoid until two passes differ by under epsilon degrees,
        // capped at 25 passes.
        double curB = 0.0;
        double N = SEMI_MAJOR_AXIS;
        // First guess treats the Earth as a sphere; later passes correct it with the prime
        // vertical radius N.
        double calB = Math.atan2(z, Math.sqrt(x * x + y * y));
        int counter = 0;
        // On the equatorial plane curB and calB start equal, so the loop never runs and N keeps its
        // value at latitude 0.
        while (Math.abs(curB - calB) * r2d > epsilon && counter < 25) {
            curB = calB;
            N = SEMI_MAJOR_AXIS / Math.sqrt(1 - ECCENTRICITY * ECCENTRICITY * Math.sin(curB) * Math.sin(curB));
            calB = Math.atan2(z + N * ECCENTRICITY * ECCENTRICITY * Math.sin(curB), Math.sqrt(x * x + y * y));
            ++counter;
        }
        double longitude = Math.atan2(y, x) * r2d;
        double latitude = curB * r2d;
        // sin(curB) nears 0 at the equator, so below 45 degrees height is taken from the distance to
        // the axis instead.
        double height = Math.abs(curB) < Math.PI / 4
                ? Math.sqrt(x * x + y * y) / Math.cos(curB) - N
                : z / Math.sin(curB) - N * (1 - ECCENTRICITY * ECCENTRICITY);
        return new BlhResult(longitude, latitude, height);
    }


    @Data
    @AllArgsConstructor
    public static class BlhResult{
        public double lon;
        public double lat;
        public double alt;

    }
}
