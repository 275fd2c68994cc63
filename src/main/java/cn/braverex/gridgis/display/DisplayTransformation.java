package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

/**
 * Maps map coordinates to screen pixels and back. The view is kept as a centre, a zoom in map units
 * per pixel and an angle in radians; the visible bounds are the unrotated map rectangle that
 * covers the device frame. The envelope given to the constructor is kept and updated in place, so
 * its owner always sees the current bounds.
 *
 * Screen x grows to the right and y downwards: x = (mapX - centerX) / zoom + width / 2 and
 * y = height / 2 - (mapY - centerY) / zoom, then the point is turned by the angle (clockwise on
 * screen for a positive angle) about the rotation centre. NewDisplayTransformation hands these
 * fields to the native converter in that meaning. The units code given to the
 * constructor (Units) is not used by the transformation.
 */
public class DisplayTransformation implements IDisplayTransformation {
	/** zoom: map units per pixel */
	float scale;
	/** centre x of the visible bounds */
	double centerX;
	/** centre y of the visible bounds */
	double centerY;
	/** device width in pixels */
	float deviceWidth;
	/** device height in pixels */
	float deviceHeight;
	/** rotation centre x, in map units */
	double rotateCenterX;
	/** rotation centre y, in map units */
	double rotateCenterY;
	/** the coordinate filter, or null */
	IDisplayTransformationFilter filter;

	/**
	 * While true and fixed levels are set, bounds given to setVisibleBounds snap to a level. Tile
	 * layers turn it off to zoom freely between their levels.
	 */
	public boolean fixZoomLevel = true;
	/** The largest and smallest zoom a gesture may reach: the outer levels once levels are set. */
	public float maxZoom = Float.MAX_VALUE;
	public float minZoom = 0;

	private IEnvelope deviceFrame;
	private IEnvelope visibleBounds;
	private IEnvelope lastVisibleBounds;
	private float angle;
	private float[] zooms;
	private byte zoomIndex;
	private boolean smoothMode;
	private final IPoint tmpPoint = new Point();

	public DisplayTransformation(IEnvelope deviceFrame, IEnvelope extent, IDisplayTransformationFilter filter,
			int units, boolean smoothMode) {
		this.deviceFrame = deviceFrame;
		this.visibleBounds = extent;
		this.filter = filter;
		this.smoothMode = smoothMode;
		this.deviceWidth = (float) deviceFrame.getWidth();
		this.deviceHeight = (float) deviceFrame.getHeight();
		this.scale = 1;
		setVisibleBounds(extent);
		this.lastVisibleBounds = (IEnvelope) ((IClone) extent).Clone();
	}

	/**
	 * Rebuilds the visible bounds, in place, from the centre, zoom and device size.
	 */
	private void update() {
		double halfWidth = deviceWidth * scale / 2.0;
		double halfHeight = deviceHeight * scale / 2.0;
		visibleBounds.setXMin(centerX - halfWidth);
		visibleBounds.setXMax(centerX + halfWidth);
		visibleBounds.setYMin(centerY - halfHeight);
		visibleBounds.setYMax(centerY + halfHeight);
		rotateCenterX = centerX;
		rotateCenterY = centerY;
	}

	private void toScreen(double x, double y, IPoint screen) {
		double sx = (x - centerX) / scale + deviceWidth / 2.0;
		double sy = deviceHeight / 2.0 - (y - centerY) / scale;
		if (angle != 0) {
			double rx = (rotateCenterX - centerX) / scale + deviceWidth / 2.0;
			double ry = deviceHeight / 2.0 - (rotateCenterY - centerY) / scale;
			double cos = Math.cos(angle), sin = Math.sin(angle);
			double dx = sx - rx, dy = sy - ry;
			sx = rx + dx * cos - dy * sin;
			sy = ry + dx * sin + dy * cos;
		}
		screen.setX(sx);
		screen.setY(sy);
	}

	private void toMap(double sx, double sy, IPoint map) {
		if (angle != 0) {
			double rx = (rotateCenterX - centerX) / scale + deviceWidth / 2.0;
			double ry = deviceHeight / 2.0 - (rotateCenterY - centerY) / scale;
			double cos = Math.cos(angle), sin = Math.sin(angle);
			double dx = sx - rx, dy = sy - ry;
			sx = rx + dx * cos + dy * sin;
			sy = ry - dx * sin + dy * cos;
		}
		map.setX((sx - deviceWidth / 2.0) * scale + centerX);
		map.setY(centerY - (sy - deviceHeight / 2.0) * scale);
	}

	/**
	 * A point the filter cannot place (it returns null) leaves screenPoint unchanged.
	 */
	public void fromMapPoint(IPoint mapPoint, IPoint screenPoint) {
		if (filter != null) {
			IPoint p = filter.fromMapPoint(mapPoint, tmpPoint);
			if (p == null)
				return;
			toScreen(p.getX(), p.getY(), screenPoint);
		} else {
			toScreen(mapPoint.getX(), mapPoint.getY(), screenPoint);
		}
	}

	public void fromMapPoint(double x, double y, IPoint screenPoint) {
		if (filter != null) {
			double mx = filter.fromMapPointX(x, y);
			toScreen(mx, filter.fromMapPointY(x, y), screenPoint);
		} else {
			toScreen(x, y, screenPoint);
		}
	}

	public void toMapPoint(IPoint screenPoint, IPoint mapPoint) {
		toMap(screenPoint.getX(), screenPoint.getY(), mapPoint);
		if (filter != null)
			filter.toMapPoint(screenPoint, mapPoint);
	}

	public void toMapPoint(int x, int y, IPoint mapPoint) {
		toMap(x, y, mapPoint);
		if (filter != null) {
			IPoint p = filter.toMapPoint(x, y, mapPoint);
			mapPoint.setX(p.getX());
			mapPoint.setY(p.getY());
		}
	}

	/**
	 * Converts src corner by corner into dst: map to screen when toMap is false, screen to map
	 * when it is true. dst gets the smaller values as minimums.
	 */
	public IEnvelope TransformRect(IEnvelope src, IEnvelope dst, boolean toMap) {
		IPoint p1 = new Point(src.getXMin(), src.getYMin());
		IPoint p2 = new Point(src.getXMax(), src.getYMax());
		IPoint q1 = new Point(), q2 = new Point();
		if (toMap) {
			toMapPoint(p1, q1);
			toMapPoint(p2, q2);
		} else {
			fromMapPoint(p1, q1);
			fromMapPoint(p2, q2);
		}
		dst.setXMin(Math.min(q1.getX(), q2.getX()));
		dst.setXMax(Math.max(q1.getX(), q2.getX()));
		dst.setYMin(Math.min(q1.getY(), q2.getY()));
		dst.setYMax(Math.max(q1.getY(), q2.getY()));
		return dst;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public IEnvelope getDeviceFrame() {
		return deviceFrame;
	}

	/**
	 * With a filter set, the bounds come back in the filter's outside coordinates.
	 */
	public IEnvelope getVisibleBounds() {
		if (filter != null)
			return filter.getVisibleBounds();
		return visibleBounds;
	}

	/**
	 * The bounds before the last setVisibleBounds, used to load only what a pan uncovered.
	 */
	public IEnvelope getLastVisibleBounds() {
		return lastVisibleBounds;
	}

	/**
	 * Centres the view on bounds and zooms so that they fit the device frame. With fixed levels
	 * and fixZoomLevel set, the zoom becomes the nearest level that still shows all of bounds
	 * (the outermost level when none does). Empty bounds only move the centre.
	 */
	public void setVisibleBounds(IEnvelope bounds) {
		double xmin = bounds.getXMin(), xmax = bounds.getXMax();
		double ymin = bounds.getYMin(), ymax = bounds.getYMax();
		if (lastVisibleBounds != null) {
			lastVisibleBounds.setXMin(visibleBounds.getXMin());
			lastVisibleBounds.setXMax(visibleBounds.getXMax());
			lastVisibleBounds.setYMin(visibleBounds.getYMin());
			lastVisibleBounds.setYMax(visibleBounds.getYMax());
		}
		centerX = (xmin + xmax) / 2.0;
		centerY = (ymin + ymax) / 2.0;
		if (deviceWidth > 0 && deviceHeight > 0) {
			double zoom = Math.max((xmax - xmin) / deviceWidth, (ymax - ymin) / deviceHeight);
			if (zoom > 0) {
				if (fixZoomLevel && zooms != null && zooms.length > 0) {
					int i = 0;
					// levels run from large to small; keep the last one not smaller than zoom
					while (i + 1 < zooms.length && zooms[i + 1] >= zoom * (1 - 1e-6))
						i++;
					zoomIndex = (byte) i;
					zoom = zooms[i];
				}
				scale = (float) zoom;
			}
		}
		update();
	}

	/**
	 * With a filter set, the filter may scale the zoom (while it is zooming).
	 */
	public float getZoom() {
		if (filter != null)
			return filter.getZoom(scale);
		return scale;
	}

	/**
	 * Keeps the centre; the bounds grow or shrink around it.
	 */
	public void setZoom(float zoom) {
		if (zoom <= 0)
			return;
		scale = zoom;
		update();
	}

	public byte getZoomIndex() {
		return zoomIndex;
	}

	public void setZoomIndex(byte index) {
		if (zooms == null || zooms.length == 0)
			return;
		if (index < 0)
			index = 0;
		if (index >= zooms.length)
			index = (byte) (zooms.length - 1);
		zoomIndex = index;
		setZoom(zooms[index]);
	}

	/**
	 * Records the level a layer draws at while the zoom itself stays free.
	 */
	public void setZoomIndexWithoutZoom(byte index) {
		zoomIndex = index;
	}

	public float[] getZooms() {
		return zooms;
	}

	/**
	 * Sets the fixed levels and moves to the level at index. Null removes the levels and the
	 * gesture limits with them.
	 */
	public void setZooms(float[] zooms, byte index) {
		this.zooms = zooms;
		if (zooms == null || zooms.length == 0) {
			zoomIndex = 0;
			maxZoom = Float.MAX_VALUE;
			minZoom = 0;
			return;
		}
		maxZoom = zooms[0];
		minZoom = zooms[0];
		for (int i = 1; i < zooms.length; i++) {
			maxZoom = Math.max(maxZoom, zooms[i]);
			minZoom = Math.min(minZoom, zooms[i]);
		}
		setZoomIndex(index);
	}

	public void setNextZoom(boolean zoomIn) {
		if (zooms == null)
			return;
		setZoomIndex((byte) (zoomIndex + (zoomIn ? 1 : -1)));
	}

	public IDisplayTransformationFilter getFilter() {
		return filter;
	}

	public void setFilter(IDisplayTransformationFilter filter) {
		this.filter = filter;
	}

	public boolean isSmoothMode() {
		return smoothMode;
	}

	public void setSmoothMode(boolean smoothMode) {
		this.smoothMode = smoothMode;
	}
}
