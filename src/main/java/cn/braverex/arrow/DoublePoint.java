package cn.braverex.arrow;

/**
 * A clicked, control or outline point of an arrow in map units.
 */
class DoublePoint {
	public double x;
	public double y;

	public DoublePoint(double x, double y) {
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
