/*
 * Finds the first vertex, in a visible and selectable feature layer, whose screen position touches
 * a cursor position, and highlights the vertices of that feature's shape. init must run first: it
 * stores the map control and the display transformation that getSnap and draw both use. getSnap
 * leaves the matched shape in snappedGeometry and the feature in snappedFeature. draw reads
 * snappedGeometry, so nothing is shown after a miss.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.gridMap.IMap;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;

/**
 * The Snap Manager is used to snap the graph when creating the new graph or modifying the exist graph. It is an internal implemented class.
 */
public class SnapManager
{
	/**
	 * Captured once by init; converts every vertex from map to screen coordinates.
	 */
	private IDisplayTransformation displayTransformation;
	private MapControl mapControl;
	private IFeature snappedFeature;
	private ILayer snappedLayer;
	/**
	 * Shape of the last snapped feature; null after a search that found nothing.
	 */
	private IGeometry snappedGeometry=null;
	
	/**
	 * Draw the snap point.
	 * 
	 * @param canvas the canvas to draw the snap point
	 * @param paint the painter to draw the snap point
	 */
	public void draw(Canvas canvas,Paint paint){
		// Nothing is drawn until getSnap has matched a vertex.
		if(snappedGeometry==null)
			return;
		paint.setColor(Color.GREEN);
		// Only the style is restored at the end; the paint keeps the green colour after this call.
		Style old=paint.getStyle();
		paint.setStyle(Style.FILL);
		// One scratch point receives every map-to-screen conversion.
		Point point1=new Point(), t2;
		t2=point1;
		// Each branch casts to the type it handles (1 Point, 8 MultiPoint, 3 LineString, 12
		// MultiLineString, 5 Polygon, 10 MultiPolygon) and paints a 4-pixel dot on every vertex;
		// other codes draw nothing.
		switch(snappedGeometry.getGeometryType()){
			case 1:
				Point point=(Point)snappedGeometry;
				displayTransformation.fromMapPoint(point, t2);
				canvas.drawCircle((float)t2.getX(), (float)t2.getY(), 4, paint);
				break;
			case 8:
				MultiPoint mp=(MultiPoint)snappedGeometry;
				int size=mp.getNumGeometries();
				for(int i=0;i<size;i++){
					Point p1=mp.getGeometry(i);
					displayTransformation.fromMapPoint(p1, t2);
					canvas.drawCircle((float)t2.getX(), (float)t2.getY(), 4, paint);
				}	
				break;
			case 3:
				LineString ls=(LineString)snappedGeometry;
				int size1=ls.getNumPoints();
				for(int j=0;j<size1;j++){
					Point p2=(Point)ls.getPoint(j);
					displayTransformation.fromMapPoint(p2, t2);
					canvas.drawCircle((float)t2.getX(), (float)t2.getY(), 4, paint);
				}
				break;
			case 12:
				MultiLineString mls=(MultiLineString)snappedGeometry;
				int size2=mls.getNumGeometries();
				for(int i=0;i<size2;i++){
					LineString ls1=mls.getGeometry(i);
					int size3=ls1.getNumPoints();
					for(int j=0;j<size3;j++){
						Point p2=(Point)ls1.getPoint(j);
						displayTransformation.fromMapPoint(p2, t2);
						canvas.drawCircle((float)t2.getX(), (float)t2.getY(), 4, paint);
					}
				}
				break;
			case 5:
				// The exterior ring is marked first, then every interior ring.
				Polygon polygon=(Polygon)snappedGeometry;
				LinearRing outer=polygon.getExteriorRing();
				int size4=outer.getNumPoints();
				for(int i=0;i<size4;i++){
					Point p1=(Point)outer.getPoint(i);
					displayTransformation.fromMapPoint(p1, t2);
					canvas.drawCircle((float)t2.getX(), (float)t2.getY(), 4, paint);
				}
				int size5=polygon.getNumInteriorRing();
				for(int i=0;i<size5;i++){
					LinearRing inner=polygon.getInteriorRing(i);
					int size6=inner.getNumPoints();
					for(int j=0;j<size6;j++){
						Point p1=(Point)inner.getPoint(j);
						displayTransformation.fromMapPoint(p1, t2);
						canvas.drawCircle((float)t2.getX(), (float)t2.getY(), 4, paint);
					}
				}
				break;
			case 10:
				// Same as for a single polygon, repeated for each member polygon.
				MultiPolygon mpolygon=(MultiPolygon)snappedGeometry;
				int size7=mpolygon.getNumGeometries();
				for(int k=0;k<size7;k++){
					Polygon polygon1=mpolygon.getGeometry(k);
					LinearRing outer1=polygon1.getExteriorRing();
					int size8=outer1.getNumPoints();
					for(int i=0;i<size8;i++){
						Point p1=(Point)outer1.getPoint(i);
						displayTransformation.fromMapPoint(p1, t2);
						canvas.drawCircle((float)t2.getX(), (float)t2.getY(), 4, paint);
					}
					int size9=polygon1.getNumInteriorRing();
					for(int i=0;i<size9;i++){
						LinearRing inner=polygon1.getInteriorRing(i);
						int size10=inner.getNumPoints();
						for(int j=0;j<size10;j++){
							Point p1=(Point)inner.getPoint(j);
							displayTransformation.fromMapPoint(p1, t2);
							canvas.drawCircle((float)t2.getX(), (float)t2.getY(), 4, paint);
						}
					}
				}
				break;
			default:
				break;
		}
		paint.setStyle(old);
		
	}
	/**
	 * Get the snap point.
	 * 
	 * @param x the x coordinate of the cursor
	 * @param y the y coordinate of the cursor
	 */
	public Point getSnap(int x,int y){
		// Each call clears the previous result first.
		snappedLayer=null;
		snappedFeature=null;
		// The cursor stays in screen space and each vertex is converted to screen space before the
		// touches test.
		Point p=new Point(x,y);
		IMap map=mapControl.getMap();
		int size=map.getLayerCount();
		Point point=new Point();
		snappedGeometry=null;
		// Layers, then features, are searched in index order and the first touching vertex wins,
		// so earlier layers take precedence.
		for(int i=0;i<size;i++){
			ILayer layer=map.getLayer(i);
			if(!(layer instanceof IFeatureLayer) || !layer.getVisible() || !((IFeatureLayer)layer).getSelectable())
				continue;
			IFeatureLayer fLayer=(IFeatureLayer)layer;
			IFeatureClass fc=fLayer.getFeatureClass();
			int count=fc.getFeatureCount();
			// Shape type 1 accepts MultiPoint or Point shapes, 3 MultiLineString or LineString,
			// and 5 MultiPolygon or Polygon; other types are not searched.
			switch(fc.getShapeType()){
			case 1:
				for(int ui=0;ui<count;ui++){
					IFeature feature=fc.getFeature(ui);
					// The shape is stored before testing so that, on a match, draw highlights this
					// whole feature.
					snappedGeometry=feature.getShape();
					if(snappedGeometry instanceof MultiPoint){					
						MultiPoint mp=(MultiPoint)snappedGeometry;
						int size1=mp.getNumGeometries();
						for(int j=0;j<size1;j++){
							Point p1=mp.getGeometry(j);
							displayTransformation.fromMapPoint(p1, point);
							if(point.touches(p)){
								// The returned point is the vertex in map coordinates, not its
								// converted screen position.
								snappedFeature=fc.getFeature(ui);
								return p1;
							}
						}
					}
					else {
						// Any shape that is not a MultiPoint is cast to Point.
						Point p1=(Point)snappedGeometry;
						displayTransformation.fromMapPoint(p1, point);
						if(point.touches(p)){
							snappedFeature=fc.getFeature(ui);
							return p1;
						}
					}

				}
				break;
			case 3:
				for(int ui=0;ui<count;ui++){
					IFeature feature=fc.getFeature(ui);
					snappedGeometry=feature.getShape();
					if(snappedGeometry instanceof MultiLineString){					
						MultiLineString mls=(MultiLineString)snappedGeometry;
						int size2=mls.getNumGeometries();
						for(int k=0;k<size2;k++){
							LineString ls=mls.getGeometry(k);
							int size3=ls.getNumPoints();
							for(int j=0;j<size3;j++){
								Point p1=(Point)ls.getPoint(j);
								displayTransformation.fromMapPoint(p1, point);
								if(point.touches(p)){
									snappedFeature=fc.getFeature(ui);
									return p1;
								}
							}
						}
					}
					else {
						LineString ls=(LineString)snappedGeometry;
						int size1=ls.getNumPoints();
						for(int j=0;j<size1;j++){
							Point p1=(Point)ls.getPoint(j);
							displayTransformation.fromMapPoint(p1, point);
							if(point.touches(p)){
								snappedFeature=fc.getFeature(ui);
								return p1;
							}
						}
					}

				}
				break;	
			case 5:
				for(int ui=0;ui<count;ui++){
					IFeature feature=fc.getFeature(ui);
					snappedGeometry=feature.getShape();
					if(snappedGeometry instanceof MultiPolygon){
						MultiPolygon mpolygon=(MultiPolygon)snappedGeometry;
						int size7=mpolygon.getNumGeometries();
						for(int k=0;k<size7;k++){
							Polygon polygon1=mpolygon.getGeometry(k);
							// Exterior ring vertices are tested before those of interior rings.
							LinearRing outer1=polygon1.getExteriorRing();
							int size8=outer1.getNumPoints();
							for(int m=0;m<size8;m++){
								Point p1=(Point)outer1.getPoint(m);
								displayTransformation.fromMapPoint(p1, point);
								if(point.touches(p)){
									snappedFeature=fc.getFeature(ui);
									return p1;
								}
							}
							int size9=polygon1.getNumInteriorRing();
							for(int m=0;m<size9;m++){
								LinearRing inner=polygon1.getInteriorRing(m);
								int size10=inner.getNumPoints();
								for(int j=0;j<size10;j++){
									Point p1=(Point)inner.getPoint(j);
									displayTransformation.fromMapPoint(p1, point);
									if(point.touches(p)){
										snappedFeature=fc.getFeature(ui);
										return p1;
									}
								}
							}
						}
					}
					else {
						Polygon polygon=(Polygon)snappedGeometry;
						LinearRing outer=polygon.getExteriorRing();
						int size4=outer.getNumPoints();
						for(int m=0;m<size4;m++){
							Point p1=(Point)outer.getPoint(m);
							displayTransformation.fromMapPoint(p1, point);
							if(point.touches(p)){
								snappedFeature=fc.getFeature(ui);
								return p1;
							}
						}
						int size5=polygon.getNumInteriorRing();
						for(int m=0;m<size5;m++){
							LinearRing inner=polygon.getInteriorRing(m);
							int size6=inner.getNumPoints();
							for(int j=0;j<size6;j++){
								Point p1=(Point)inner.getPoint(j);
								displayTransformation.fromMapPoint(p1, point);
								if(point.touches(p)){
									snappedFeature=fc.getFeature(ui);
									return p1;
								}
							}
						}
					}

				}
				break;
			}
		}
		// Reached only on a miss; clearing the shape stops draw from highlighting the last feature
		// inspected.
		snappedGeometry=null;
		return null;
		
	}
	/**
	 * Get the snapped Feature.
	 */
	public IFeature getSnappedFeature(){
		// Set by the last successful getSnap; null after a miss.
		return this.snappedFeature;
	}
	/**
	 * Get the snapped Layer.
	 */
	public ILayer getSnappedLayer(){
		return null;
	}
	/**
	 * Initialize the snap manager.
	 * 
	 * @param mapControl the source map control 
	 */
	public void init(MapControl mapControl){
		// The transformation is read once here, so init must run before getSnap or draw.
		this.displayTransformation=mapControl.getDisplay().getDisplayTransformation();
		this.mapControl=mapControl;
	}
	
}
