/*
 * One page of nearby dates, with id lists of followed users, friends, likers and date users, and a
 * date_id map.
 */
package com.zalrivio.client.model;

import java.util.List;
import java.util.Map;

/**
 * 附近约会列表实体
 * 
 ***/
@SuppressWarnings("serial")
public class NearDateListEntity {

    /**
     * 数据分页
     */
    public List<NearDateEntity2> list;

    /**
     * 关注列表
     */
    public List<String> relation;

    /**
     * 好友列表
     */
    public List<String> friends;

    /**
     * 点赞用户
     */
    public List<String> parise_users;

    /***
     * 约会用户ID
     * */
    public List<String> date_user;

    /**
     * Values are boxed Integers, so a lookup on an absent key yields null.
     */
    public Map<String, Integer> date_id;
    
}
