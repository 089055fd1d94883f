/*
 * Event wrapping a single PresentEntity gift as its only payload.
 */
package com.zalrivio.client.model;

public class PresentEvent {

    /**
     * 单个礼物
     */
    public PresentEntity present;
}
