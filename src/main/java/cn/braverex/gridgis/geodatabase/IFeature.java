/*
 * Contract for one feature: its geometry with a copying accessor, attribute values by index or as
 * an array, extent, object id and type, key and name fields, binary form, optional deep cloning
 * and deletion.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

public interface IFeature {
	IGeometry getShape();
	IGeometry getShapeCopy();
	boolean setValues(String[] values);	
	IFeature clone(boolean cloneValues, boolean cloneShape);
	
	String[] getValues();	
	void setValue(int idx, String strValue);
	String getValue(int idx);	
	IEnvelope getExtent();
	int getOid();
	int getFeatureType();
	int getOrder();
	void setKey(String key);
	String getKey();
	void setKey2(String key2);
	String getKey2();
	String getName();
	void setName(String name);	
	String getName2();
	void setName2(String name2);	
	void setShape(IGeometry shape);	
	byte[] toBinary();
	void delete();	
	int getOtherAttOffset();
}
