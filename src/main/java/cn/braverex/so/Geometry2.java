/*
 * Holds one JTS geometry and forwards predicates, distance and overlays to it. Each overlay or
 * buffer result goes back through wrap, so callers get the matching Coord* subclass, or null for
 * an empty result. Predicates and distance return the JTS answer unchanged.
 */
package cn.braverex.so;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * The internal geometry that SpatialOperator converts to. The predicates and overlays are worked
 * out by JTS. An overlay with an empty result gives null.
 */
class Geometry2 {
	/**
	 * Shared by all subclasses, which cast it back to the JTS type their constructor took.
	 */
	final Geometry geom;

	Geometry2(Geometry geom) {
		this.geom = geom;
	}

	/**
	 * Wraps a JTS result in the matching Coord* type; a mixed collection stays a plain Geometry2,
	 * which SpatialOperator does not convert back.
	 */
	static Geometry2 wrap(Geometry g) {
		// Null or empty maps to null, so the intersection of two disjoint shapes gives null rather
		// than an empty object.
		if (g == null || g.isEmpty())
			return null;
		if (g instanceof Point)
			return new CoordPoint((Point) g);
		// LinearRing is a LineString subtype, so it must be tested first; in the other order a
		// ring would come back as a plain CoordLine.
		if (g instanceof LinearRing)
			return new CoordRing((LinearRing) g);
		if (g instanceof LineString)
			return new CoordLine((LineString) g);
		if (g instanceof Polygon)
			return new CoordPolygon((Polygon) g);
		// MultiPoint, MultiLineString and MultiPolygon are all GeometryCollection subtypes, so
		// they must be matched before the collection case below.
		if (g instanceof MultiPoint)
			return new CoordMultiPoint((MultiPoint) g);
		if (g instanceof MultiLineString)
			return new CoordMultiLine((MultiLineString) g);
		if (g instanceof MultiPolygon)
			return new CoordMultiPolygon((MultiPolygon) g);
		// A collection with exactly one member is unwrapped recursively: a GeometryCollection
		// holding one Polygon becomes a CoordPolygon.
		if (g instanceof GeometryCollection && g.getNumGeometries() == 1)
			return wrap(g.getGeometryN(0));
		return new Geometry2(g);
	}

	Geometry2 buffer(double distance) {
		return wrap(geom.buffer(distance));
	}

	Geometry2 convexHull() {
		return wrap(geom.convexHull());
	}

	Geometry2 difference(Geometry2 g) {
		return wrap(geom.difference(g.geom));
	}

	Geometry2 intersection(Geometry2 g) {
		return wrap(geom.intersection(g.geom));
	}

	Geometry2 symDifference(Geometry2 g) {
		return wrap(geom.symDifference(g.geom));
	}

	Geometry2 union(Geometry2 g) {
		return wrap(geom.union(g.geom));
	}

	boolean contains(Geometry2 g) {
		return geom.contains(g.geom);
	}

	boolean crosses(Geometry2 g) {
		return geom.crosses(g.geom);
	}

	boolean disjoint(Geometry2 g) {
		return geom.disjoint(g.geom);
	}

	/**
	 * Topological equality: true when both cover the same point set, whatever their vertex order
	 * or count.
	 */
	boolean equalsGeometry(Geometry2 g) {
		return geom.equalsTopo(g.geom);
	}

	boolean intersects(Geometry2 g) {
		return geom.intersects(g.geom);
	}

	boolean overlaps(Geometry2 g) {
		return geom.overlaps(g.geom);
	}

	boolean touches(Geometry2 g) {
		return geom.touches(g.geom);
	}

	boolean within(Geometry2 g) {
		return geom.within(g.geom);
	}

	boolean isSimple() {
		return geom.isSimple();
	}

	double distance(Geometry2 g) {
		return geom.distance(g.geom);
	}
}
