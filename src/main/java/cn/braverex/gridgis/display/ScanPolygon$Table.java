/*
 * Public type declared with no fields, constructors or methods.
 */
package cn.braverex.gridgis.display;

public class ScanPolygon$Table {
}
