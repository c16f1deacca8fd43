package com.calneria.common.map;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 数据资源映射：资源标识 -> 文件路径
 */
@Component
public class SourceMap {
    private static final Logger log = LoggerFactory.getLogger(SourceMap.class);

    @Value("${source.path}")
    private String sourcePath;

    /**
     * Both kinds share this map, so a repeated mark keeps only the path found last, while its list
     * holds the mark twice.
     */
    private final Map<String, String> sourceMap = new HashMap<>();

    private final List<String> jsonSourceList = new ArrayList<>();

    private final List<String> mbtilesSourceList = new ArrayList<>();

    /**
     * Walks the data folder and its sub-folders: a tileset.json is marked by the folder that holds
     * it, a .mbtiles file by its name without the extension.
     */
    @PostConstruct
    public void init() {
        // A missing folder yields no files, so the service starts with empty lists.
        for (File file : FileUtil.loopFiles(sourcePath)) {
            if ("tileset.json".equals(file.getName())) {
                // Only the holding folder's name is used, so same-named folders under different
                // parents give the same mark.
                put(jsonSourceList, file.getParentFile().getName(), file);
            } else if ("mbtiles".equals(FileUtil.extName(file))) {
                put(mbtilesSourceList, FileUtil.mainName(file), file);
            }
        }
        log.info("source.path {}: tilesets {}, mbtiles {}", sourcePath, jsonSourceList, mbtilesSourceList);
    }

    private void put(List<String> sourceList, String mark, File file) {
        sourceList.add(mark);
        sourceMap.put(mark, file.getAbsolutePath());
    }

    public List<String> getJsonSourceList() {
        // Callers get the held list itself, so any change they make shows in later listings.
        return jsonSourceList;
    }

    public List<String> getMbtilesSourceList() {
        return mbtilesSourceList;
    }

    /**
     * @return the file's path, or null for a mark that is not held
     */
    public String getValueByKey(String key) {
        return sourceMap.get(key);
    }
}
