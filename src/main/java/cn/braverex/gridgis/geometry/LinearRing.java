package cn.braverex.gridgis.geometry;

/**
 * A closed line string, the boundary of a polygon. The last vertex repeats the first.
 */
public class LinearRing extends LineString implements ILinearRing {
	protected LinearRing() {
	}

	public LinearRing(double[] xy) {
		super(xy);
	}

	public LinearRing(IPoint[] pts, int n) {
		super(pts, n, null);
	}

	public LinearRing(int n, IEnvelope envelope) {
		super(n, envelope);
	}

	public LinearRing(double[] xy, int start, int length, IEnvelope envelope) {
		super(xy, start, length, envelope);
	}

	/**
	 * Twice the signed area by the shoelace formula: positive for counter-clockwise vertices
	 * with y pointing up.
	 */
	static double signedArea2(double[] p) {
		double s = 0;
		int n = p.length >> 1;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			s += p[i << 1] * p[(j << 1) + 1] - p[j << 1] * p[(i << 1) + 1];
		}
		return s;
	}

	/**
	 * @return true when the vertices run counter-clockwise (positive signed area)
	 */
	public boolean isCCW() {
		return signedArea2(getPoints()) > 0;
	}

	/**
	 * Reverses the order of the vertices.
	 */
	void reverse() {
		double[] p = getPoints();
		double[] r = new double[p.length];
		int n = p.length >> 1;
		for (int i = 0; i < n; i++) {
			r[i << 1] = p[(n - 1 - i) << 1];
			r[(i << 1) + 1] = p[((n - 1 - i) << 1) + 1];
		}
		points = r;
	}

	/**
	 * Even-odd ray test of (x,y) against this ring.
	 */
	boolean encloses(double x, double y) {
		double[] p = getPoints();
		int n = p.length >> 1;
		boolean inside = false;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			double xi = p[i << 1], yi = p[(i << 1) + 1];
			double xj = p[j << 1], yj = p[(j << 1) + 1];
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
				inside = !inside;
		}
		return inside;
	}

	public IGeometry Clone() {
		LinearRing r = new LinearRing(getPoints().clone());
		r.recalcEnvelope();
		return r;
	}
}
