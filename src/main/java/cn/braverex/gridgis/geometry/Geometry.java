package cn.braverex.gridgis.geometry;

/**
 * Common base of the geometries. The envelope is worked out on first request when none was
 * given, so a geometry built part by part needs no explicit recalcEnvelope before it is used.
 */
public abstract class Geometry implements IGeometry, IClone, java.io.Serializable {
	protected IEnvelope envelope;

	public IEnvelope getEnvelope() {
		if (envelope == null)
			recalcEnvelope();
		return envelope;
	}

	/**
	 * Bounding box of the x,y pairs in xy, or null when there are none.
	 */
	static IEnvelope envelopeOf(double[] xy) {
		if (xy == null || xy.length < 2)
			return null;
		double xmin = xy[0], xmax = xy[0], ymin = xy[1], ymax = xy[1];
		for (int i = 2; i + 1 < xy.length; i += 2) {
			if (xy[i] < xmin)
				xmin = xy[i];
			else if (xy[i] > xmax)
				xmax = xy[i];
			if (xy[i + 1] < ymin)
				ymin = xy[i + 1];
			else if (xy[i + 1] > ymax)
				ymax = xy[i + 1];
		}
		return new Envelope(xmin, xmax, ymin, ymax);
	}

	/**
	 * The union of the parts' envelopes, or null when no part has one.
	 */
	static IEnvelope envelopeOf(IGeometry[] parts) {
		IEnvelope result = null;
		if (parts == null)
			return null;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] == null)
				continue;
			IEnvelope e;
			if (parts[i] instanceof IPoint) {
				IPoint p = (IPoint) parts[i];
				e = new Envelope(p.getX(), p.getX(), p.getY(), p.getY());
			} else {
				parts[i].recalcEnvelope();
				e = parts[i].getEnvelope();
			}
			if (e == null)
				continue;
			if (result == null)
				result = new Envelope(e.getXMin(), e.getXMax(), e.getYMin(), e.getYMax());
			else
				result.union(e);
		}
		return result;
	}
}
