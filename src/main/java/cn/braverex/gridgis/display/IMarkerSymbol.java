package cn.braverex.gridgis.display;

/**
 * A point symbol. Size and offsets are in screen pixels, the angle in degrees.
 */
public interface IMarkerSymbol {
	float getAngle();

	void setAngle(float angle);

	int getColor();

	void setColor(int color);

	void setColor(int red, int green, int blue);

	float getSize();

	float getXOffset();

	float getYOffset();
}
