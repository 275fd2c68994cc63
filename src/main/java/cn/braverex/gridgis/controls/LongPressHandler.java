/*
 * Runs on the looper of the thread that creates it; for message code 1 it marks the long press as
 * triggered, then calls the control's long-press tool, and it ignores every other code.
 */
package cn.braverex.gridgis.controls;

import android.os.Handler;
import android.os.Message;

final class LongPressHandler extends Handler{
	
	private MapControl control;
	
	LongPressHandler(MapControl control)
	{
		this.control  = control;
	}

	public void handleMessage(Message msg) {
		
		switch (msg.what) {
			case 1:
				control.longPressTriggered = true;
				control.longPressTool.onLongPressed();			
				break;
		}
	}

	
}
