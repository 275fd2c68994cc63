package cn.braverex.so;

/**
 * One x,y coordinate of the internal geometry model.
 */
class Coord {
	double x, y;

	Coord(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
