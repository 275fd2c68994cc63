/*
 * Shows the toast and posts the display's showRunnable, which ToastDisplay creates as this
 * repeater, 3000 ms later, so the repeats end only when stop removes the callback.
 */
package cn.braverex.gridgis.controls;

final class ToastRepeater implements Runnable{

	private ToastDisplay display;
	
	ToastRepeater(ToastDisplay display)
	{
		this.display = display;
	}
	public void run() {
		this.display.toast.show();
		this.display.handler.postDelayed(this.display.showRunnable, 3000);
	}
	
}
