/*
 * The drawing surface that symbols and renderers call into. A renderer hands each feature's shape
 * to its symbol, and the symbol calls back the matching Draw method here, as FillSymbol.draw does
 * with DrawPolygon. The Draw and label methods share one canvas and one display transformation,
 * both reachable through the getters.
 */
package cn.braverex.gridgis.display;

import android.graphics.Canvas;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.util.Image;

/**
 * Draws map geometry onto a canvas through a display transformation, and places labels on a
 * screen grid so they do not overlap.
 */
public interface IDisplay {
	void DrawCross(IPoint centerPoint);

	void DrawImage(IPoint centerPoint, Image image);

	void DrawImageNoTrans(int x, int y, Image image);

	void DrawImagePoint(IGeometry point, IPictureMarkerSymbol imageMarker);

	void DrawImagePoint(IGeometry point, Image image);

	void DrawPoint(IGeometry point, IMarkerSymbol markerSymbol);

	/**
	 * FillSymbol.draw passes itself here. Which DrawPolygon overload runs is fixed at compile time
	 * by the symbol argument's declared type, so an SVGFillSymbol reaches the other overload only
	 * when it is typed as SVGFillSymbol.
	 */
	void DrawPolygon(IGeometry polygon, IFillSymbol fillSymbol);

	void DrawPolygon(IGeometry polygon, SVGFillSymbol fillSymbol);

	void DrawPolyline(IGeometry polyline, ILineSymbol lineSymbol);

	void DrawPolyline(IGeometry polyline, MarkerLineSymbol markerLineSymbol);

	void DrawPolyline(IGeometry polyline, SVGLineSymbol lineSymbol);

	void DrawPolyline(IPoint[] points, Canvas canvas, float lineWidth, int color);

	void DrawRectangle(IEnvelope envelope, ISymbol symbol);

	void DrawSimpleline(IGeometry polyline, ISimpleLineSymbol simpleLineSymbol);

	void DrawText(IGeometry point, TextAttributes textAttr);

	Canvas getCanvas();

	IDisplayTransformation getDisplayTransformation();

	/**
	 * Replacing the transformation changes how every later map coordinate is placed on the canvas,
	 * for example a DisplayTransformation with its own zoom and centre.
	 */
	void setDisplayTransformation(IDisplayTransformation displayTransformation);

	void clearGrid();

	void clearGrid(int offsetX, int offsetY, int width, int height);

	void fillGrid(IFeatureClass featureClass, int square);

	void label(IFeatureClass featureClass, int fieldIndex, int square);

	void label(IFeatureClass featureClass, int fieldIndex, int square, int tableIndex);

	void labelFeature(IFeature feature, int labelField);

	void setLabelColor(int labelColor);

	int getLabelShadowColor();

	void setLabelShadowColor(int labelShadowColor);
}
