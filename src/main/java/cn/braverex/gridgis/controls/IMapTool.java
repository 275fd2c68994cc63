/*
 * Interactive map tool contract: an action hook, drawing on a Canvas, key handling, and pointer
 * press, drag and release events with x, y, button and count.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;

public interface IMapTool
{
	public abstract void action();

	public abstract void draw(Canvas ygCanvas);

	public abstract boolean keyPressed(int i);

	public abstract void pointerDragged(int x, int y, int button, int count);

	public abstract void pointerPressed(int i, int j, int k, int l);

	public abstract void pointerReleased(int x, int y, int button, int count);
}
