/*
 * Declares a layer that reports its identity as a short.
 */
package cn.braverex.gridgis.mapLayer;

public interface IEditableFeatureLayer {
	short getID();
}
