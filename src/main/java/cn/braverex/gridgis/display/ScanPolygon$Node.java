/*
 * Type whose only constructor accepts a LabelElement and keeps nothing.
 */
package cn.braverex.gridgis.display;

public class ScanPolygon$Node {

	public ScanPolygon$Node(LabelElement object) {
	}
}
