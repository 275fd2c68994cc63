/*
 * Notified of the new and old width and height when the view size changes.
 */
package cn.braverex.gridgis.controls;

public interface IMapViewListener {
	public abstract void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
}
