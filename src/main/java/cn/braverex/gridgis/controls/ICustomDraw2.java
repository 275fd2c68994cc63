/*
 * Custom-draw callback with separate hooks for the map cache and the screen.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;

public interface ICustomDraw2
{
	public abstract void drawOnMapCache(Canvas canvas);

	public abstract void drawOnScreen(Canvas canvas);
}
