/*
 * Picks the table that stores a tile from its zoom level and x/y index.
 */
package com.calneria.common.utils;

public class PakTableName {
    /*
    规则：
    > 0~9: blocks
    > 10~: blocks_层级_x序号_y序号，序号为 x、y 除以 512 向下取整
     */
    public static String getTableName(int z, int x, int y) {
        if (z < 10) {
            return "blocks";
        } else {
            String tableName = "blocks";
            // floorDiv rounds negatives down, so z=12, x=1030, y=-1 gives blocks_12_2_-1.
            int tx = Math.floorDiv(x, 512);
            int ty = Math.floorDiv(y, 512);
            return tableName + "_" + Integer.toString(z) + "_" + Integer.toString(tx) + "_" + Integer.toString(ty);
        }

    }

}
