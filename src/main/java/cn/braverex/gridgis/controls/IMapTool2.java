/*
 * Further tool hooks for long-press time and tolerance, the long-press event, and removal.
 */
package cn.braverex.gridgis.controls;

public interface IMapTool2
{
	public abstract int getLongPressTime();

	public abstract int getLongPressTolerance();

	public abstract void onLongPressed();

	public abstract void onRemove();
}
