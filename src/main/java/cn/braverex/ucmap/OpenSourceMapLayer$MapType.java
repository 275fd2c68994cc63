package cn.braverex.ucmap;

/**
 * One map menu entry: a provider type and the version strings used to build tile URLs.
 */
public class OpenSourceMapLayer$MapType {

	public OpenSourceMapLayer$OpenSourceMapType type;
	public String version1;
	public String version2;
	public String version3;

	public OpenSourceMapLayer$MapType(OpenSourceMapLayer layer) {
	}

}
