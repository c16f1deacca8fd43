/*
 * Starts the whole Spring context with MockMvc on a temporary data folder that is built once
 * before all tests. The tests cover the tileset and mbtiles HTTP endpoints and the API docs.
 * writeData lays out a valid tileset, a broken one, a b3dm file and an SQLite roads.mbtiles
 * holding metadata and two tiles. sourcePath points source.path at that folder before the context
 * starts, so the startup scan in SourceMap sees these files. The tests only read, so the shared
 * folder and context need no reset between them.
 */
package com.calneria;

import static org.hamcrest.Matchers.closeTo;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The service's HTTP jobs, on a data folder written here and named with source.path.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ApplicationTest {
    /**
     * The detail test expects this transform to yield longitude 116.391, latitude 39.907 and 50 m,
     * and the data test expects this exact text back.
     */
    private static final String TILESET = "{\"root\":{\"transform\":[1,0,0,0,0,1,0,0,0,0,1,0,"
            + "-2177746.0306,4388771.7708,4070101.9856,1]}}";

    @TempDir
    static Path dataDir;

    @Resource
    private MockMvc mockMvc;

    @BeforeAll
    static void writeData() throws Exception {
        // model2 is nested under layers, one level deeper than model1, which shows that the scan
        // walks sub-folders and marks each tileset by the folder that holds it.
        Files.createDirectories(dataDir.resolve("model1/tiles"));
        Files.createDirectories(dataDir.resolve("layers/model2"));
        Files.writeString(dataDir.resolve("model1/tileset.json"), TILESET);
        Files.write(dataDir.resolve("model1/tiles/0.b3dm"), new byte[] {1, 2, 3});
        // This JSON is cut short, so model2 is still listed but its detail request fails.
        Files.writeString(dataDir.resolve("layers/model2/tileset.json"), "{\"root\":");
        // The driver creates the database file on connect, and the scan marks it roads, its name
        // without the extension.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dataDir.resolve("layers/roads.mbtiles"));
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE metadata (name TEXT, value TEXT)");
            statement.execute("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
            statement.execute("INSERT INTO metadata VALUES ('name', 'roads'), ('format', 'png')");
            // z 1, x 0: TMS row 1 is XYZ y 0, TMS row 0 is XYZ y 1
            PreparedStatement insert = connection.prepareStatement("INSERT INTO tiles VALUES (1, 0, ?, ?)");
            // One prepared statement is reused: row 1 gets byte 10, then row 0 gets byte 20.
            insert.setInt(1, 1);
            insert.setBytes(2, new byte[] {10});
            insert.execute();
            insert.setInt(1, 0);
            insert.setBytes(2, new byte[] {20});
            insert.execute();
        }
    }

    @DynamicPropertySource
    static void sourcePath(DynamicPropertyRegistry registry) {
        // This runs before the context is built, so source.path is set when SourceMap's
        // @PostConstruct scan reads it.
        registry.add("source.path", () -> dataDir.toString());
    }

    // 倾斜模型 /data/clt/json

    @Test
    void cltListGivesEveryTileset() throws Exception {
        // containsInAnyOrder is used because the order of the folder walk is not fixed.
        mockMvc.perform(get("/data/clt/json/list"))
                .andExpect(jsonPath("$", containsInAnyOrder("model1", "model2")));
    }

    @Test
    void cltDetailGivesUrlAndPositionFromTransform() throws Exception {
        // The position tolerance is 1e-6 degrees, but altitude is allowed 0.01 m.
        mockMvc.perform(get("/data/clt/json/detail/model1"))
                .andExpect(jsonPath("$.url").value("/data/clt/json/model1/tileset.json"))
                .andExpect(jsonPath("$.position.lon", closeTo(116.391, 1e-6)))
                .andExpect(jsonPath("$.position.lat", closeTo(39.907, 1e-6)))
                .andExpect(jsonPath("$.position.alt", closeTo(50.0, 0.01)))
                .andExpect(jsonPath("$.orientation.heading").value(0.0))
                .andExpect(jsonPath("$.fileType").value("tileset"));
        // a tileset that is not JSON is a failure, not a partly filled detail
        mockMvc.perform(get("/data/clt/json/detail/model2"))
                .andExpect(status().isInternalServerError());
    }

    @Test
    void cltDataGivesTilesetAndFilesBesideIt() throws Exception {
        // The file is served unchanged, so the body equals TILESET byte for byte.
        mockMvc.perform(get("/data/clt/json/model1/tileset.json"))
                .andExpect(content().string(TILESET));
        mockMvc.perform(get("/data/clt/json/model1/tiles/0.b3dm"))
                .andExpect(content().bytes(new byte[] {1, 2, 3}));
        // a path out of the tileset's folder is refused
        mockMvc.perform(get("/data/clt/json/model1/../model2/tileset.json"))
                .andExpect(status().isNotFound());
    }

    // 图层 /data/mbtiles

    @Test
    void mbtilesListGivesItsMark() throws Exception {
        // contains is exact here because the folder holds only one .mbtiles file.
        mockMvc.perform(get("/data/mbtiles/list"))
                .andExpect(jsonPath("$", contains("roads")));
    }

    @Test
    void mbtilesDetailGivesMetadataAndUrl() throws Exception {
        // name comes from the metadata table, and url comes from the format-based template.
        mockMvc.perform(get("/data/mbtiles/detail/roads"))
                .andExpect(jsonPath("$.name").value("roads"))
                .andExpect(jsonPath("$.url").value("/data/mbtiles/roads/{z}/{x}/{y}.png"));
    }

    @Test
    void mbtilesTileIsReadFromTheFlippedRow() throws Exception {
        // At z 1, XYZ y 0 maps to TMS row 1, which holds byte 10.
        mockMvc.perform(get("/data/mbtiles/roads/1/0/0.png"))
                .andExpect(content().contentType("image/png"))
                .andExpect(content().bytes(new byte[] {10}));
        // The .jpg extension gives image/jpeg although the metadata says png, so the content type
        // follows the extension in the path.
        mockMvc.perform(get("/data/mbtiles/roads/1/0/1.jpg"))
                .andExpect(content().contentType("image/jpeg"))
                .andExpect(content().bytes(new byte[] {20}));
        // Column 1 has no rows, so this tile is absent and the answer is 404.
        mockMvc.perform(get("/data/mbtiles/roads/1/1/0.png"))
                .andExpect(status().isNotFound());
    }

    @Test
    void mbtilesUnknownMarkGivesNotFound() throws Exception {
        // An unknown mark stops at the SourceMap lookup and gives 404.
        mockMvc.perform(get("/data/mbtiles/nothing/1/0/0.png"))
                .andExpect(status().isNotFound());
    }

    // API docs

    @Test
    void apiDocsListBothControllers() throws Exception {
        // hasItems passes even when other tags appear alongside these two.
        mockMvc.perform(get("/v2/api-docs"))
                .andExpect(jsonPath("$.tags[*].name", hasItems("倾斜模型JSON资源", "图层文件相关")));
    }
}
