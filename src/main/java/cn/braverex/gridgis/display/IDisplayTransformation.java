package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;

/**
 * Maps between map coordinates and screen pixels. The zoom is in map units per pixel, the angle
 * in radians; fixed zoom levels, when set, are ordered from the largest zoom (farthest out) to the
 * smallest.
 */
public interface IDisplayTransformation {
	void fromMapPoint(IPoint mapPoint, IPoint screenPoint);

	void fromMapPoint(double x, double y, IPoint screenPoint);

	void toMapPoint(IPoint screenPoint, IPoint mapPoint);

	void toMapPoint(int x, int y, IPoint mapPoint);

	float getAngle();

	void setAngle(float angle);

	IEnvelope getDeviceFrame();

	IEnvelope getVisibleBounds();

	void setVisibleBounds(IEnvelope bounds);

	float getZoom();

	void setZoom(float zoom);

	byte getZoomIndex();

	void setZoomIndex(byte index);

	float[] getZooms();

	void setZooms(float[] zooms, byte index);

	/**
	 * Steps one fixed level in (true) or out (false).
	 */
	void setNextZoom(boolean zoomIn);
}
