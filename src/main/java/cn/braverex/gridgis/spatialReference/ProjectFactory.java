/*
 * Builds PROJ definition strings: Gauss-Krüger transverse Mercator on one of three ellipsoids
 * chosen by the ellps_ constants, or plain WGS84 longitude/latitude.
 */
package cn.braverex.gridgis.spatialReference;

public class ProjectFactory{
	final static public int ellps_wgs84 = 0;
	final static public int ellps_beijing1954 = 1;
	final static public int ellps_xian1980 = 2;
	
	/**
	* 
	* 功........................能：生成高斯克吕格表达串 
	* 用........................法： 
	* @param lon0
	*            int ； 中央经度，单位：度； 
	* @param bandWidth
	*            int；带号，本参数若为0，则不加在东伪偏移量之前； 
	* @param ellps
	*            int；参考椭球定义； 
	* @param x_false_easting
	*            int；坐标系统东伪偏移量； 
	* @param units
	*            String；投影坐标系统单位； 
	* @return String 返回值：空为失败；
	*/
	public static String createGaussKruger(int lon0, int bandWidth, int ellps, int x_false_easting, String units) {
		String ep = null;
		switch (ellps) {
		case ellps_wgs84:
			ep = "+ellps=WGS84 +datum=WGS84";
			break;
		case ellps_beijing1954:
			ep = "+ellps=krass";
			break;
		case ellps_xian1980:
			ep = "+a=6378140 +b=6356755.288157528";
			break;
		}
		// Any ellps value other than the three constants yields null.
		if (ep == null) return null;
		StringBuilder arg = new StringBuilder();
		arg.append("+proj=tmerc +lat_0=0 +lon_0=");
		arg.append(lon0);
		arg.append(" +k=1.000000 +x_0=");
		// A nonzero bandWidth is written in front of the false easting digits, so bandWidth 20
		// with false easting 500000 gives +x_0=20500000.
		if (bandWidth != 0){
			arg.append(bandWidth);
			arg.append(x_false_easting);
		}
		else
			arg.append(x_false_easting);
		arg.append(" +y_0=0 ");
		arg.append(ep);
		arg.append(" +units=");
		arg.append(units);
		arg.append(" +no_defs");
		return arg.toString();
	}

	public static String createWGS84() {
		return "+proj=longlat +ellps=WGS84 +datum=WGS84 +no_defs";
	}
}
