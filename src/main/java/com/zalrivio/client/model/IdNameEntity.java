/*
 * Id and name string pair, used as one choice in FilterEntity lists.
 */
package com.zalrivio.client.model;

/**
 * 筛选实体
 *
 ***/
public class IdNameEntity {

    public String id;
    public String name;
}
