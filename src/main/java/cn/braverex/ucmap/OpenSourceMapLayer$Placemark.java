package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.IPoint;

/**
 * One route step; Path.parse fills only point and description.
 */
public class OpenSourceMapLayer$Placemark {

	public String name = null;
	public String description = null;
	public String address = null;
	public IPoint point = null;
	
	public OpenSourceMapLayer$Placemark(OpenSourceMapLayer layer) {
	}
	
	public void clear() {
		name = null;
		description = null;
		address = null;
		point = null;
	}
}
