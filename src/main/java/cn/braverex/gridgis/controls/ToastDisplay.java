/*
 * Keeps one long toast on screen by showing it again every 3 seconds on the main looper. start
 * posts a ToastRepeater, setMessage changes the text that later repeats show, and stop removes the
 * pending repeat and cancels the toast.
 */
package cn.braverex.gridgis.controls;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

final class ToastDisplay {
	
	private Context context = null;
	Toast toast = null;
	Handler handler = null;
	
	Runnable showRunnable = new ToastRepeater(this);
	
	ToastDisplay(App app, Context context)
	{
		this.context = context;
		handler = new  Handler( this.context.getMainLooper());
		toast = Toast.makeText(this.context, "", Toast.LENGTH_LONG);
	}
	
	void start()
	{
		handler.post(showRunnable);
	}
	
	void setMessage(String str)
	{
		toast.setText(str);
	}
	
	void stop()
	{
		handler.removeCallbacks(showRunnable);
		toast.cancel();
	}
	
}
