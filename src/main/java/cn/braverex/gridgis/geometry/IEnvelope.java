package cn.braverex.gridgis.geometry;

/**
 * An axis-aligned rectangle.
 */
public interface IEnvelope {
	public double getXMin();

	public double getYMin();

	public double getXMax();

	public double getYMax();

	public void setXMin(double xmin);

	public void setYMin(double ymin);

	public void setXMax(double xmax);

	public void setYMax(double ymax);

	public double getWidth();

	public double getHeight();

	/**
	 * Keeps XMin and moves XMax.
	 */
	public void setWidth(double width);

	/**
	 * Keeps YMin and moves YMax.
	 */
	public void setHeight(double height);

	public void putCoords(double xmin, double ymin, double xmax, double ymax);

	/**
	 * Moves the envelope so that its centre is p, keeping its size.
	 */
	public void centerAt(IPoint p);

	public void offset(double dx, double dy);

	/**
	 * With asRatio false, dx is added on the left and right and dy at the bottom and top (a
	 * negative value shrinks). With asRatio true, width and height are multiplied by dx and dy
	 * around the centre.
	 */
	public void expand(double dx, double dy, boolean asRatio);

	/**
	 * Grows this envelope to cover other too. A null other changes nothing.
	 */
	public void union(IEnvelope other);
}
