/*
 * Wraps a JTS Point; getCoordinate copies its x and y into a new Coord of the internal model.
 */
package cn.braverex.so;

import org.locationtech.jts.geom.Point;

class CoordPoint extends Geometry2 {
	CoordPoint(Point p) {
		super(p);
	}

	double getX() {
		return ((Point) geom).getX();
	}

	double getY() {
		return ((Point) geom).getY();
	}

	Coord getCoordinate() {
		return new Coord(getX(), getY());
	}
}
