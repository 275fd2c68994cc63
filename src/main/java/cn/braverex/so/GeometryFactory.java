/*
 * Builds Coord* wrappers from arrays of Coord or from wrappers already built. Each Coord is copied
 * into a JTS Coordinate, and the JTS objects are made by one JTS factory with default settings,
 * then wrapped in the matching Coord* type. Multi and polygon builders unwrap their parts back to
 * the JTS objects they hold.
 */
package cn.braverex.so;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Builds the internal geometries of SpatialOperator on a JTS factory.
 */
class GeometryFactory {
	/**
	 * One JTS factory reused for every geometry this instance builds, so they share its precision
	 * model and SRID.
	 */
	private final org.locationtech.jts.geom.GeometryFactory factory = new org.locationtech.jts.geom.GeometryFactory();

	/**
	 * Copies only x and y into fresh JTS Coordinates, in the same order.
	 */
	private static Coordinate[] toJts(Coord[] coords) {
		Coordinate[] c = new Coordinate[coords.length];
		for (int i = 0; i < coords.length; i++)
			c[i] = new Coordinate(coords[i].x, coords[i].y);
		return c;
	}

	CoordPoint createPoint(Coord c) {
		return new CoordPoint(factory.createPoint(new Coordinate(c.x, c.y)));
	}

	CoordMultiPoint createMultiPoint(Coord[] coords) {
		return new CoordMultiPoint(factory.createMultiPointFromCoords(toJts(coords)));
	}

	CoordLine createLineString(Coord[] coords) {
		return new CoordLine(factory.createLineString(toJts(coords)));
	}

	/**
	 * A ring whose last coordinate differs from the first is closed by repeating the first.
	 */
	CoordRing createLinearRing(Coord[] coords) {
		Coordinate[] c = toJts(coords);
		// Example: A,B,C with C unequal to A becomes A,B,C,A; a ring already ending on its start
		// is left as it is. Only x and y are compared.
		if (c.length > 0 && !c[0].equals2D(c[c.length - 1])) {
			Coordinate[] closed = new Coordinate[c.length + 1];
			System.arraycopy(c, 0, closed, 0, c.length);
			// A copy of the first coordinate, so the closing point is not the same object as the
			// first.
			closed[c.length] = new Coordinate(c[0]);
			c = closed;
		}
		return new CoordRing(factory.createLinearRing(c));
	}

	CoordMultiLine createMultiLineString(CoordLine[] lines) {
		LineString[] l = new LineString[lines.length];
		for (int i = 0; i < lines.length; i++)
			l[i] = (LineString) lines[i].geom;
		return new CoordMultiLine(factory.createMultiLineString(l));
	}

	/**
	 * holes may be null for none.
	 */
	CoordPolygon createPolygon(CoordRing shell, CoordRing[] holes) {
		// A null holes array stays null, and JTS then builds a polygon without holes.
		LinearRing[] h = null;
		if (holes != null) {
			h = new LinearRing[holes.length];
			for (int i = 0; i < holes.length; i++)
				h[i] = (LinearRing) holes[i].geom;
		}
		// CoordRing is only constructed from a LinearRing, so the shell and hole casts hold.
		return new CoordPolygon(factory.createPolygon((LinearRing) shell.geom, h));
	}

	CoordMultiPolygon createMultiPolygon(CoordPolygon[] polygons) {
		Polygon[] p = new Polygon[polygons.length];
		for (int i = 0; i < polygons.length; i++)
			p[i] = (Polygon) polygons[i].geom;
		return new CoordMultiPolygon(factory.createMultiPolygon(p));
	}
}
