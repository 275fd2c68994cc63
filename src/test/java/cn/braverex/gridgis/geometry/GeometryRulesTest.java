package cn.braverex.gridgis.geometry;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The envelope rules the map's extent, zoom tools and queries rest on, and the ring-order rules of
 * Polygon.
 */
public class GeometryRulesTest {
	private static void assertEnvelope(double xmin, double xmax, double ymin, double ymax, IEnvelope e) {
		assertArrayEquals(new double[] { xmin, xmax, ymin, ymax },
				new double[] { e.getXMin(), e.getXMax(), e.getYMin(), e.getYMax() }, 1e-9);
	}

	private static LinearRing ring(double... xy) {
		return new LinearRing(xy);
	}

	@Test
	public void envelopeUnionGrowsAndMovesKeepSize() {
		// Map.getFullExtent starts from an inverted envelope and unions each layer's extent into it
		IEnvelope full = Envelope.createEnvelope(Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE);
		full.union(new Envelope(0, 10, 0, 5));
		assertEnvelope(0, 10, 0, 5, full);
		full.union(new Envelope(-2, 4, 3, 8));
		assertEnvelope(-2, 10, 0, 8, full);
		full.union(new Envelope(1, 2, 1, 2));
		full.union(null);
		assertEnvelope(-2, 10, 0, 8, full);

		// the zoom tools: centerAt keeps the size, expand without ratio adds on every side
		full.centerAt(new Point(100, 200));
		assertEnvelope(94, 106, 196, 204, full);
		full.expand(-1, 0.5, false);
		assertEnvelope(95, 105, 195.5, 204.5, full);
		full.expand(2, 0.5, true);
		assertEnvelope(90, 110, 197.75, 202.25, full);

		// a multi part's envelope covers all its parts
		MultiPolygon mp = new MultiPolygon(2, null);
		mp.setGeometry(0, new Polygon(ring(0, 0, 1, 0, 1, 1, 0, 0)));
		mp.setGeometry(1, new Polygon(ring(5, -3, 6, 2, 4, 2, 5, -3)));
		assertEnvelope(0, 6, -3, 2, mp.getEnvelope());
	}

	@Test
	public void checkClosesRingsAndOrdersThemForShapefiles() {
		// an open counter-clockwise shell and an open clockwise hole
		Polygon p = new Polygon(ring(0, 0, 10, 0, 10, 10, 0, 10),
				new ILinearRing[] { ring(4, 4, 4, 6, 6, 6, 6, 4) });
		p.check();
		LinearRing shell = p.getExteriorRing(), hole = p.getInteriorRing(0);
		assertTrue(shell.isClosed() && hole.isClosed());
		assertEquals(5, shell.getNumPoints());
		assertFalse(shell.isCCW());
		assertTrue(hole.isCCW());
	}
}
