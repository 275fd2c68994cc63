package cn.braverex.gridgis.display;

/**
 * Told after every map redraw, with the transformation drawn and the time it took in ms.
 */
public interface IDisplayListener {
	void onDisplayNotify(IDisplayTransformation transformation, long costTime);
}
