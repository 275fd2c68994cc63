package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Map to screen and back, as MapControl builds the transformation: a 400 x 300 device frame and the
 * map's extent, which the transformation keeps and updates in place.
 */
public class DisplayTransformationTest {
	private final IEnvelope extent = new Envelope(1000, 1400, 2000, 2300);
	private final DisplayTransformation dt = new DisplayTransformation(new Envelope(0, 400, 0, 300), extent, null, 11, false);

	private static void assertPoint(double x, double y, IPoint p) {
		assertEquals(x, p.getX(), 1e-4);
		assertEquals(y, p.getY(), 1e-4);
	}

	@Test
	public void knownPointsLandWhereTheyShould() {
		IPoint s = new Point();
		dt.fromMapPoint(new Point(1000, 2300), s);
		assertPoint(0, 0, s);
		// zoom 2 map units per pixel around the same centre (1200, 2150)
		dt.setZoom(2);
		assertEquals(800, extent.getWidth(), 1e-6);
		dt.fromMapPoint(1400, 2250, s);
		assertPoint(300, 100, s);
		// a quarter turn is clockwise on screen: a point right of the centre goes below it
		dt.setAngle((float) (Math.PI / 2));
		dt.fromMapPoint(1400, 2150, s);
		assertPoint(200, 250, s);
	}

	@Test
	public void screenToMapInvertsMapToScreen() {
		dt.setZoom(2.5f);
		dt.setAngle(0.7f);
		IPoint s = new Point(), m = new Point();
		for (IPoint p : new IPoint[] { new Point(1200, 2150), new Point(917.25, 2411.5), new Point(1503, 1980) }) {
			dt.fromMapPoint(p, s);
			dt.toMapPoint(s, m);
			assertPoint(p.getX(), p.getY(), m);
		}
		dt.toMapPoint(37, 281, m);
		dt.fromMapPoint(m, s);
		assertPoint(37, 281, s);
	}

	@Test
	public void fixedZoomLevelsStepAndBoundsSnapToThem() {
		// a 400 x 600 extent on a 400 x 300 frame: the zoom fits the height and the extent widens
		dt.setVisibleBounds(new Envelope(0, 400, 0, 600));
		assertEquals(2, dt.getZoom(), 0);
		assertEquals(-200, extent.getXMin(), 1e-6);
		assertEquals(600, extent.getXMax(), 1e-6);

		dt.setZooms(new float[] { 8, 4, 2, 1 }, (byte) 1);
		assertEquals(4, dt.getZoom(), 0);
		dt.setNextZoom(true);
		assertEquals(2, dt.getZoom(), 0);
		assertEquals(2, dt.getZoomIndex());
		dt.setNextZoom(true);
		dt.setNextZoom(true);
		assertEquals(1, dt.getZoom(), 0);
		assertEquals(3, dt.getZoomIndex());
		dt.setNextZoom(false);
		assertEquals(2, dt.getZoom(), 0);
		assertEquals(200, extent.getXMin() + extent.getWidth() / 2, 1e-6);

		// bounds needing 3 units per pixel snap to the level 4 that still shows them all
		dt.setVisibleBounds(new Envelope(0, 1200, 0, 600));
		assertEquals(4, dt.getZoom(), 0);
		assertEquals(1, dt.getZoomIndex());
		dt.fixZoomLevel = false;
		dt.setVisibleBounds(new Envelope(0, 1200, 0, 600));
		assertEquals(3, dt.getZoom(), 0);
	}
}
