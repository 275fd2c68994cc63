/*
 * Keeps its lines in a fixed-size array made at construction; slots start null, are filled by
 * setGeometry, and offset, recalcEnvelope and Clone skip any still empty.
 */
package cn.braverex.gridgis.geometry;

/**
 * A set of line strings.
 */
public class MultiLineString extends Geometry implements IMultiLineString {
	protected LineString[] geometries;

	/**
	 * Room for count lines, to be filled with setGeometry.
	 */
	public MultiLineString(int count, IEnvelope envelope) {
		geometries = new LineString[count];
		this.envelope = envelope;
	}

	public byte getGeometryType() {
		return 12;
	}

	public int getNumGeometries() {
		return geometries.length;
	}

	public LineString getGeometry(int index) {
		return geometries[index];
	}

	public void setGeometry(int index, IGeometry line) {
		// A geometry that is not a LineString throws ClassCastException.
		geometries[index] = (LineString) line;
	}

	public void offset(double dx, double dy) {
		for (int i = 0; i < geometries.length; i++)
			if (geometries[i] != null)
				geometries[i].offset(dx, dy);
		// A null envelope is left null so getEnvelope works it out on the next request.
		if (envelope != null)
			recalcEnvelope();
	}

	public void recalcEnvelope() {
		envelope = envelopeOf(geometries);
	}

	public IGeometry Clone() {
		MultiLineString m = new MultiLineString(geometries.length, null);
		for (int i = 0; i < geometries.length; i++)
			if (geometries[i] != null)
				m.geometries[i] = (LineString) geometries[i].Clone();
		m.recalcEnvelope();
		return m;
	}
}
