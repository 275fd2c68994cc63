package cn.braverex.gridgis.display;

/**
 * A polygon fill colour with an optional outline; a null outline draws none.
 */
public interface IFillSymbol {
	int getColor();

	void setColor(int color);

	ILineSymbol getOutline();
}
