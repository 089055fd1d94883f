/*
 * Filter option lists, where each entry is an IdNameEntity pairing an id with a display name.
 */
package com.zalrivio.client.model;

import java.util.List;

/**
 * 筛选实体
 *
 ***/
public class FilterEntity {

    /**
     * Each entry's id and name are strings, even for numeric ranges.
     */
    public List<IdNameEntity> age;
    public List<IdNameEntity> height;
    public List<IdNameEntity> weight;
    /**
     * 截图
     */
    public List<IdNameEntity> thumb;
    /**
     * 发布用户性别
     */
    public List<IdNameEntity> publish;
    public List<IdNameEntity> education;
}
