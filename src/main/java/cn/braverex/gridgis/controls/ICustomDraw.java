/*
 * Callback for drawing extra content onto a map Canvas.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;

public interface ICustomDraw
{
	public abstract void draw(Canvas canvas);
}
