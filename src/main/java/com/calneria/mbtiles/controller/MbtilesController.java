/*
 * Serves map tiles over HTTP, handing lists, details and tile lookups to MbtilesService. getData
 * fetches one tile by mark and z/x/y and labels its bytes with a content type chosen from the
 * requested extension.
 */
package com.calneria.mbtiles.controller;

import com.calneria.mbtiles.domain.MbtilesTiles;
import com.calneria.mbtiles.service.MbtilesService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "图层文件相关")
@RequestMapping("/data/mbtiles")
public class MbtilesController {
    private static final Logger log = LoggerFactory.getLogger(MbtilesController.class);
    @Resource
    private MbtilesService mbtilesService;

    @ApiOperation("获取图层资源列表")
    @GetMapping("/list")
    public Object list() {
        return mbtilesService.getMbtilesSourceList();
    }

    @ApiOperation("获取图层资源的详情")
    @GetMapping("/detail/{mark}")
    public Object detail(@PathVariable @ApiParam("资源标识") String mark) {
        return mbtilesService.detail(mark);
    }

    /**
     * For /data/mbtiles/base/3/5/2.png the mark is base, z=3, x=5, y=2 and format png; a
     * non-integer z, x or y fails binding before the method runs.
     */
    @GetMapping("/{mark}/{z}/{x}/{y}.{format}")
    public ResponseEntity getData(
            @PathVariable @ApiParam("资源标识") String mark,
            @PathVariable("z") int z, @PathVariable("x") int x, @PathVariable("y") int y,
            @PathVariable("format") String format) {
        // 获取切片数据
        MbtilesTiles mbtilesTiles = mbtilesService.getTileData(mark, z, x, y);
        if (mbtilesTiles == null) {
            return ResponseEntity.notFound().build();
        }
        // format only picks the header and is never passed to the tile lookup; parseMediaType
        // throws if this yields null or a malformed type.
        String contentType = mbtilesService.getContentTypeByFormat(format);

        // 返回字节数据
        return ResponseEntity.ok().contentType(MediaType.parseMediaType(contentType)).body(mbtilesTiles.getTileData());
    }
}
