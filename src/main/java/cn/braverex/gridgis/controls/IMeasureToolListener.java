/*
 * Receives a measure tool result as an int and a double.
 */
package cn.braverex.gridgis.controls;

public interface IMeasureToolListener
{
	void notify(int i, double d);
}
