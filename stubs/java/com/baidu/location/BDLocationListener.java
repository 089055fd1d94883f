// Stand-in for BDLocationListener of Baidu's location SDK, which no registry serves. It is not
// the maker's code.
package com.baidu.location;

/**
 * Receives each fix of a LocationClient, on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
