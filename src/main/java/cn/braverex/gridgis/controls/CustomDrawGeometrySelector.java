/*
 * A Selector that runs a hit test after each pointer release. It tests every geometry from an
 * ICustomDrawDataCenter against the released screen point and reports each hit through
 * onGeometrySelected. Points and line strings are projected into screen space and checked with
 * touches. Polygons go the other way: the touch point is converted to map space and checked for
 * containment. The remaining overrides only delegate to Selector. The display transformation is
 * fetched once at construction.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;

import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.shapefile.Selector;

public class CustomDrawGeometrySelector extends Selector{

	public CustomDrawGeometrySelector(MapControl mapControl,ICustomDrawDataCenter dataCenter) {
		super(mapControl);
		this.dataCenter=dataCenter;
		mode=1;
		displayTransformation=mapControl.getDisplay().getDisplayTransformation();
	}
	private ICustomDrawDataCenter dataCenter;
	@Override
	public void action() {
		super.action();
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	private IDisplayTransformation displayTransformation;
	/**
	 * qd is in screen pixels. Returns false for a null geometry and for any type code not handled
	 * below. Multi-part types stop at the first part that hits.
	 */
	public boolean hitTest(Point qd,IGeometry geometry)
	{
		boolean hit=false;
		if(geometry==null)
			return false;
		switch(geometry.getGeometryType()){
		case 1: // point
		{
			Point point=(Point)geometry;
			Point p=new Point();
			// Projecting the map point to screen lets touches compare it with qd in pixel space.
			displayTransformation.fromMapPoint(point, p);
			hit=p.touches(qd);
		}break;
		case 3: // line string
		{
			LineString line=(LineString)geometry;
			// Each vertex is projected into a new screen Point, and a temporary LineString is
			// built from them so touches works in pixel space.
			IPoint[] points = new IPoint[line.getNumPoints()];
			for(int j=0; j<points.length; j++){
				points[j]=new Point();
				displayTransformation.fromMapPoint(line.getPoint(j), points[j]);
			}
			LineString newLine=new LineString(points,points.length,null);
			hit=newLine.touches(qd);
		}break;
		case 8: // multi point
		{
			MultiPoint multiPoint=(MultiPoint)geometry;
			Point p=new Point();
			for(int i=0;i<multiPoint.getNumGeometries();i++)
			{
				Point point=multiPoint.getGeometry(i);
				displayTransformation.fromMapPoint(point, p);
				hit=p.touches(qd);
				if(hit)
					break;
			}
		}break;
		case 12: // multi line string
		{
			MultiLineString multiLineString=(MultiLineString)geometry;
			for(int i=0;i<multiLineString.getNumGeometries();i++)
			{
				LineString line=multiLineString.getGeometry(i);
				IPoint[] points = new IPoint[line.getNumPoints()];
				for(int j=0; j<points.length; j++){
					points[j]=new Point();
					displayTransformation.fromMapPoint(line.getPoint(j), points[j]);
				}
				LineString newLine=new LineString(points,points.length,null);
				hit=newLine.touches(qd);
				if(hit)
					break;
			}	
		}break;
		case 5: // polygon
		{
			Polygon polygon=(Polygon)geometry;
			Point point=new Point();
			// Polygons are tested in map coordinates, so the screen point is converted rather than
			// the polygon.
			displayTransformation.toMapPoint(qd, point);
			hit=polygon.contains(point);
		}break;
		case 10: // multi polygon
		{
			MultiPolygon multiPolygon=(MultiPolygon)geometry;
			Point point=new Point();
			for(int i=0;i<multiPolygon.getNumGeometries();i++)
			{
				Polygon polygon=multiPolygon.getGeometry(i);
				displayTransformation.toMapPoint(qd, point);
				hit=polygon.contains(point);
				if(hit)
					break;
			}
		}break;
		default:
			break;
	}
		return hit;
	}
	@Override
	public boolean keyPressed(int keyCode) {
		return super.keyPressed(keyCode);
	}
	@Override
	public void pointerDragged(int x, int y, int button, int count) {
		super.pointerDragged(x, y, button, count);
	}
	@Override
	public void pointerPressed(int x, int y, int button, int count) {
		super.pointerPressed(x, y, button, count);
	}
	@Override
	public void pointerReleased(int x, int y, int button, int count) {
		super.pointerReleased(x, y, button, count);
		// Runs after Selector has handled the release. It is skipped when there is no data center
		// or it holds no geometries.
		if(dataCenter!=null && dataCenter.getGeometryNum()>0){
			Point qd=new Point(x,y);
			IGeometry geometry=null;
			// The count is read once before the loop.
			int geometryNum=dataCenter.getGeometryNum();
			for(int i=0;i<geometryNum;i++){
				geometry=dataCenter.getGeometry(i);
				// Every geometry that hits is reported, not only the first, so overlapping
				// geometries each get a callback with their own index.
				if(hitTest(qd,geometry)){
					dataCenter.onGeometrySelected(i, geometry);
				}
			}
		}
	}
}
