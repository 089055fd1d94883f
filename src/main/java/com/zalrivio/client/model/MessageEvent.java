package com.zalrivio.client.model;

/**
 * 消息列表
 * 
 ***/
public class MessageEvent {

}
