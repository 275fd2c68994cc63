/*
 * Operations a database-backed layer offers beyond drawing: decoding geometry from bytes, extent
 * and name lookups, attribute loading, shapefile export, selection by screen point or envelope, a
 * memory limit and saving.
 */
package cn.braverex.gridgis.shapefile;

import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

import java.util.Vector;

public interface IShapefileLayer
{
	public IGeometry byteArrayToGeometry(byte[] data);
	
	public SQLiteDatabase getDatabase();
	
	public IEnvelope getFullExtent();
	
	public String getNameField();
	
	public String getNameField2();
	
	public void loadFeatureAttribute(IFeature ft);

	public void outputToShapefile(String filename);
	
	public void outputToShapefile(String filename, boolean newPolyline);

	public IFeature selectFeature(IDisplayTransformation dt, int x, int y,
			int toleranceOffset);

	public Vector selectFeature(IEnvelope extent);
	
	public void setMaxMemory(int size);

	/**
	 * Save this layer.
	 */
	public int update();
}
