package cn.braverex.gridgis.indexing;

/**
 * Grid indexing.
 */
public interface IGridIndex {
    /**
     * Clears grid index.
     */
    public void clear();

    /**
     * @return Layer Ids
     */
    public byte[] getLayerIds();

    /**
     * Gets the layer index by layer id.
     *
     * @param layerId layer id
     */
    public byte getLayerIndex(int layerId);

    /**
     * Gets all nodes in the index.
     *
     * @return all nodes in the index
     */
    public IGridNode[] getNodes();

    /**
     * Gets the node which is not in the covered grids of geometry.
     *
     * @param hasSymbol If the node does not have feature, ignores the node if hasSymbol is true.
     * @return other nodes.
     */
    public IGridNode[] getOtherNodes(boolean hasSymbol);

    /**
     * Gets the outline grids by the layer id.
     *
     * @return outline grids
     */
    public IGridNode[] getOutGridsByLayerId(short layerId, boolean isColumnNumberSquare);

    /**
     * Gets the grid cover the point.
     *
     * @param x x value
     * @param y y value
     * @return point grid
     */
    public IGridNode pointInGrid(double x, double y);

    /**
     * Gets the grids intersected (including edge adjoined) with the window.
     *
     * @param xmin min x value
     * @param ymin min y value
     * @param xmax max x value
     * @param ymax max y value
     * @return grids cover the window.
     */
    public IGridNode[] recCoverGrids(double xmin, double ymin, double xmax, double ymax);
}
