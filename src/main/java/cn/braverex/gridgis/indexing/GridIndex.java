package cn.braverex.gridgis.indexing;

import java.util.Vector;

/**
 * A grid index read whole into memory: a square of size x size cells over the extent, cells[row][col]
 * with row 0 at the bottom (ymin) and column 0 at the left (xmin). Cells without features are
 * null.
 */
public class GridIndex implements IGridIndex {
    private GridNode[][] cells;
    private int size;
    private double minX, minY;
    private double cellWidth, cellHeight;
    private byte[] layerIds;
    private byte[] layerIndexMap; // the key is layer id, the value is index

    /**
     * Cell bounds of the window from the previous recCoverGrids call; minRow > maxRow before the
     * first call.
     */
    private int minRow = 1, maxRow = 0, minCol = 1, maxCol = 0;

    /**
     * @param cells    the cells; the array may be filled after this constructor
     * @param layerIds layer ids to index, the last one the largest
     */
    public GridIndex(GridNode[][] cells, float minX, float minY, float maxX, float maxY, byte[] layerIds) {
        this.cells = cells;
        this.size = cells.length;
        this.minX = minX;
        this.minY = minY;
        this.cellWidth = size == 0 ? 0 : (maxX - minX) / size;
        this.cellHeight = size == 0 ? 0 : (maxY - minY) / size;
        this.layerIds = layerIds;
        int maxId = layerIds.length == 0 ? 0 : layerIds[layerIds.length - 1] + 1;
        layerIndexMap = new byte[maxId];
        for (int i = 0; i < maxId; i++)
            layerIndexMap[i] = -1;
        for (byte i = 0; i < layerIds.length; i++)
            layerIndexMap[layerIds[i]] = i;
    }

    public void clear() {
        for (int r = 0; r < size; r++)
            for (int c = 0; c < size; c++)
                if (cells[r][c] != null)
                    cells[r][c].clearFeatures();
    }

    public byte[] getLayerIds() {
        return layerIds;
    }

    public byte getLayerIndex(int layerId) {
        if (layerId < 0 || layerId >= layerIndexMap.length)
            return -1;
        return layerIndexMap[layerId];
    }

    public IGridNode[] getNodes() {
        Vector v = new Vector();
        for (int r = 0; r < size; r++)
            for (int c = 0; c < size; c++)
                if (cells[r][c] != null)
                    v.addElement(cells[r][c]);
        return toArray(v);
    }

    /**
     * The nodes outside the window of the last recCoverGrids call. With hasSymbol true, nodes
     * whose features are not loaded are left out.
     */
    public IGridNode[] getOtherNodes(boolean hasSymbol) {
        Vector v = new Vector();
        for (int r = 0; r < size; r++)
            for (int c = 0; c < size; c++) {
                GridNode node = cells[r][c];
                if (node == null || (r >= minRow && r <= maxRow && c >= minCol && c <= maxCol))
                    continue;
                if (hasSymbol && node.getAll() == null)
                    continue;
                v.addElement(node);
            }
        return toArray(v);
    }

    /**
     * The nodes of the ring of cells that lies ring cells outside the window of the last
     * recCoverGrids call (ring 1 borders the window). Null when the whole ring lies outside the
     * grid, which ends the search outwards. The grid is always square here, so
     * isColumnNumberSquare changes nothing.
     */
    public IGridNode[] getOutGridsByLayerId(short ring, boolean isColumnNumberSquare) {
        if (minRow > maxRow || ring <= 0)
            return null;
        int r0 = minRow - ring, r1 = maxRow + ring, c0 = minCol - ring, c1 = maxCol + ring;
        if (r0 < 0 && r1 >= size && c0 < 0 && c1 >= size)
            return null;
        Vector v = new Vector();
        for (int r = Math.max(r0, 0); r <= Math.min(r1, size - 1); r++) {
            for (int c = Math.max(c0, 0); c <= Math.min(c1, size - 1); c++) {
                if (r != r0 && r != r1 && c != c0 && c != c1)
                    continue;
                if (cells[r][c] != null)
                    v.addElement(cells[r][c]);
            }
        }
        return toArray(v);
    }

    public IGridNode pointInGrid(double x, double y) {
        int c = (int) Math.floor((x - minX) / cellWidth);
        int r = (int) Math.floor((y - minY) / cellHeight);
        if (r < 0 || r >= size || c < 0 || c >= size)
            return null;
        return cells[r][c];
    }

    /**
     * Marks the cells on the border of the window as edge cells, whose features may lie partly
     * outside it.
     */
    public IGridNode[] recCoverGrids(double xmin, double ymin, double xmax, double ymax) {
        int c0 = Math.max((int) Math.floor((xmin - minX) / cellWidth), 0);
        int r0 = Math.max((int) Math.floor((ymin - minY) / cellHeight), 0);
        int c1 = Math.min((int) Math.floor((xmax - minX) / cellWidth), size - 1);
        int r1 = Math.min((int) Math.floor((ymax - minY) / cellHeight), size - 1);
        minRow = r0;
        maxRow = r1;
        minCol = c0;
        maxCol = c1;
        Vector v = new Vector();
        for (int r = r0; r <= r1; r++)
            for (int c = c0; c <= c1; c++) {
                GridNode node = cells[r][c];
                if (node == null)
                    continue;
                node.edge = r == r0 || r == r1 || c == c0 || c == c1;
                v.addElement(node);
            }
        return toArray(v);
    }

    private static IGridNode[] toArray(Vector v) {
        IGridNode[] nodes = new IGridNode[v.size()];
        v.copyInto(nodes);
        return nodes;
    }
}
