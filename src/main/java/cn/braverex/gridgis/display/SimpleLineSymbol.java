/*
 * Line symbol that holds a SimpleLineStyle code and a second color, and draws through
 * IDisplay.DrawSimpleline.
 */
package cn.braverex.gridgis.display;

import android.graphics.Color;

import cn.braverex.gridgis.geometry.IGeometry;

public class SimpleLineSymbol extends LineSymbol implements ISimpleLineSymbol {
	private byte style;
	private int secondColor;

	public SimpleLineSymbol(float size, int color, byte style, int secondColor) {
		super(size, color);
		this.style = style;
		this.secondColor = secondColor;
	}

	public final void draw(IDisplay display, IGeometry geom) {
		display.DrawSimpleline(geom, this);
	}

	public final int getColor2() {
		return secondColor;
	}

	public final byte getStyle() {
		return style;
	}

	public final void setColor2(int color) {
		secondColor = color;
	}

	/**
	 * Color.rgb packs the three channels with full opacity.
	 */
	public final void setColor2(int red, int green, int blue) {
		secondColor = Color.rgb(red, green, blue);
	}
}
