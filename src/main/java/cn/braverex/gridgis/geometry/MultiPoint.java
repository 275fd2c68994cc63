/*
 * Keeps its points in a fixed-size array made at construction; slots start null and are filled by
 * setGeometry, and offset, recalcEnvelope and Clone skip empty ones.
 */
package cn.braverex.gridgis.geometry;

/**
 * A set of points.
 */
public class MultiPoint extends Geometry implements IMultiPoint {
	protected Point[] geometries;

	/**
	 * Room for count points, to be filled with setGeometry.
	 */
	public MultiPoint(int count, IEnvelope envelope) {
		geometries = new Point[count];
		this.envelope = envelope;
	}

	public byte getGeometryType() {
		return 8;
	}

	public int getNumGeometries() {
		return geometries.length;
	}

	public Point getGeometry(int index) {
		return geometries[index];
	}

	public void setGeometry(int index, Point p) {
		geometries[index] = p;
	}

	public void offset(double dx, double dy) {
		for (int i = 0; i < geometries.length; i++)
			if (geometries[i] != null)
				geometries[i].offset(dx, dy);
		if (envelope != null)
			recalcEnvelope();
	}

	public void recalcEnvelope() {
		// Points carry no envelope, so envelopeOf makes a zero-size box from each point's
		// coordinates; a lone point at (4,7) gives 4..4, 7..7.
		envelope = envelopeOf(geometries);
	}

	public IGeometry Clone() {
		MultiPoint m = new MultiPoint(geometries.length, null);
		for (int i = 0; i < geometries.length; i++)
			if (geometries[i] != null)
				m.geometries[i] = (Point) geometries[i].Clone();
		m.recalcEnvelope();
		return m;
	}
}
