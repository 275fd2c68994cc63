package cn.braverex.gridgis.geometry;

import cn.braverex.gridgis.controls.App;

/**
 * A line string that holds its vertices as x,y pairs in one double array. The array given to
 * LineString(double[]) is kept, not copied, and getPoints hands it back, so writes through either
 * reach the line.
 */
public class LineString extends Geometry implements ILineString, ISpatialRelation {
	protected double[] points;
	/**
	 * Scratch points for subclasses that answer from native storage; flag tells which one
	 * getPoint fills next.
	 */
	protected boolean flag;
	protected IPoint pt = new Point();
	protected IPoint pt2 = new Point();

	protected LineString() {
	}

	public LineString(double[] xy) {
		points = xy;
	}

	/**
	 * n points, all at 0,0, to be filled with setPoint.
	 */
	public LineString(int n, IEnvelope envelope) {
		points = new double[n << 1];
		this.envelope = envelope;
	}

	public LineString(IPoint[] pts) {
		this(pts, pts.length, null);
	}

	/**
	 * The first n of pts.
	 */
	public LineString(IPoint[] pts, int n, IEnvelope envelope) {
		points = new double[n << 1];
		for (int i = 0; i < n; i++) {
			points[i << 1] = pts[i].getX();
			points[(i << 1) + 1] = pts[i].getY();
		}
		this.envelope = envelope;
	}

	/**
	 * A copy of length doubles of xy from start, that is length / 2 points.
	 */
	public LineString(double[] xy, int start, int length, IEnvelope envelope) {
		points = new double[length];
		System.arraycopy(xy, start, points, 0, length);
		this.envelope = envelope;
	}

	public byte getGeometryType() {
		return 3;
	}

	public int getNumPoints() {
		return points.length >> 1;
	}

	public IPoint getPoint(int index) {
		return new Point(points[index << 1], points[(index << 1) + 1]);
	}

	public void getPoint(int index, IPoint p) {
		p.setX(points[index << 1]);
		p.setY(points[(index << 1) + 1]);
	}

	public double[] getPoints() {
		return points;
	}

	public IPoint getStartPoint() {
		return getPoint(0);
	}

	public IPoint getEndPoint() {
		return getPoint(getNumPoints() - 1);
	}

	public void setPoint(int index, IPoint p) {
		points[index << 1] = p.getX();
		points[(index << 1) + 1] = p.getY();
	}

	public void setPoints(IPoint[] pts) {
		points = new double[pts.length << 1];
		for (int i = 0; i < pts.length; i++)
			setPoint(i, pts[i]);
	}

	/**
	 * Inserts a vertex so that it gets the given index; index getNumPoints() appends.
	 */
	public void addPoint(int index, double x, double y) {
		double[] p = new double[points.length + 2];
		int at = index << 1;
		System.arraycopy(points, 0, p, 0, at);
		p[at] = x;
		p[at + 1] = y;
		System.arraycopy(points, at, p, at + 2, points.length - at);
		points = p;
	}

	/**
	 * @return false when index is not a vertex
	 */
	public boolean removePoint(int index) {
		if (index < 0 || index >= getNumPoints())
			return false;
		double[] p = new double[points.length - 2];
		int at = index << 1;
		System.arraycopy(points, 0, p, 0, at);
		System.arraycopy(points, at + 2, p, at, points.length - at - 2);
		points = p;
		return true;
	}

	public boolean isClosed() {
		double[] p = getPoints();
		int n = p.length;
		return n >= 4 && p[0] == p[n - 2] && p[1] == p[n - 1];
	}

	/**
	 * A ring with a copy of these vertices, closed by repeating the first one when the line is
	 * open.
	 */
	public LinearRing toLinearRing() {
		double[] p = getPoints();
		double[] r;
		if (isClosed()) {
			r = p.clone();
		} else {
			r = new double[p.length + 2];
			System.arraycopy(p, 0, r, 0, p.length);
			r[p.length] = p[0];
			r[p.length + 1] = p[1];
		}
		return new LinearRing(r);
	}

	/**
	 * The line and p are in screen coordinates: true when p lies within the press tolerance
	 * (2 mm) of a segment.
	 */
	public boolean touches(IPoint p) {
		double tolerance = App.getInstance().pressTolerance;
		double[] xy = getPoints();
		double px = p.getX(), py = p.getY();
		if (xy.length == 2)
			return distanceSq(px, py, xy[0], xy[1], xy[0], xy[1]) <= tolerance * tolerance;
		for (int i = 0; i + 3 < xy.length; i += 2) {
			if (distanceSq(px, py, xy[i], xy[i + 1], xy[i + 2], xy[i + 3]) <= tolerance * tolerance)
				return true;
		}
		return false;
	}

	/**
	 * Squared distance from (px,py) to the segment (x1,y1)-(x2,y2).
	 */
	static double distanceSq(double px, double py, double x1, double y1, double x2, double y2) {
		double dx = x2 - x1, dy = y2 - y1;
		double len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / len;
		if (t < 0)
			t = 0;
		else if (t > 1)
			t = 1;
		double ex = x1 + t * dx - px, ey = y1 + t * dy - py;
		return ex * ex + ey * ey;
	}

	public void offset(double dx, double dy) {
		for (int i = 0; i + 1 < points.length; i += 2) {
			points[i] += dx;
			points[i + 1] += dy;
		}
		if (envelope != null)
			envelope = envelopeOf(points);
	}

	public void recalcEnvelope() {
		envelope = envelopeOf(points);
	}

	public IGeometry Clone() {
		LineString l = new LineString(getPoints().clone());
		l.recalcEnvelope();
		return l;
	}
}
