package com.zalrivio.client.model;

/**
 * Just change the state of network.
 *
 * 
 */
public class NetStatusEvent {

	/**
	 * Set only through the constructor, but the field is public and can be changed later.
	 */
	public int mNetStatus;

	public NetStatusEvent(int netStatus) {
		this.mNetStatus = netStatus;
	}

}
