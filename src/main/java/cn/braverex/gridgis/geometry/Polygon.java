package cn.braverex.gridgis.geometry;

import cn.braverex.so.SpatialOperator;

/**
 * A polygon: an exterior ring and any number of holes.
 */
public class Polygon extends Geometry implements IPolygon {
	protected LinearRing exteriorRing;
	protected ILinearRing[] interiorRings;

	public Polygon() {
	}

	public Polygon(LinearRing shell) {
		exteriorRing = shell;
	}

	/**
	 * Room for holeCount holes, to be filled with setInteriorRing.
	 */
	public Polygon(LinearRing shell, int holeCount) {
		exteriorRing = shell;
		if (holeCount > 0)
			interiorRings = new ILinearRing[holeCount];
	}

	/**
	 * holes may be null for none.
	 */
	public Polygon(LinearRing shell, ILinearRing[] holes) {
		exteriorRing = shell;
		interiorRings = holes;
	}

	/**
	 * A polygon whose exterior ring answers from native storage keeps no envelope of its own and
	 * gives the ring's.
	 */
	public IEnvelope getEnvelope() {
		if (envelope == null)
			recalcEnvelope();
		if (envelope == null && exteriorRing != null)
			return exteriorRing.getEnvelope();
		return envelope;
	}

	public byte getGeometryType() {
		return 5;
	}

	public LinearRing getExteriorRing() {
		return exteriorRing;
	}

	public LinearRing getInteriorRing(int index) {
		return (LinearRing) interiorRings[index];
	}

	public int getNumInteriorRing() {
		return interiorRings == null ? 0 : interiorRings.length;
	}

	public void setExteriorRing(ILinearRing ring) {
		exteriorRing = (LinearRing) ring;
	}

	public void setInteriorRing(int index, ILinearRing ring) {
		interiorRings[index] = ring;
	}

	/**
	 * True when p is inside the exterior ring and in none of the holes (ray casting).
	 */
	public boolean contains(IPoint p) {
		double x = p.getX(), y = p.getY();
		if (!exteriorRing.encloses(x, y))
			return false;
		int n = getNumInteriorRing();
		for (int i = 0; i < n; i++) {
			if (getInteriorRing(i).encloses(x, y))
				return false;
		}
		return true;
	}

	/**
	 * A point is tested by ray casting; any other geometry goes to SpatialOperator.
	 */
	public boolean contains(IGeometry g) {
		if (g instanceof IPoint)
			return contains((IPoint) g);
		return new SpatialOperator().contains(this, g);
	}

	/**
	 * Puts the rings in shapefile order before the polygon is stored: each ring closed, the
	 * exterior ring clockwise and the holes counter-clockwise.
	 */
	public void check() {
		checkRing(exteriorRing, false);
		int n = getNumInteriorRing();
		for (int i = 0; i < n; i++)
			checkRing(getInteriorRing(i), true);
	}

	private static void checkRing(LinearRing ring, boolean ccw) {
		if (ring == null)
			return;
		if (!ring.isClosed()) {
			double[] p = ring.getPoints();
			if (p.length < 2)
				return;
			double[] r = new double[p.length + 2];
			System.arraycopy(p, 0, r, 0, p.length);
			r[p.length] = p[0];
			r[p.length + 1] = p[1];
			ring.points = r;
		}
		if (ring.isCCW() != ccw)
			ring.reverse();
	}

	public void offset(double dx, double dy) {
		exteriorRing.offset(dx, dy);
		int n = getNumInteriorRing();
		for (int i = 0; i < n; i++)
			interiorRings[i].offset(dx, dy);
		if (envelope != null)
			recalcEnvelope();
	}

	/**
	 * The envelope of the exterior ring.
	 */
	public void recalcEnvelope() {
		exteriorRing.recalcEnvelope();
		IEnvelope e = exteriorRing.getEnvelope();
		envelope = e == null ? null : new Envelope(e.getXMin(), e.getXMax(), e.getYMin(), e.getYMax());
	}

	public IGeometry Clone() {
		int n = getNumInteriorRing();
		Polygon p = new Polygon((LinearRing) exteriorRing.Clone(), n);
		for (int i = 0; i < n; i++)
			p.interiorRings[i] = (LinearRing) getInteriorRing(i).Clone();
		p.recalcEnvelope();
		return p;
	}
}
