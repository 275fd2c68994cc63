/*
 * Delivers the owner's current location to its listener whenever any message arrives.
 */
package cn.braverex.ucmap;

import android.os.Handler;
import android.os.Message;

final class LocationHandler extends Handler {
	private LBS owner;

	LocationHandler(LBS owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		owner.myListener.onLocationChanged(owner.location);
	}
}
