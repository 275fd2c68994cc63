package cn.braverex.gridgis.indexing;

/**
 * A grid node to index the feature.
 */

public class GridNode implements IGridNode {
    /**
     * All of these stay zero for a node built with no features.
     */
    private int offset, featureCount, length;
    private short[] layerFeatureCounts;

    public Object[][] features;
    /**
     * These are package-private so GridIndex2 can set edge directly.
     */
    boolean edge, loaded;
    private IGridIndex father;

    /**
     * A node with no features keeps no father or layer counts and starts out loaded.
     */
    public GridNode(int offset, int featureCount, int length, short[] layerFeatureCounts, IGridIndex father) {
        if (featureCount > 0) {
            this.offset = offset;
            this.featureCount = featureCount;
            this.length = length;
            this.father = father;
            this.layerFeatureCounts = layerFeatureCounts;
        } else {
            loaded = true;
        }
    }

    /**
     * Adds a new feature in the node.
     *
     * @param o            An object of the feature
     * @param layerIndex   layer index
     * @param featureIndex index of the feature in the layer
     */
    public void addFeature(Object o, int layerIndex, int featureIndex) {
        // rebuild must have run since the last clearFeatures, and featureIndex must be below that
        // layer's count.
        features[layerIndex][featureIndex] = o;
    }

    /**
     * Clears the features in this node.
     */
    public final void clearFeatures() {
        // This returns without touching loaded when nothing is allocated, so a featureless node
        // stays loaded.
        if (features == null)
            return;
        loaded = false;
        features = null;
    }

    /**
     * Gets all features of the node.<br>
     *
     * @return array of features per layer
     */
    public Object[][] getAll() {
        return features;
    }

    /**
     * @return father
     */
    public IGridIndex getFather() {
        return father;
    }

    /**
     * @return count of features
     */
    public final int getFeatureCount() {
        return featureCount;
    }

    /**
     * Gets count of features of a layer.
     *
     * @param layerIndex layer index
     * @return count of features
     */
    public final int getFeatureCountByLayerId(int layerIndex) {
        // Layers with no features have a null row, which counts as 0. rebuild must have run first.
        if (features[layerIndex] == null)
            return 0;
        return features[layerIndex].length;
    }

    /**
     * Gets index by layer id
     *
     * @param layerId layer id
     * @return layer index
     */
    public byte getInnerIndexByLayerId(int layerId) {
        // A node built with no features has no father and reports -1.
        if (father == null)
            return -1;
        return father.getLayerIndex(layerId);
    }

    /**
     * @return isLoaded
     */
    public final boolean getIsLoaded() {
        return loaded;
    }

    /**
     * @return length
     */
    public final int getLength() {
        return length;
    }

    /**
     * @return offset
     */
    public final int getOffset() {
        return offset;
    }

    /**
     * @return is it a edge grid
     */
    public boolean isEdge() {
        return edge;
    }

    /**
     * Rebuild the node.
     */
    public void rebuild() {
        features = null;
        // Any earlier features are discarded. There is one row per layer, sized from the counts
        // read from the index file.
        features = new Object[layerFeatureCounts.length][];
        for (int i = 0; i < layerFeatureCounts.length; i++) {
            if (layerFeatureCounts[i] == 0)
                continue;
            features[i] = new Object[layerFeatureCounts[i]];
        }
    }

    public final void setIsLoaded(boolean isLoaded) {
        this.loaded = isLoaded;
    }
}
