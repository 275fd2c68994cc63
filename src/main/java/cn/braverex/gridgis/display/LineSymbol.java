/*
 * Stores a line's width and colour and draws a geometry by handing itself to
 * IDisplay.DrawPolyline, so the display does the stroking.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

/**
 * A solid line of the given width in pixels.
 */
public class LineSymbol extends Symbol implements ILineSymbol {
	protected float width;
	/**
	 * The line colour.
	 */
	protected int a;

	/**
	 * Leaves the width and the colour a at 0 until the setters are called.
	 */
	public LineSymbol() {
	}

	public LineSymbol(float width, int color) {
		this.width = width;
		this.a = color;
	}

	public void draw(IDisplay display, IGeometry geom) {
		display.DrawPolyline(geom, this);
	}

	public void queryBoundary(IDisplay display, IGeometry geom, IEnvelope boundary) {
	}

	public int getColor() {
		return a;
	}

	public void setColor(int color) {
		this.a = color;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}
}
