/*
 * Builds tile URLs from a template whose double quotes enclose placeholders z, r and c: a"z"/"r"
 * with offset 10, grid 2, row 5 gives a12/5.
 */
package cn.braverex.ucmap;

final class UrlTemplate {
	private String[] parts;
	private int zoomOffset;
	
	UrlTemplate(TileLayer layer, String baseUrl, int zoomOffset) {
		this.zoomOffset = zoomOffset;
		parts = baseUrl.split("\"");
	}
	
	String buildUrl(int gridId, int y, int x) {
		int i, cnt;
		StringBuilder ret = new StringBuilder(128);
		
		// 分别替换表达式中的z/r/c
		cnt = parts.length;
		for (i = 0; i < cnt; ++i) {
			// Even-indexed pieces lie outside quotes and are copied; odd ones are placeholders,
			// and other names are dropped.
			if (i % 2 == 0) {
				ret.append(parts[i]);
			} else if (parts[i].equals("z")) {
				ret.append(zoomOffset + gridId);
			} else if (parts[i].equals("r")) {
				ret.append(y);
			} else if (parts[i].equals("c")) {
				ret.append(x);
			}
		} //end for
		return ret.toString();	// 返回一个切片的路径
	}
}
