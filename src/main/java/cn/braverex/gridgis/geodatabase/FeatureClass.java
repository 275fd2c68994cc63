/*
 * Feature class backed by a Vector with a separately tracked featureCount. addFeatures,
 * setFeatures, clearFeatures and remove keep the two in step. Changes made directly to the Vector
 * from getFeatureArray do not update the count.
 */
package cn.braverex.gridgis.geodatabase;

import java.io.Serializable;
import java.util.Vector;

public final class FeatureClass implements IFeatureClass, Serializable {
    private Vector features;
    private String[] fields;
    private int shapeType;

    private int featureCount;

    public FeatureClass(String[] fields, int shapeType) {
        this.fields = fields;
        this.shapeType = shapeType;
    }

    public final String getShapeFieldName() {
        return "Shape";
    }

    public final int getFeatureCount() {
        // Returns the tracked count, not the Vector's size. It is 0 until features are added.
        return this.featureCount;
    }

    public final String[] getFields() {
        return this.fields;
    }

    public final int getShapeType() {
        return this.shapeType;
    }

    public final byte findField(String name) {
        if (name == null) {
            return (byte) -1;
        } else {
            for (int i = 0; i < this.fields.length; ++i) {
                if (this.fields[i].equals(name)) {
                    return (byte) i;
                }
            }

            return (byte) -1;
        }
    }

    public final IFeature createFeature(int shapeType) {
        return null;
    }

    public final IFeature getFeature(int index) {
        // Throws while no features have been added, because features stays null until addFeatures
        // or setFeatures.
        return (IFeature) this.features.elementAt(index);
    }

    public final IFeature createFeature() {
        return null;
    }

    public final IFeature[] getFeatures() {
        if (this.features != null) {
            // The array is sized from featureCount, which must equal the Vector's size for
            // copyInto to fill it without throwing.
            IFeature[] fs = new IFeature[this.featureCount];
            this.features.copyInto(fs);

            return fs;
        } else {
            return null;
        }
    }

    public final Vector getFeatureArray() {
        return this.features;
    }

    public final void addFeatures(Vector newFeatures) {
        int count = newFeatures.size();
        if (count == 0) {
            return;
        }
        if (this.features == null) {
            // The first non-empty batch becomes the backing Vector itself, so later additions also
            // grow the caller's Vector.
            this.features = newFeatures;
            this.featureCount = count;
            return;
        }
        this.features.addAll(newFeatures);

        this.featureCount += count;
    }

    public final void setFeatures(Vector newFeatures) {
        this.features = null;
        this.featureCount = newFeatures.size();
        this.features = newFeatures;
    }

    public final void clearFeatures() {
        this.featureCount = 0;
        if (this.features != null) {
            // Empties the existing Vector in place, so a Vector that was passed to addFeatures or
            // setFeatures is cleared too.
            this.features.clear();
        }
    }

    public final boolean remove(IFeature feature) {
        if (features == null) {
            return false;
        }
        int count = features.size();
        for (int i = 0; i < count; i++) {
            IFeature f = (IFeature) features.get(i);
            // Matches by object id and removes only the first feature with that id.
            if (f.getOid() == feature.getOid()) {
                features.remove(i);
                featureCount--;
                return true;
            }
        }
        return false;
    }
}
