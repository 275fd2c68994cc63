package cn.braverex.gridgis.indexing;

/**
 * A node of GridIndexing.
 */
public interface IGridNode {
    /**
     * In GridNode the slot exists only after rebuild, and stored features are lost on
     * clearFeatures.
     */
    public void addFeature(Object o, int layerIndex, int featureIndex);

    /**
     * Clears the features in this node.
     */
    public void clearFeatures();

    /**
     * Gets all features of the node.<br>
     *
     * @return array of features per layer
     */
    public Object[][] getAll();

    /**
     * @return father
     */
    public IGridIndex getFather();

    /**
     * @return count of features
     */
    public int getFeatureCount();

    /**
     * Gets count of features of a layer.
     *
     * @param layerIndex layer index
     * @return count of features
     */
    public int getFeatureCountByLayerId(int layerIndex);

    /**
     * Gets index by layer id
     *
     * @param layerId layer id
     * @return layer index
     */
    public byte getInnerIndexByLayerId(int layerId);

    /**
     * @return isLoaded
     */
    public boolean getIsLoaded();

    /**
     * @return length
     */
    public int getLength();

    /**
     * @return offset
     */
    public int getOffset();

    /**
     * @return is it a edge grid
     */
    public boolean isEdge();

    /**
     * Rebuild the node.
     */
    public void rebuild();

    /**
     * In GridNode, clearFeatures also sets loaded to false when features were allocated.
     */
    public void setIsLoaded(boolean isLoaded);
}
