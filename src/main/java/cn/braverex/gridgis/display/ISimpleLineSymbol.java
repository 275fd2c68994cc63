package cn.braverex.gridgis.display;

/**
 * A line drawn in one of the SimpleLineStyle styles, with a second colour for the styles that use
 * two.
 */
public interface ISimpleLineSymbol {
	byte getStyle();

	int getColor2();

	void setColor2(int color);
}
