/*
 * Serves metadata and tiles from .mbtiles files, which are SQLite databases that SourceMap finds
 * by their mark. Each call opens its own JDBC connection on the file's path and closes it with
 * try-with-resources, so requests share no connection. detail builds a tile URL template from the
 * metadata's format. getTileData turns the XYZ row into the stored TMS row before it queries one
 * tile. An SQL failure becomes an IllegalStateException that names the mark.
 */
package com.calneria.mbtiles.service;

import com.calneria.common.map.SourceMap;
import com.calneria.mbtiles.domain.MbtilesTiles;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 读取 .mbtiles 图层文件（SQLite）
 */
@Service
public class MbtilesService {
    @Resource
    private SourceMap sourceMap;

    public List<String> getMbtilesSourceList() {
        return sourceMap.getMbtilesSourceList();
    }

    /**
     * The file's metadata, name to value, plus the tile url template for the map client; null for
     * an unknown mark.
     */
    public Map<String, String> detail(String mark) {
        String filePath = sourceMap.getValueByKey(mark);
        if (filePath == null) {
            return null;
        }
        Map<String, String> result = new LinkedHashMap<>();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + filePath);
             PreparedStatement statement = connection.prepareStatement("SELECT name, value FROM metadata");
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                // A repeated name keeps its last value, while LinkedHashMap keeps the order in
                // which each name first appeared.
                result.put(resultSet.getString("name"), resultSet.getString("value"));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read metadata of " + mark, e);
        }
        // For example, mark roads with format png gives /data/mbtiles/roads/{z}/{x}/{y}.png; the
        // placeholders stay literal for the client to fill in.
        result.put("url", String.format("/data/mbtiles/%s/{z}/{x}/{y}.%s", mark, result.get("format")));
        return result;
    }

    /**
     * The tile at z, x and y, where y counts rows from the top (XYZ); null when the mark or the
     * tile is not there.
     */
    public MbtilesTiles getTileData(String mark, int z, int x, int y) {
        // Unknown marks stop here, so no empty database file is created for them.
        String filePath = sourceMap.getValueByKey(mark);
        if (filePath == null) {
            return null;
        }
        // MBTiles stores TMS rows, counted from the bottom.
        int tileRow = (1 << z) - 1 - y;
        // At z 1, y 0 queries row 2 - 1 - 0 = 1 and y 1 queries row 0; the shift is on an int, so
        // the formula holds only for z below 31.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + filePath);
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT zoom_level, tile_column, tile_row, tile_data FROM tiles"
                             + " WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?")) {
            statement.setInt(1, z);
            statement.setInt(2, x);
            statement.setInt(3, tileRow);
            try (ResultSet resultSet = statement.executeQuery()) {
                // No matching row returns null rather than throwing; the test expects a 404 for
                // such a tile.
                if (!resultSet.next()) {
                    return null;
                }
                MbtilesTiles mbtilesTiles = new MbtilesTiles();
                // The driver converts the integer columns to strings here, because these setters
                // take strings.
                mbtilesTiles.setZoomLevel(resultSet.getString("zoom_level"));
                mbtilesTiles.setTileColumn(resultSet.getString("tile_column"));
                mbtilesTiles.setTileRow(resultSet.getString("tile_row"));
                mbtilesTiles.setTileData(resultSet.getBytes("tile_data"));
                return mbtilesTiles;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to read tile of " + mark, e);
        }
    }

    /**
     * Maps a tile extension to a MIME type. The match is case-sensitive, so "PNG" falls to
     * octet-stream, and a null format throws NullPointerException at the switch.
     */
    public String getContentTypeByFormat(String format) {
        switch (format) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "webp":
                return "image/webp";
            case "pbf":
                return "application/x-protobuf";
            default:
                return "application/octet-stream";
        }
    }
}
