package com.zalrivio.client.model;

import java.io.Serializable;

/**
 * 消息列表实体
 * 
 ***/
@SuppressWarnings("serial")
public class MessageListEntity implements Serializable {

    /**
     * 未读消息条数
     */
    public int message_noread_cnt;

    /**
     * 头图
     */
    public String thumb;

    /**
     * 消息内容
     */
    public String content;

    /**
     * 对方id
     */
    public String user_id;

    /**
     * 昵称
     */
    public String nickname;

    /**
     * 消息发送时间
     */
    public long add_time;

}
