/*
 * Event with an int status and two named codes, one for show and one for hide.
 */
package com.zalrivio.client.model;

public class NavigationEvent {

	public static final int STATUS_SHOW = 0xc;

	public static final int STATUS_HIDE = 0xd;

	public int mStatus;
}
