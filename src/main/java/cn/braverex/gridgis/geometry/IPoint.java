/*
 * A single position whose x and y can be read and set.
 */
package cn.braverex.gridgis.geometry;

public interface IPoint extends IGeometry {
	public double getX();

	public double getY();

	public void setX(double x);

	public void setY(double y);
}
