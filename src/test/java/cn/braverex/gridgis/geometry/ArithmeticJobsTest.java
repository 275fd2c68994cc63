package cn.braverex.gridgis.geometry;

import cn.braverex.so.SpatialOperator;

import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Measuring and cutting with Arithmetic, and the circle the selector tests features with. */
public class ArithmeticJobsTest {
    static Polygon square(double x0, double y0, double size) {
        return new Polygon(new LinearRing(new double[] {x0, y0, x0 + size, y0, x0 + size, y0 + size, x0, y0 + size, x0, y0}));
    }

    @Test
    public void measuresAndCuts() {
        Vector<IPoint> ring = new Vector<>(Arrays.<IPoint>asList(new Point(0, 0), new Point(10, 0), new Point(10, 10), new Point(0, 10)));
        assertEquals(100, Arithmetic.Area(ring, (byte) 0), 1e-9);
        assertEquals(5, Arithmetic.Distance(new Point(0, 0), new Point(3, 4), (byte) 0), 1e-9);
        // one degree of longitude on the equator
        assertEquals(111189, Arithmetic.Distance(new Point(0, 0), new Point(1, 0), (byte) 1), 1);

        IGeometry[] halves = Arithmetic.cut(square(0, 0, 10), new LineString(new double[] {5, -1, 5, 11}));
        assertEquals(2, halves.length);
        for (IGeometry half : halves) {
            assertEquals(5, half.getGeometryType());
            half.recalcEnvelope();
            assertEquals(5, half.getEnvelope().getWidth(), 1e-6);
            assertEquals(10, half.getEnvelope().getHeight(), 1e-6);
        }
    }

    @Test
    public void equalPointsAreZeroApart() {
        // rounding may push the cosine of the central angle just above 1
        for (double lat : new double[] {36.06, 36.072, 36.11}) {
            assertEquals(0, Arithmetic.Distance(new Point(120.3, lat), new Point(120.3, lat), (byte) 1), 1);
            assertEquals(0, Arithmetic.getDistance(120.3, lat, 120.3, lat), 1);
        }
    }

    /** As Selector builds it: a circle of 180 vertices around the press point, through the release point. */
    @Test
    public void circleSelectsWithinItsRadius() {
        SpatialOperator so = new SpatialOperator();
        Polygon circle = new Polygon(Arithmetic.makeCircle(new Point(0, 0), new Point(10, 0), 180).toLinearRing());
        assertTrue(so.contains(circle, new Point(7, 7)));
        assertFalse(so.contains(circle, new Point(8, 8)));
    }
}
