/*
 * Wraps a JTS MultiPolygon; each member goes through Geometry2.wrap, so a non-empty member comes
 * back as a CoordPolygon.
 */
package cn.braverex.so;

import org.locationtech.jts.geom.MultiPolygon;

class CoordMultiPolygon extends Geometry2 {
	CoordMultiPolygon(MultiPolygon g) {
		super(g);
	}

	int getNumGeometries() {
		return geom.getNumGeometries();
	}

	Geometry2 getGeometryN(int n) {
		return wrap(geom.getGeometryN(n));
	}
}
