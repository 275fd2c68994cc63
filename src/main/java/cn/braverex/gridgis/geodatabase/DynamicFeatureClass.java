/*
 * In-memory feature class that keeps its features in a Vector and can narrow them to those
 * overlapping an envelope. After filterFeature, getFeatureCount, getFeature and getFeatures read
 * the filtered list until clearFilter or clearFeatures drops it. addFeature and removeFeature
 * change only the full list, so a filter built earlier does not reflect them. Callers looping by
 * index should read the count and fetch features under the same filter state.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;

import java.io.Serializable;
import java.util.Vector;

public class DynamicFeatureClass implements IDynamicFeatureClass, IFeatureClass, Serializable {
    private String name;
    private String[] fields;
    private Vector features;
    private Vector filteredFeatures;
    private int shapeType;
    private byte nameIndex;
    /**
     * True only for the fields-only constructor, which also fixes shapeType at 1.
     */
    private boolean textMode;

    public DynamicFeatureClass(String name, String[] fields, int shapeType) {
        this.name = name;
        this.fields = fields;
        this.shapeType = shapeType;
        features = new Vector();
        textMode = false;
        // The first field named "name" in any letter case is found only by the first constructor.
        // Its position is stored as a byte, and -1 means there is no such field.
        nameIndex = -1;
        for (int i = 0; fields != null && i < fields.length; i++) {
            if (fields[i].equalsIgnoreCase("name")) {
                nameIndex = (byte) i;
                break;
            }
        }
    }

    public DynamicFeatureClass(String[] fields, int shapeType) {
        this.fields = fields;
        this.shapeType = shapeType;
        features = new Vector();
        textMode = false;
        nameIndex = -1;
    }

    public DynamicFeatureClass(String[] fields) {
        this.fields = fields;
        shapeType = 1;
        features = new Vector();
        textMode = true;
        nameIndex = -1;
    }

    @Override
    public String getShapeFieldName() {
        return "shape";
    }

    public void setShapeFieldName(final String shapeName) {

    }

    @Override
    public int getFeatureCount() {
        // Once a filtered list is built, it takes precedence over the full list.
        Vector v = filteredFeatures == null ? features : filteredFeatures;
        return v.size();
    }

    @Override
    public String[] getFields() {
        return fields;
    }

    @Override
    public int getShapeType() {
        return shapeType;
    }

    @Override
    public byte findField(final String fieldName) {
        // Uses a case-sensitive exact match, unlike the constructor's name search, and returns -1
        // when the field is absent.
        byte ret = -1;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(fieldName)) {
                ret = (byte)i;
                break;
            }
        }
        return ret;
    }

    @Override
    public IFeature createFeature(int shapeType) {
        return null;
    }

    @Override
    public IFeature getFeature(int index) {
        Vector v = filteredFeatures == null ? features : filteredFeatures;
        return (IFeature) v.elementAt(index);
    }

    @Override
    public IFeature createFeature() {
        return null;
    }

    /**
     * Copies the active list into a new array, so later list changes do not alter the returned
     * array. The feature objects themselves are shared.
     */
    public IFeature[] getFeatures() {
        IFeature[] fs = null;
        Vector v;
        if (filteredFeatures == null) {
            fs = new IFeature[features.size()];
            v = features;
        } else {
            fs = new IFeature[filteredFeatures.size()];
            v = filteredFeatures;
        }
        v.copyInto(fs);
        return fs;
    }

    @Override
    public boolean isText() {
        return textMode;
    }

    public byte getNameIndex() {
        return nameIndex;
    }

    public String getName() {
        return name;
    }

    @Override
    public void addFeature(IFeature feature) {
        features.addElement(feature);
    }

    @Override
    public void clearFeatures() {
        features.removeAllElements();
        // Dropping the filter here keeps the count and getFeature pointing at the emptied full
        // list.
        filteredFeatures = null;
    }

    @Override
    public void setFeatures(Vector features) {
        // Keeps the caller's Vector itself. Any existing filter is left in place.
        this.features = features;
    }

    @Override
    public void removeFeature(IFeature f) {
        features.removeElement(f);
    }

    @Override
    public void clearFilter() {
        filteredFeatures = null;
    }

    @Override
    public void addFeatures(Vector vector) {
    }

    public void filterFeature(IEnvelope extent) {
        // Each call rebuilds the filter from the full list, so successive filters replace each
        // other instead of stacking.
        if (filteredFeatures != null) filteredFeatures = null;
        filteredFeatures = new Vector();

        int count = features.size();
        for (int i = 0; i < count; i++) {
            IFeature f = (IFeature) features.elementAt(i);
            // Null entries are skipped and never appear in the filtered list.
            if (f == null) {
                continue;
            }
            IEnvelope envelope = f.getShape().getEnvelope();

            boolean contains = false;
            if (envelope != null) {
                // The comparisons are strict, so a shape whose envelope only touches the extent is
                // excluded, for example when its xMax equals the extent's xMin.
                if (envelope.getXMax() > extent.getXMin() && envelope.getXMin() < extent.getXMax()
                                && envelope.getYMax() > extent.getYMin()
                                && envelope.getYMin() < extent.getYMax()) {
                    contains = true;
                }
            } else {
                // shapes without an envelope are points
                IPoint p = (IPoint) f.getShape();
                // A point lying exactly on the extent's boundary is also excluded.
                if (p.getX() > extent.getXMin() && p.getX() < extent.getXMax()
                        && p.getY() > extent.getYMin() && p.getY() < extent.getYMax()) {
                    contains = true;
                }
            }

            if (contains) {
                filteredFeatures.addElement(f);
            }
        }
    }
}
