/*
 * Plain public-field record for one feature: its layer and object ids, attribute values and
 * bounding-box floats, plus a line offset and sequence bytes.
 */
package cn.braverex.gridgis.geodatabase;

public class FeatureInfo {
	public short layerID;
	public int objectID;
	public String[] values;
    public float xmin;
    public float ymin;
    public float xmax;
    public float ymax;
    public int trueLineOffset;
    public short trueLineLength;
    public byte arcSequence;
    public byte poiSequence;
    
    public FeatureInfo() {
    	
    }
    
    public FeatureInfo(short layerID, int objectID, String[] values, float xmin, float ymin, float xmax, float ymax) {
    	this.layerID = layerID;
        this.objectID = objectID;
        this.values = values;
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }
    
    /**
     * Also sets trueLineOffset, arcSequence and poiSequence. Both constructors leave
     * trueLineLength at zero, and the no-argument constructor leaves every field at its default.
     */
    public FeatureInfo(short layerID, int objectID, String[] values, float xmin, float ymin, float xmax, float ymax, int trueLineOffset, byte arcSequence, byte poiSequence) {
    	this.layerID = layerID;
        this.objectID = objectID;
        this.values = values;
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
        
        this.trueLineOffset = trueLineOffset;
        this.arcSequence = arcSequence;
        this.poiSequence = poiSequence;
    }
}
