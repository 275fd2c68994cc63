/*
 * Wraps a JTS MultiPoint; each member goes through Geometry2.wrap, so a non-empty member comes
 * back as a CoordPoint.
 */
package cn.braverex.so;

import org.locationtech.jts.geom.MultiPoint;

class CoordMultiPoint extends Geometry2 {
	CoordMultiPoint(MultiPoint g) {
		super(g);
	}

	int getNumGeometries() {
		return geom.getNumGeometries();
	}

	Geometry2 getGeometryN(int n) {
		return wrap(geom.getGeometryN(n));
	}
}
