/*
 * Holds a rectangle as four doubles and supplies the edits map code makes to bounds: moving,
 * re-centring, growing, merging and fitting to points. No method reorders the values, so if xmin
 * exceeds xmax the width and height come out negative.
 */
package cn.braverex.gridgis.geometry;

/**
 * An axis-aligned rectangle. The four-value constructor takes (xmin, xmax, ymin, ymax).
 */
public class Envelope implements IEnvelope, IClone, java.io.Serializable {
	private double xmin, xmax, ymin, ymax;

	public Envelope() {
	}

	public Envelope(double xmin, double xmax, double ymin, double ymax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
	}

	public static IEnvelope createEnvelope(double xmin, double xmax, double ymin, double ymax) {
		return new Envelope(xmin, xmax, ymin, ymax);
	}

	public IEnvelope Clone() {
		return new Envelope(xmin, xmax, ymin, ymax);
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMin() {
		return ymin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getYMax() {
		return ymax;
	}

	public void setXMin(double xmin) {
		this.xmin = xmin;
	}

	public void setYMin(double ymin) {
		this.ymin = ymin;
	}

	public void setXMax(double xmax) {
		this.xmax = xmax;
	}

	public void setYMax(double ymax) {
		this.ymax = ymax;
	}

	public double getWidth() {
		return xmax - xmin;
	}

	public double getHeight() {
		return ymax - ymin;
	}

	public void setWidth(double width) {
		xmax = xmin + width;
	}

	public void setHeight(double height) {
		ymax = ymin + height;
	}

	/**
	 * Argument order differs from the constructor: here x and y alternate (xmin, ymin, xmax,
	 * ymax).
	 */
	public void putCoords(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}

	/**
	 * Sets the envelope to the bounding box of the first count points.
	 */
	public void defineFromPoints(int count, IPoint[] points) {
		// With count zero or below the envelope keeps its old values.
		if (count <= 0)
			return;
		// Seeding from the first point makes a single point give a zero-size box, for (2,3) the
		// range 2..2, 3..3.
		xmin = xmax = points[0].getX();
		ymin = ymax = points[0].getY();
		for (int i = 1; i < count; i++) {
			double x = points[i].getX(), y = points[i].getY();
			if (x < xmin)
				xmin = x;
			if (x > xmax)
				xmax = x;
			if (y < ymin)
				ymin = y;
			if (y > ymax)
				ymax = y;
		}
	}

	public void centerAt(IPoint p) {
		// Size is read before xmin moves; 0..10 centred at x 20 becomes 15..25.
		double w = xmax - xmin, h = ymax - ymin;
		xmin = p.getX() - w / 2;
		xmax = xmin + w;
		ymin = p.getY() - h / 2;
		ymax = ymin + h;
	}

	public void offset(double dx, double dy) {
		xmin += dx;
		xmax += dx;
		ymin += dy;
		ymax += dy;
	}

	public void expand(double dx, double dy, boolean asRatio) {
		if (asRatio) {
			double cx = (xmin + xmax) / 2, cy = (ymin + ymax) / 2;
			// Half sizes scale by the ratio: 0..10 with dx 2 gives centre 5 and half width 10, so
			// the result is -5..15.
			double hw = (xmax - xmin) * dx / 2, hh = (ymax - ymin) * dy / 2;
			xmin = cx - hw;
			xmax = cx + hw;
			ymin = cy - hh;
			ymax = cy + hh;
		} else {
			xmin -= dx;
			xmax += dx;
			ymin -= dy;
			ymax += dy;
		}
	}

	public void union(IEnvelope other) {
		if (other == null)
			return;
		// Edges only move outward, so a union with an envelope already inside changes nothing.
		if (other.getXMin() < xmin)
			xmin = other.getXMin();
		if (other.getXMax() > xmax)
			xmax = other.getXMax();
		if (other.getYMin() < ymin)
			ymin = other.getYMin();
		if (other.getYMax() > ymax)
			ymax = other.getYMax();
	}
}
