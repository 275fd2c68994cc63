package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

/**
 * A polygon filled with one colour and stroked with the outline symbol, if any.
 */
public class FillSymbol extends Symbol implements IFillSymbol {
	protected int color;
	/**
	 * The outline; null draws none.
	 */
	protected ILineSymbol outline;

	public FillSymbol() {
	}

	public FillSymbol(int color, ILineSymbol outline) {
		this.color = color;
		this.outline = outline;
	}

	public void draw(IDisplay display, IGeometry geom) {
		display.DrawPolygon(geom, this);
	}

	public void queryBoundary(IDisplay display, IGeometry geom, IEnvelope boundary) {
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public ILineSymbol getOutline() {
		return outline;
	}
}
