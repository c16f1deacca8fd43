/*
 * Checks table naming: below zoom 10 every tile maps to blocks, and from zoom 10 the name adds the
 * zoom and the floor of x/512 and y/512.
 */
package com.calneria.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PakTableNameTest {

    @Test
    void oneTableBelowZoomTenThenBlocksOf512() {
        assertEquals("blocks", PakTableName.getTableName(9, 5000, 5000));
        assertEquals("blocks_10_2_0", PakTableName.getTableName(10, 1030, 511));
        assertEquals("blocks_12_-1_1", PakTableName.getTableName(12, -1, 512));
    }
}
