package cn.braverex.so;

import org.locationtech.jts.geom.LinearRing;

/**
 * A closed line, the boundary of a CoordPolygon.
 */
class CoordRing extends CoordLine {
	CoordRing(LinearRing r) {
		super(r);
	}
}
