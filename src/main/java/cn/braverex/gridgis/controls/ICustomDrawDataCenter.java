/*
 * Supplies indexed geometries for hit testing and receives each selected index and geometry.
 */
package cn.braverex.gridgis.controls;

import cn.braverex.gridgis.geometry.IGeometry;

public interface ICustomDrawDataCenter {
	public int getGeometryNum();
	public IGeometry getGeometry(int i);
	public void onGeometrySelected(int i,IGeometry geometry);
}
