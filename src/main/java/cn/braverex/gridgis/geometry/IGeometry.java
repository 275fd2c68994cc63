package cn.braverex.gridgis.geometry;

/**
 * A geometry of the map. Type codes: 1 point, 3 line string, 5 polygon, 8 multi point,
 * 10 multi polygon, 12 multi line string.
 */
public interface IGeometry {
	public byte getGeometryType();

	/**
	 * @return the bounding box; a point has none and gives null
	 */
	public IEnvelope getEnvelope();

	public void offset(double dx, double dy);

	public void recalcEnvelope();
}
