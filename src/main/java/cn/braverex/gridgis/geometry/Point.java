package cn.braverex.gridgis.geometry;

import cn.braverex.gridgis.controls.App;

/**
 * A point. It keeps no envelope: getEnvelope gives null and callers use the coordinates.
 */
public class Point extends Geometry implements IPoint, ISpatialRelation {
	private double x, y;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public byte getGeometryType() {
		return 1;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public IEnvelope getEnvelope() {
		return null;
	}

	public void recalcEnvelope() {
	}

	public void offset(double dx, double dy) {
		x += dx;
		y += dy;
	}

	public IGeometry Clone() {
		return new Point(x, y);
	}

	/**
	 * Both points are screen points: true when they lie within the press tolerance (2 mm).
	 */
	public boolean touches(IPoint p) {
		double dx = p.getX() - x, dy = p.getY() - y;
		float tolerance = App.getInstance().pressTolerance;
		return dx * dx + dy * dy <= tolerance * tolerance;
	}

	/**
	 * Points are equal when both coordinates are.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof IPoint))
			return false;
		IPoint p = (IPoint) o;
		return p.getX() == x && p.getY() == y;
	}

	public int hashCode() {
		long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
		return (int) (bits ^ (bits >>> 32));
	}
}
