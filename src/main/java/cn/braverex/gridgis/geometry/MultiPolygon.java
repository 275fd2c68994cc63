/*
 * Keeps its polygons in a fixed-size array filled by setGeometry; offset, check, recalcEnvelope
 * and Clone work over every non-null slot.
 */
package cn.braverex.gridgis.geometry;

/**
 * A set of polygons.
 */
public class MultiPolygon extends Geometry {
	protected Polygon[] geometries;

	/**
	 * Room for count polygons, to be filled with setGeometry.
	 */
	public MultiPolygon(int count, IEnvelope envelope) {
		geometries = new Polygon[count];
		this.envelope = envelope;
	}

	public byte getGeometryType() {
		return 10;
	}

	public int getNumGeometries() {
		return geometries.length;
	}

	public Polygon getGeometry(int index) {
		return geometries[index];
	}

	public void setGeometry(int index, IGeometry polygon) {
		// A geometry that is not a Polygon throws ClassCastException.
		geometries[index] = (Polygon) polygon;
	}

	/**
	 * Puts every polygon's rings in shapefile order (see Polygon.check).
	 */
	public void check() {
		// Closing or reversing a ring replaces its vertex array, so arrays fetched through
		// getPoints before this no longer reflect the polygon.
		for (int i = 0; i < geometries.length; i++)
			if (geometries[i] != null)
				geometries[i].check();
	}

	public void offset(double dx, double dy) {
		for (int i = 0; i < geometries.length; i++)
			if (geometries[i] != null)
				geometries[i].offset(dx, dy);
		if (envelope != null)
			recalcEnvelope();
	}

	public void recalcEnvelope() {
		// Each polygon's envelope covers only its exterior ring, so holes never widen the union.
		envelope = envelopeOf(geometries);
	}

	public IGeometry Clone() {
		MultiPolygon m = new MultiPolygon(geometries.length, null);
		for (int i = 0; i < geometries.length; i++)
			if (geometries[i] != null)
				m.geometries[i] = (Polygon) geometries[i].Clone();
		m.recalcEnvelope();
		return m;
	}
}
