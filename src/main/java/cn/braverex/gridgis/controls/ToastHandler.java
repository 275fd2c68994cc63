/*
 * Turns message codes into toasts. 258 stops any previous app.config and replaces it with a
 * repeating toast of the bundle's "string"; 259 stops it and clears it. 257 starts a separate
 * repeating alert showing the bundle's "key".
 */
package cn.braverex.gridgis.controls;

import android.os.Handler;
import android.os.Message;

final class ToastHandler extends Handler {
	ToastHandler(App app){
		this.app = app;
	}
	
	private App app;
	
	public void handleMessage(Message msg) {
		switch(msg.what)
		{
		case 258:
			// show a repeating message until it is dismissed
			if(app.config!=null)
			{
				app.config.stop();
			}
			app.config = new ToastDisplay(app,App.getInstance().getApplicationContext());
			app.config.setMessage(msg.getData().getString("string"));
			app.config.start();
			break;
		case 257:
			// license alert with the machine code
			String strKey = msg.getData().getString("key");
			if(strKey!=null)
			{
				// This alert is held only in a local, so the stop in case 259 does not reach it;
				// when arg1 is not 1, its text is set to null.
				ToastDisplay alert = new ToastDisplay(app,App.getInstance().getApplicationContext());
				alert.setMessage(msg.arg1==1?String.format("License Error,"+"your machine code is\n%s",strKey):null);
				alert.start();
			}
			break;
		case 259:
			// dismiss the repeating message
			if(app.config!=null)
			{
				app.config.stop();
			}
			app.config=null;
			break;
		}
		super.handleMessage(msg);
	}
	
	
}
