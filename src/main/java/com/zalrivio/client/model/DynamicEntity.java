package com.zalrivio.client.model;

/***
 * 主页面列表
 *
 * */
public class DynamicEntity {

    /***
     * 普通动态
     * */
    public NormalDynamicEntity normalDynamicEntity;

    /***
     * 动态约会
     * */
    public DateDynamicEntity dateDynamicEntity;

}
