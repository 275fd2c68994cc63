/*
 * Checks SpatialOperator's predicates and its intersection, union and difference on squares built
 * from the engine's Polygon and LinearRing. A local area helper measures results by taking the
 * shell's area and subtracting each hole's. Results are read back through Polygon and MultiPolygon
 * casts, so the overlays have to return engine types.
 */
package cn.braverex.so;

import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;

import org.junit.Test;

import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Predicates and overlays of SpatialOperator on the engine's own geometries, as the selector, the
 * yard navigation and Arithmetic.cut call them.
 */
public class SpatialOperatorTest {
	private final SpatialOperator op = new SpatialOperator();

	/**
	 * Closed by repeating the first corner; the corners run up the left side first, which is
	 * clockwise with y pointing up.
	 */
	private static Polygon square(double x0, double y0, double size) {
		return new Polygon(new LinearRing(new double[] { x0, y0, x0, y0 + size, x0 + size, y0 + size, x0 + size, y0, x0, y0 }));
	}

	/**
	 * Shell area from Arithmetic.Area over the exterior ring's points, minus each hole measured by
	 * wrapping it as a polygon of its own; for the holed result below, 100 - 4 = 96.
	 */
	private static double area(Polygon p) {
		Vector<Point> pts = new Vector<Point>();
		LinearRing r = p.getExteriorRing();
		for (int i = 0; i < r.getNumPoints(); i++)
			pts.add((Point) r.getPoint(i));
		double a = Arithmetic.Area(pts, (byte) 0);
		for (int h = 0; h < p.getNumInteriorRing(); h++)
			a -= area(new Polygon(p.getInteriorRing(h)));
		return a;
	}

	@Test
	public void predicates() {
		Polygon a = square(0, 0, 10);
		assertTrue(op.contains(a, new Point(3, 4)));
		assertFalse(op.contains(a, new Point(13, 4)));
		assertFalse(op.contains(a, square(5, 5, 10)));
		assertTrue(op.intersects(a, new LineString(new double[] { -5, 5, 5, 5 })));
		assertFalse(op.intersects(a, new LineString(new double[] { -5, 5, -1, 9 })));
		// square(10, 2, 3) shares only the edge x = 10 with a, so it touches; square(9, 2, 3)
		// overlaps a by a 1-wide strip, so it does not.
		assertTrue(op.touches(a, square(10, 2, 3)));
		assertFalse(op.touches(a, square(9, 2, 3)));
		// the yard navigation's test: a closed line made a polygon holds the vehicle's point
		LineString fence = new LineString(new double[] { 120.1, 36.0, 120.2, 36.0, 120.2, 36.1 });
		// toLinearRing closes the fence into the triangle (120.1, 36), (120.2, 36), (120.2, 36.1);
		// the point sits below the diagonal y = x - 84.1, which is 36.09 at x 120.19, so it is
		// inside.
		assertTrue(op.contains(new Polygon(fence.toLinearRing()), new Point(120.19, 36.01)));
	}

	@Test
	public void overlaysComeBackAsEngineGeometries() {
		Polygon a = square(0, 0, 10);
		IGeometry cut = op.intersection(a, square(5, 5, 10));
		assertEquals(5, cut.getGeometryType());
		assertEquals(25, area((Polygon) cut), 1e-9);

		IGeometry union = op.union(a, square(5, 5, 10));
		// Union area is 100 + 100 - 25 = 175, spanning 0..15 on both axes.
		assertEquals(175, area((Polygon) union), 1e-9);
		IEnvelope e = union.getEnvelope();
		assertEquals(15, e.getWidth(), 0);
		assertEquals(15, e.getHeight(), 0);

		// square(20, 0, 2) lies 10 units away from a, so the union stays two parts reaching x 22.
		MultiPolygon apart = (MultiPolygon) op.union(a, square(20, 0, 2));
		assertEquals(2, apart.getNumGeometries());
		assertEquals(22, apart.getEnvelope().getXMax(), 0);

		// a difference with a hole inside keeps the hole, and the polygon leaves it out
		Polygon holed = (Polygon) op.difference(a, square(4, 4, 2));
		assertEquals(1, holed.getNumInteriorRing());
		assertEquals(96, area(holed), 1e-9);
		assertFalse(holed.contains(new Point(5, 5)));
		assertTrue(holed.contains(new Point(1, 1)));
	}
}
