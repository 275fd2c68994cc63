/*
 * While the control's long press is pending, checks every 500 ms whether the press has lasted
 * longer than longPressTime; if so, it sends code 1 to uiHandler and stops.
 */
package cn.braverex.gridgis.controls;

import android.os.Message;
import android.os.SystemClock;

final class LongPressTimer implements Runnable{
	
	private MapControl control;
	
	
	LongPressTimer(MapControl control)
	{
		this.control = control;
	}
	
	
	public void run() {

		while (control.longPressPending) {

			// Checks fall about 500 ms apart, so when started at the press with longPressTime
			// 1000, an elapsed 1000 is not greater and the message goes out near 1500 ms.
			if (SystemClock.uptimeMillis() - control.lastPressTime > control.longPressTime) {
				control.lastPressTime = 0;
				Message msg2 = new Message();
				msg2.what = 1;
				control.uiHandler.sendMessage(msg2);
				return;
			} else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
}
