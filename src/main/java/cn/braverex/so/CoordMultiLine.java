/*
 * Wraps a JTS MultiLineString; each member goes through Geometry2.wrap, so an empty member gives
 * null.
 */
package cn.braverex.so;

import org.locationtech.jts.geom.MultiLineString;

class CoordMultiLine extends Geometry2 {
	CoordMultiLine(MultiLineString g) {
		super(g);
	}

	int getNumGeometries() {
		return geom.getNumGeometries();
	}

	Geometry2 getGeometryN(int n) {
		return wrap(geom.getGeometryN(n));
	}
}
