package com.zalrivio.client.model;

/***
 * 推送连接
 *
 ***/
public class PushConnectionedEvent {

}
