package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IGeometry;

/**
 * A line drawn as a row of markers: one every interval pixels along the line, the first offset
 * pixels from its start, each turned to the line's direction when rotateMarker is set.
 */
public class MarkerLineSymbol extends LineSymbol {
	private ISymbol marker;
	private double interval;
	private double offset;
	private boolean rotateMarker;

	public MarkerLineSymbol(ISymbol marker, float interval, float offset, boolean rotateMarker) {
		this.marker = marker;
		this.interval = interval;
		this.offset = offset;
		this.rotateMarker = rotateMarker;
	}

	public void draw(IDisplay display, IGeometry geom) {
		display.DrawPolyline(geom, this);
	}

	public ISymbol getMarker() {
		return marker;
	}

	public double getInterval() {
		return interval;
	}

	public double getOffset() {
		return offset;
	}

	public boolean getRotateMarker() {
		return rotateMarker;
	}
}
