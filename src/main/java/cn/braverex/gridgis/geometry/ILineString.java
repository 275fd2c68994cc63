/*
 * Vertex access for lines; getPoint(int, IPoint) fills a caller's point.
 */
package cn.braverex.gridgis.geometry;

public interface ILineString extends IGeometry {
	public int getNumPoints();

	public IPoint getPoint(int index);

	public void getPoint(int index, IPoint p);
}
