/*
 * Wraps a JTS Polygon; its exterior and interior rings come back as new CoordRing objects typed as
 * CoordLine.
 */
package cn.braverex.so;

import org.locationtech.jts.geom.Polygon;

class CoordPolygon extends Geometry2 {
	CoordPolygon(Polygon p) {
		super(p);
	}

	CoordLine getExteriorRing() {
		return new CoordRing(((Polygon) geom).getExteriorRing());
	}

	int getNumInteriorRing() {
		return ((Polygon) geom).getNumInteriorRing();
	}

	/**
	 * n counts from 0 to getNumInteriorRing() minus 1, as in JTS.
	 */
	CoordLine getInteriorRingN(int n) {
		return new CoordRing(((Polygon) geom).getInteriorRingN(n));
	}
}
