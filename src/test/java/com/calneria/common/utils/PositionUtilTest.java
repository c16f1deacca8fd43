package com.calneria.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PositionUtilTest {

    @Test
    void xyz2BlhGivesLongitudeLatitudeAndHeight() {
        // Earth-centred point of longitude 116.391, latitude 39.907, 50 m high
        PositionUtil.BlhResult blh = PositionUtil.xyz2Blh(-2177746.0306, 4388771.7708, 4070101.9856);
        // 1e-7 degrees is about a centimetre on the ground.
        assertEquals(116.391, blh.lon, 1e-7);
        assertEquals(39.907, blh.lat, 1e-7);
        assertEquals(50.0, blh.alt, 0.01);
    }

    @Test
    void xyz2BlhGivesHeightOnAndNearTheEquator() {
        // 100 m above the equator at longitude 0, then 1 m north of the equatorial plane
        PositionUtil.BlhResult onEquator = PositionUtil.xyz2Blh(6378237.0, 0.0, 0.0);
        assertEquals(0.0, onEquator.lat, 1e-9);
        assertEquals(100.0, onEquator.alt, 0.01);
        // Latitude is near zero here, and the height must still come out as 100 m.
        assertEquals(100.0, PositionUtil.xyz2Blh(6378237.0, 0.0, 1.0).alt, 0.01);
    }
}
