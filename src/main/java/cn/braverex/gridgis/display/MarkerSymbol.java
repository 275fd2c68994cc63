/*
 * Stores a marker's size, angle, colour and screen offsets as plain fields with no checks, and
 * draws a geometry by handing itself to IDisplay.DrawPoint.
 */
package cn.braverex.gridgis.display;

import android.graphics.Color;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

/**
 * A filled circle of the given size (diameter in pixels), shifted on screen by the offsets.
 */
public class MarkerSymbol extends Symbol implements IMarkerSymbol {
	/**
	 * Size has no setter and keeps the constructor's value.
	 */
	protected float size;
	protected float angle;
	protected int color;
	protected float xOffset;
	protected float yOffset;

	public MarkerSymbol(float size, float angle, int color, float xOffset, float yOffset) {
		this.size = size;
		this.angle = angle;
		this.color = color;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public void draw(IDisplay display, IGeometry geom) {
		display.DrawPoint(geom, this);
	}

	public void queryBoundary(IDisplay display, IGeometry geom, IEnvelope boundary) {
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Color.rgb sets alpha to 255.
	 */
	public void setColor(int red, int green, int blue) {
		// Channels are expected in 0..255; for example 255, 0, 0 gives opaque red, 0xFFFF0000.
		this.color = Color.rgb(red, green, blue);
	}

	public float getSize() {
		return size;
	}

	public float getXOffset() {
		return xOffset;
	}

	/**
	 * Offsets are in screen pixels and, unlike size, can be changed after construction.
	 */
	public void setXOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public float getYOffset() {
		return yOffset;
	}

	public void setYOffset(float yOffset) {
		this.yOffset = yOffset;
	}
}
