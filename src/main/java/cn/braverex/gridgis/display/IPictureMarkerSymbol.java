package cn.braverex.gridgis.display;

import cn.braverex.gridgis.util.Image;

/**
 * A marker drawn as an image centred on the point.
 */
public interface IPictureMarkerSymbol {
	Image getPicture();

	/**
	 * The picture with every colour channel inverted, used for flashing.
	 */
	Image getReversePicture();

	void setAngle(float angle);

	void setRate(float rate);
}
