package cn.braverex.gridgis.display;

/**
 * A line symbol; the width is in screen pixels.
 */
public interface ILineSymbol {
	int getColor();

	void setColor(int color);

	float getWidth();

	void setWidth(float width);
}
