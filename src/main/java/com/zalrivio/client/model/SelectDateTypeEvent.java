/*
 * Event wrapping one DateContentEntity date-type item.
 */
package com.zalrivio.client.model;

/**
 * 约会类型
 * 
 ***/
public class SelectDateTypeEvent {

	public DateContentEntity entity;
}
