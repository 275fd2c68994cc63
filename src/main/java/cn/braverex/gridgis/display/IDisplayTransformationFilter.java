package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;

/**
 * Puts another coordinate system in front of a DisplayTransformation: the filter turns outside
 * coordinates (for example longitude and latitude) into the transformation's own map coordinates
 * and back. While a filter is set, the transformation hands its map points, zoom and bounds
 * through it.
 */
public interface IDisplayTransformationFilter {
	void beginZoomRate();

	void endZoomRate();

	float getZoom(float zoom);

	IEnvelope getVisibleBounds();

	IEnvelope TransformRect(IEnvelope src, IEnvelope dst, boolean toMap);

	/**
	 * Outside coordinates to map coordinates. The result may be a shared point, or null when pt is
	 * out of range.
	 */
	IPoint fromMapPoint(IPoint pt, IPoint outPt);

	double fromMapPointX(double x, double y);

	double fromMapPointY(double x, double y);

	/**
	 * Map coordinates, read from outPt, to outside coordinates.
	 */
	IPoint toMapPoint(IPoint pt, IPoint outPt);

	/**
	 * Map coordinates, read from mapPoint, to outside coordinates, returned.
	 */
	IPoint toMapPoint(int px, int py, IPoint mapPoint);
}
