// Stand-in for Baidu's location SDK (com.baidu.location): the callback that receives a location.
package com.baidu.location;

public interface BDLocationListener {

	/** 收到定位结果 */
	public void onReceiveLocation(BDLocation location);

}
