package cn.braverex.arrow;

/**
 * A map point in double precision used while an arrow's outline is worked out; the geometry code
 * writes x and y directly.
 */
class Coordinate {
	public double x;
	public double y;

	public Coordinate() {
	}

	public Coordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
