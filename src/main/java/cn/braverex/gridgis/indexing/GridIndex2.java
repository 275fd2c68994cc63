package cn.braverex.gridgis.indexing;

import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.FileReader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An index of feature in a screen map.
 */
public class GridIndex2 implements IGridIndex {
    /**
     * Cell bounds of the window from the previous recCoverGrids call. All four being zero is
     * treated as no earlier window.
     */
    private short minRow;
    private short maxRow;
    private short minCol;
    private short maxCol;

    private String filePath;

    private short columnCount;
    private double originX;
    private double originY;
    private double cellWidth;
    private double cellHeight;

    private byte[] layerIds;
    private byte[] layerIndexMap; // the key is layer id, the value is index
    private Hashtable nodeMap; // Hashtable<Integer cell index, GridNode>

    /**
     * Creates a new empty grid index.
     *
     * @param filePath    path of the index file
     * @param columnCount total columns of the grid
     * @param originX     x value of the origin of the grid
     * @param originY     y value of the origin of the grid
     * @param cellWidth   width of a grid cell
     * @param cellHeight  height of a grid cell
     * @param layerIds    Layer ids to index
     */
    public GridIndex2(String filePath, short columnCount, double originX, double originY, double cellWidth, double cellHeight, byte[] layerIds) {
        this.filePath = filePath;
        this.columnCount = columnCount;
        this.originX = originX;
        this.originY = originY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.layerIds = layerIds;

        // The last id must be the largest and every id non-negative, because the map is sized from
        // the last id and indexed by each id. Example: ids {2, 5} give a map of length 6 with
        // map[2] = 0, map[5] = 1 and -1 elsewhere.
        int maxId = layerIds[layerIds.length - 1];
        maxId += 1;
        layerIndexMap = new byte[maxId];
        for (int b = 0; b < maxId; b++)
            layerIndexMap[b] = -1;
        byte b = 0;
        for (byte i = 0; i < layerIds.length; i++, b++)
            layerIndexMap[layerIds[i]] = b;

        nodeMap = new Hashtable();
    }

    /**
     * Features are released before the nodes are dropped, so nodes still held elsewhere are
     * emptied too.
     */
    public void clear() {
        for (Enumeration e = nodeMap.elements(); e.hasMoreElements(); )
            ((GridNode) e.nextElement()).clearFeatures();
        nodeMap.clear();
    }

    /**
     * @return Layer Ids
     */
    public byte[] getLayerIds() {
        return layerIds;
    }

    /**
     * Gets the layer index by layer id.
     *
     * @param layerId layer id
     */
    public byte getLayerIndex(int layerId) {
        // Ids past the end of the map give -1, the same as ids that are not indexed.
        if (layerId >= layerIndexMap.length)
            return -1;
        return layerIndexMap[layerId];
    }

    /**
     * Gets all nodes in the index.
     *
     * @return all nodes in the index
     */
    public IGridNode[] getNodes() {
        // The order follows the Hashtable enumeration, not the cell index.
        GridNode[] v = new GridNode[nodeMap.size()];
        int i = 0;
        for (Enumeration e = nodeMap.elements(); e.hasMoreElements(); i++)
            v[i] = (GridNode) e.nextElement();
        return v;
    }

    /**
     * Not supported by this index.
     *
     * @return always null
     */
    public IGridNode[] getOtherNodes(boolean hasSymbol) {
        return null;
    }

    /**
     * Not supported by this index.
     *
     * @return always null
     */
    public IGridNode[] getOutGridsByLayerId(short layerId, boolean isColumnNumberSquare) {
        return null;
    }

    /**
     * Not supported by this index.
     *
     * @return always null
     */
    public IGridNode pointInGrid(double x, double y) {
        return null;
    }

    /**
     * Gets the grids intersected (including edge adjoined) with the window. Grids
     * not yet in the index are read from the index file.
     *
     * @param xmin min x value
     * @param ymin min y value
     * @param xmax max x value
     * @param ymax max y value
     * @return grids cover the window.
     */
    public IGridNode[] recCoverGrids(double xmin, double ymin, double xmax, double ymax) {
        // get the GridNodes in map
        short minColumn = (short) (int) ((xmin - originX) / cellWidth);
        // The (int) cast truncates toward zero, so -0.5 cells becomes 0 before clamping. Example:
        // originX 0, cellWidth 10 and x 25 give column 2.
        short minRow = (short) (int) ((ymin - originY) / cellHeight);
        short maxColumn = (short) (int) ((xmax - originX) / cellWidth);
        short maxRow = (short) (int) ((ymax - originY) / cellHeight);
        if (minColumn < 0)
            minColumn = 0;
        if (minRow < 0)
            minRow = 0;
        if (maxColumn >= columnCount)
            maxColumn = (short) (columnCount - 1);
        // Rows are bounded by columnCount as well, so the grid is taken to have as many rows as
        // columns.
        if (maxRow >= columnCount)
            maxRow = (short) (columnCount - 1);
        // These are inclusive spans minus one, so a single-cell window gives 0 and 0.
        int dr = maxRow - minRow;
        int dc = maxColumn - minColumn;

        // Cells of the last window that lie outside the new one drop their features but stay in
        // nodeMap, so their file records are not read again.
        if (this.minRow != 0 || this.maxRow != 0 || this.minCol != 0 || maxCol != 0) {
            for (int i = this.minRow; i <= this.maxRow; i++) {
                for (int j = this.minCol; j <= maxCol; j++) {
                    if ((i < minRow || i > maxRow || j < minColumn || j > maxColumn)) {
                        int index = columnCount * i + j;
                        GridNode node = (GridNode) nodeMap.get(new Integer(index));
                        if (node != null)
                            node.clearFeatures();
                    }
                }
            }
        }

        // These are saved only after the clearing loop, which needs both the old and the new
        // bounds.
        this.minRow = minRow;
        this.maxRow = maxRow;
        this.minCol = minColumn;
        this.maxCol = maxColumn;

        Vector v = new Vector();
        // This is the bounding box of cells missing from nodeMap. It stays inverted when every
        // cell is cached, and that skips the file read.
        short minTargetRow = Short.MAX_VALUE;
        short maxTargetRow = Short.MIN_VALUE;
        short minTargetColumn = Short.MAX_VALUE;
        short maxTargetColumn = Short.MIN_VALUE;
        short currentRow, currentColumn;
        for (short r = 0; r <= dr; r++) {
            for (short c = 0; c <= dc; c++) {
                int currentNodeIndex = columnCount * (minRow + r) + minColumn + c;
                GridNode node = (GridNode) nodeMap.get(new Integer(currentNodeIndex));
                if (node != null) {
                    // Cached nodes with zero data length are left out of the result.
                    if (node.getLength() == 0)
                        continue;
                    // Here edge is set only for the four corner cells of the window.
                    if ((r == 0 || r == dr) && (c == 0 || c == dc))
                        node.edge = true;
                    else
                        node.edge = false;
                    v.addElement(node);
                    continue;
                }
                currentRow = (short) (minRow + r);
                if (currentRow < minTargetRow)
                    minTargetRow = currentRow;
                if (currentRow > maxTargetRow)
                    maxTargetRow = currentRow;
                currentColumn = (short) (minColumn + c);
                if (currentColumn < minTargetColumn)
                    minTargetColumn = currentColumn;
                if (currentColumn > maxTargetColumn)
                    maxTargetColumn = currentColumn;
            }
        }
        if (maxTargetRow >= minTargetRow) {
            // read from file
            int recordLength = 10 + (layerIds.length << 1);
            int startIndex = minTargetRow * columnCount + minTargetColumn;
            int startPos = startIndex * recordLength;
            // The byte range spans whole rows between the first and last missing cell, so cells
            // outside the window's columns are read too. Example: columnCount 100, rows 2 to 3 and
            // columns 5 to 7 give cells 205 to 307, which is 103 records.
            int afterLastIndex = maxTargetRow * columnCount + maxTargetColumn + 1;
            int endPos = afterLastIndex * recordLength;
            int readLength = endPos - startPos;
            byte[] data = FileReader.read(filePath, startPos, readLength);

            // Only complete records in the returned data are parsed.
            int loopCount = data.length / recordLength;
            startPos = 0;
            currentRow = minTargetRow;
            currentColumn = minTargetColumn;
            for (int i = 0; i < loopCount; i++) {
                GridNode node = (GridNode) nodeMap.get(new Integer(startIndex));
                // A cached cell keeps its node, and its record is skipped whole.
                if (node == null) {
                    int offset = Converter.bytesToIntLittleEndian(data, startPos);
                    startPos += 4;
                    short featureCount = Converter.bytesToShortLittleEndian(data, startPos);
                    startPos += 2;
                    // Cells with no features get no node, so they are read from the file again on
                    // later calls. The remaining 4 bytes plus 2 per layer of the record are
                    // skipped.
                    if (featureCount != 0) {
                        int length = Converter.bytesToIntLittleEndian(data, startPos);
                        startPos += 4;
                        short[] layerFeatureCounts = new short[layerIds.length];
                        for (byte b = 0; b < layerIds.length; b++) {
                            short count = Converter.bytesToShortLittleEndian(data, startPos);
                            startPos += 2;
                            layerFeatureCounts[b] = count;
                        }
                        node = new GridNode(offset, featureCount, length, layerFeatureCounts, this);
                        nodeMap.put(new Integer(startIndex++), node);
                        // Cells read only because they lie between target cells in file order are
                        // cached but not returned.
                        if (readLength > 0)
                            if (currentRow >= minTargetRow && currentRow <= maxTargetRow && currentColumn >= minTargetColumn && currentColumn <= maxTargetColumn)
                                v.addElement(node);
                        // Unlike the cached case, edge here marks the corners of the missing-cell
                        // box, not of the window.
                        if ((currentRow == minTargetRow || currentRow == maxTargetRow) && (currentColumn == minTargetColumn || currentColumn == maxTargetColumn))
                            node.edge = true;
                        else
                            node.edge = false;
                    } else {
                        startIndex++;
                        startPos += (layerIds.length << 1) + 4;
                    }
                } else {
                    // already in the index: skip its record
                    startIndex++;
                    startPos += recordLength;
                }

                // Column and row advance in step with startIndex, wrapping at the end of each row.
                if (currentColumn >= columnCount - 1) {
                    currentColumn = 0;
                    currentRow++;
                } else {
                    currentColumn++;
                }
            }
        }
        GridNode[] nodes = new GridNode[v.size()];
        v.copyInto(nodes);
        return nodes;
    }
}
