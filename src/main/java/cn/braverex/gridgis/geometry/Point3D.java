package cn.braverex.gridgis.geometry;

/**
 * A point with a height, as given to SpatialReference.addPoint3D.
 */
public class Point3D {
	private double x, y, z;

	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
