/*
 * Serves 3D tileset resources, each found by a mark that SourceMap turns into the path of a
 * tileset JSON file. list passes the source list through, detail parses that file into a
 * CltDetailVo whose position comes from root.transform, and getData returns the file itself or any
 * file beside it. The URL that detail returns points back at getData's tileset.json branch, so
 * clients call detail first and then fetch through getData.
 */
package com.calneria.json.controller;

import cn.hutool.core.io.FileUtil;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calneria.clt.vo.CltDetailVo;
import com.calneria.common.map.SourceMap;
import com.calneria.common.utils.JacksonUtil;
import com.calneria.common.utils.PositionUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.HandlerMapping;

@RestController
@Api(tags = "倾斜模型JSON资源")
@RequestMapping("/data/clt/json")
public class JsonController {
    private static final Logger log = LoggerFactory.getLogger(JsonController.class);
    @Resource
    private SourceMap sourceMap;

    @ApiOperation("获取倾斜模型资源列表")
    @GetMapping("/list")
    public Object list() {
        return sourceMap.getJsonSourceList();
    }

    @ApiOperation("获取倾斜模型JSON资源的详情")
    @GetMapping("/detail/{mark}")
    public Object detail(@PathVariable @ApiParam("资源标识") String mark) {
        // A missing file or bad JSON is logged and answered with 500.
        CltDetailVo result = new CltDetailVo();
        try {
            String filePath = sourceMap.getValueByKey(mark);

            byte[] bytes = Files.readAllBytes(Paths.get(filePath));
            String json = new String(bytes, "UTF-8");

            // Cast fails with ClassCastException if the file's top level is not a JSON object; the
            // generic catch answers it with 500.
            ObjectNode rootNode = (ObjectNode) JacksonUtil.mapper.readTree(json);
            // JsonNode.get returns null for a missing key, which the checks below treat as no
            // position; a root that is present but not an object throws ClassCastException and
            // ends in 500.
            ObjectNode rootChildNode = (ObjectNode) rootNode.get("root");
            if (rootChildNode == null) {
                // do nothing
            } else {
                ArrayNode transformArrayNode = (ArrayNode) rootChildNode.get("transform");
                if (transformArrayNode == null) {
                    // do nothing
                } else {
                    double[] transform = new double[transformArrayNode.size()];
                    for (int i = 0; i < transformArrayNode.size(); i++) {
                        // asDouble turns nodes that are neither numbers nor numeric text into 0.0.
                        transform[i] = transformArrayNode.get(i).asDouble();
                    }
                    // Elements 12 to 14 hold the translation of the column-major 4x4 matrix, read
                    // here as earth-centred x, y, z; arrays shorter than 15 entries leave the
                    // position unset while url, orientation and type are still filled.
                    if (transform.length > 14) {
                        PositionUtil.BlhResult blhResult = PositionUtil.xyz2Blh(transform[12], transform[13], transform[14]);
                        CltDetailVo.Position position = new CltDetailVo.Position(blhResult.lon, blhResult.lat, blhResult.alt);
                        result.setPosition(position);
                    }
                }
            }

            result.setUrl(String.format("/data/clt/json/%s/tileset.json", mark));

            CltDetailVo.Orientation orientation = new CltDetailVo.Orientation(0.0, 0.0, 0.0);
            result.setOrientation(orientation);
            result.setFileType("tileset");

        } catch (IOException e) {
            log.error("Failed to read tileset {}", mark, e);
            // The Object return type lets failures return a ResponseEntity while success returns
            // the bare CltDetailVo.
            return ResponseEntity.internalServerError().build();
        } catch (Exception e) {
            log.error("Failed to read tileset {}", mark, e);
            return ResponseEntity.internalServerError().build();
        }
        return result;
    }

    @GetMapping("/{mark}/**")
    public ResponseEntity<?> getData(@PathVariable @ApiParam("资源标识") String mark, HttpServletRequest request) throws IOException {
        String path = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
        String bestMatchPattern = (String) request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
        String extractedPath = new AntPathMatcher().extractPathWithinPattern(bestMatchPattern, path);
        String filePath = sourceMap.getValueByKey(mark);
        if ("tileset.json".equals(extractedPath)) {
            byte[] bytes = Files.readAllBytes(Paths.get(filePath));
            return ResponseEntity.ok(new String(bytes, "UTF-8"));
        } else {
            // Other files resolve against the directory holding the tileset file.
            String filePathParent = FileUtil.getParent(filePath, 1);
            // Joining keeps '..' segments, so the check below normalizes first: base /data/a with
            // ../b/x gives /data/b/x, which fails startsWith and gets 404.
            Path absolutePath = Paths.get(filePathParent, extractedPath);
            // 只允许读取资源目录下的文件
            if (!absolutePath.normalize().startsWith(Paths.get(filePathParent).normalize())) {
                return ResponseEntity.notFound().build();
            }
            // A missing file throws out of this method as IOException; unlike detail, nothing here
            // catches it.
            byte[] bytes = Files.readAllBytes(absolutePath);
            return ResponseEntity.ok(bytes);
        }
    }
}
