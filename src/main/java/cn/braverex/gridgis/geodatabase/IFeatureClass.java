/*
 * Contract for features sharing a field list and shape type, with creation, lookup by object id or
 * field name, and bulk replacement.
 */
package cn.braverex.gridgis.geodatabase;

import java.util.Vector;

public interface IFeatureClass {	
	String getShapeFieldName();
	String[] getFields();
	int getShapeType();	
	IFeature createFeature(int oid);
	IFeature createFeature();
	
    byte findField(java.lang.String fieldName);
	int getFeatureCount();
	IFeature[] getFeatures();
	void addFeatures(Vector features);
	void setFeatures(Vector features);
	void clearFeatures();
	IFeature getFeature(int oid);
}
