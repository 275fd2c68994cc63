/*
 * Wraps a JTS LineString, giving its point count and each vertex as a new CoordPoint.
 */
package cn.braverex.so;

import org.locationtech.jts.geom.LineString;

class CoordLine extends Geometry2 {
	CoordLine(LineString l) {
		super(l);
	}

	int getNumPoints() {
		return ((LineString) geom).getNumPoints();
	}

	CoordPoint getPointN(int n) {
		return new CoordPoint(((LineString) geom).getPointN(n));
	}
}
