/*
 * Prepares contouring from a point shapefile layer. It reads every feature into one flat array of
 * x, y and elevation triples, tracks the bounds of all three, and hands the array and bounds to
 * the native BeginMakeContour. ContourCustomDraw then asks the native MakeContour for single
 * levels and calls EndMakeContour from its clearup. The returned minimum and maximum elevation let
 * the caller pick levels inside that range.
 */
package cn.braverex.contour;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.FeatureIterator;
import cn.braverex.gridgis.shapefile.FixedShapefileLayer;
import cn.braverex.gridgis.shapefile.IShapefileLayer;
import cn.braverex.gridgis.shapefile.ShapefileLayer;

public class ContourMaker
{
	public native void BeginMakeContour(double[] points, int count, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, double rows, double cols, double interval, double offset);
	public native void EndMakeContour();
	public native double[] MakeContour(double z);
	public native double getZ(String lyrName, double x, double y);

    /**
     * BeginMakeContour
     * @param layer IShapefileLayer
     * @param rows int
     * @param cols int
     * @param interval double
     * @param offset double
     * @return double[]
     */
	public double[] BeginMakeContour(IShapefileLayer layer, int rows, int cols, double interval, double offset)
	{
		IFeatureClass featureClass = null;
		int count = 0;
		// Only these two layer classes supply a feature class and count here; any other layer
		// leaves featureClass null, so the method returns null.
		if (layer instanceof ShapefileLayer) 
		{
			ShapefileLayer lyr = (ShapefileLayer) layer;
			featureClass = lyr.getFeatureClass();
			count = lyr.getFeatureCount();
		}
		else if (layer instanceof FixedShapefileLayer) 
		{
			FixedShapefileLayer lyr = (FixedShapefileLayer) layer;
			featureClass = lyr.getFeatureClass();
			count = lyr.getFeatureCount();
		}
		
		if(featureClass == null)
		{
			// error : layer is not ShapefileLayer nor FixedShapefileLayer
			return null;
		}
		
		// only point layers are supported
		if(featureClass.getShapeType() != 1)
		{
			return null;
		}
		
		byte fidx = featureClass.findField("elev");
		//防止有的是小写的elev有的是大写的ELEV
		if(fidx==-1){
			fidx = featureClass.findField("ELEV");
		}
		if(fidx == -1)
		{
			return null;
		}

        FeatureIterator ite = new FeatureIterator();
        ite.open(((ILayer)layer).getName(), layer.getFullExtent(), null);
        IFeature feature;
        // Three slots per feature, filled x, y, z in that order, sized from the layer's feature
        // count.
        double[] pts = new double[count*3];
        // Bounds start at opposite extremes so the first feature sets them; if the iterator yields
        // nothing they stay there, and the levels returned are Double.MAX_VALUE and
        // -Double.MAX_VALUE.
        double xMin = Double.MAX_VALUE;
        double xMax = -Double.MAX_VALUE;
        double yMin = Double.MAX_VALUE;
        double yMax = -Double.MAX_VALUE;
        double zMin = Double.MAX_VALUE;
        double zMax = -Double.MAX_VALUE;
        int i = 0;
        try
        {
        while((feature = ite.next()) != null)
        {
        	Point p = (Point) feature.getShape();
        	double x = p.getX();
        	if(x < xMin) xMin = x;
        	if(x > xMax) xMax = x;
        	pts[i++] = x;
        	double y = p.getY();
        	if(y < yMin) yMin = y;
        	if(y > yMax) yMax = y;
        	pts[i++] = y;
        	// Double.parseDouble throws NumberFormatException on a non-numeric elevation; the
        	// finally block still closes the iterator.
        	double z = Double.parseDouble(feature.getValue(fidx));
        	if(z < zMin) zMin = z;
        	if(z > zMax) zMax = z;
        	pts[i++] = z;
        }
        }
        finally
        {
        	ite.close();
        }
        // An interval of 0 asks for a default of one fifth of the larger grid cell side: an x
        // extent of 100 over 11 columns gives 10, a y extent of 50 over 6 rows gives 10, so the
        // interval becomes 2.
        if(interval == 0)
        {
        	double intervalX = (xMax - xMin) / (cols - 1);
        	double intervalY = (yMax - yMin) / (rows - 1);
        	interval = intervalX > intervalY ? intervalX : intervalY;
        	interval /= 5;
        }
        BeginMakeContour(pts, pts.length, xMin, yMin, zMin, xMax, yMax, zMax, rows, cols, interval, offset);
        
        double[] levels = new double[2];
        levels[0] = zMin;
        levels[1] = zMax;
        return levels;
	}
}
