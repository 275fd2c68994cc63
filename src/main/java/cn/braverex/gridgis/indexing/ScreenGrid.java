package cn.braverex.gridgis.indexing;

import cn.braverex.gridgis.geometry.IPoint;

import java.util.Vector;

/**
 * This class is used to divide the screen space into cells of a grid.
 */
public final class ScreenGrid {
    /**
     * This vector is reused by every plIndex call, which clears it first.
     */
    private Vector pathGrids;
    /**
     * This is the shared result of ptIndex and the last element of plIndex, so each call to either
     * overwrites what the other returned.
     */
    private GridID currentGrid;
    private GridID nextGrid;
    private int gridRow;
    private int gridColumn;
    /**
     * Indexed as [row][column]. emptyGrid is never set and serves as the all-false template for
     * clearGrid.
     */
    private boolean[][] grid;
    private boolean[][] emptyGrid;

    private static int sign(int value) {
        if (value < 0)
            return -1;
        if (value == 0)
            return 0;
        return 1;
    }

    /**
     * Creates a ScreenGrid.
     *
     * @param column number of columns
     * @param row    number of rows
     */
    public ScreenGrid(int column, int row) {
        pathGrids = new Vector();
        currentGrid = new GridID();
        nextGrid = new GridID();
        gridRow = row;
        gridColumn = column;
        grid = new boolean[gridRow][gridColumn];
        emptyGrid = new boolean[gridRow][gridColumn];
    }

    /**
     * Makes the grid empty.
     */
    public final void clearGrid() {
        // The all-false rows are copied in place rather than allocating new arrays.
        for (int i = 0; i < gridRow; i++)
            System.arraycopy(emptyGrid[i], 0, grid[i], 0, gridColumn);
    }

    /**
     * Returns true if the rectangle is out of the grid or any of its cells is set.
     *
     * @param startCol start column
     * @param startRow start row
     * @param endCol   end column
     * @param endRow   end row
     * @return is occupied
     */
    public final boolean getGrid(int startCol, int startRow, int endCol, int endRow) {
        // End bounds are exclusive, and any part of the range outside the grid counts as occupied.
        // Example: (0, 0, 2, 1) checks grid[0][0] and grid[0][1].
        if (startRow > gridRow || startCol > gridColumn || endCol < 0 || endRow < 0
                || startRow < 0 || startCol < 0 || endRow > gridRow)
            return true;
        if (endCol > gridColumn)
            return true;

        for (int i = startRow; i < endRow; i++)
            for (int j = startCol; j < endCol; j++)
                if (grid[i][j])
                    return true;

        return false;
    }

    /**
     * @return columns of available grid
     */
    public final int getGridColumn() {
        return gridColumn;
    }

    /**
     * @return rows of available grid
     */
    public final int getGridRow() {
        return gridRow;
    }

    /**
     * This method is used to compute the grids covered by polyline approximate.
     *
     * @param screenPointList points of the polyline in screen coordinates
     * @return count of grids covered by the polyline
     */
    public final int getPlIndexNodeCount(Vector screenPointList) {
        int iPointCount = screenPointList.size();
        // The count starts at 1 for the first cell, and each segment adds the larger of its two
        // cell differences, which matches how many cells plIndex adds. Example: (0,0) to (3,1)
        // gives 1 + 3 = 4. An empty list throws at elementAt(0).
        int nodeCount = 1;

        // Coordinates are truncated straight to cell numbers, so points must already be in cell
        // units. gridx takes Y and gridy takes X.
        currentGrid.gridx = (int) ((IPoint) screenPointList.elementAt(0)).getY();
        currentGrid.gridy = (int) ((IPoint) screenPointList.elementAt(0)).getX();

        for (int k = 1; k < iPointCount; k++) {
            nextGrid.gridx = (int) ((IPoint) screenPointList.elementAt(k)).getY();
            nextGrid.gridy = (int) ((IPoint) screenPointList.elementAt(k)).getX();

            if ((currentGrid.gridx != nextGrid.gridx) || (currentGrid.gridy != nextGrid.gridy)) {
                int s1 = Math.abs(nextGrid.gridy - currentGrid.gridy);
                int s2 = Math.abs(nextGrid.gridx - currentGrid.gridx);

                if (s2 > s1)
                    nodeCount += s2;
                else
                    nodeCount += s1;

                currentGrid.gridx = nextGrid.gridx;
                currentGrid.gridy = nextGrid.gridy;
            }
        }
        return nodeCount;
    }

    /**
     * This method is used to compute the grids covered by polyline approximate.
     *
     * @param screenPointList points of the polyline in screen coordinates
     * @return A vector of grid ids of the grids covered by the polyline.
     */
    public final Vector plIndex(Vector screenPointList) {
        int iPointCount = screenPointList.size();
        pathGrids.clear();

        currentGrid.gridx = (int) ((IPoint) screenPointList.elementAt(0)).getY();
        currentGrid.gridy = (int) ((IPoint) screenPointList.elementAt(0)).getX();

        for (int k = 1; k < iPointCount; k++) {
            nextGrid.gridx = (int) ((IPoint) screenPointList.elementAt(k)).getY();
            nextGrid.gridy = (int) ((IPoint) screenPointList.elementAt(k)).getX();

            if ((currentGrid.gridx != nextGrid.gridx) || (currentGrid.gridy != nextGrid.gridy)) {
                // gridRow0 follows gridy and gridColumn0 follows gridx.
                int gridRow0 = currentGrid.gridy;
                int gridColumn0 = currentGrid.gridx;
                boolean swapped = false;
                int dy = Math.abs(nextGrid.gridy - currentGrid.gridy);
                int dx = Math.abs(nextGrid.gridx - currentGrid.gridx);
                int n;
                int px;
                int py;

                // px is the error term and py its step. swapped means the gridy axis is the major
                // one.
                if (dx > dy) {
                    n = dx;
                    px = 2 * dy - dx;
                    py = 2 * dy;
                } else {
                    swapped = true;
                    n = dy;
                    px = 2 * dx - dy;
                    py = 2 * dx;
                }

                int gridRowIncrement = sign(nextGrid.gridy - currentGrid.gridy);
                int gridColumnIncrement = sign(nextGrid.gridx - currentGrid.gridx);
                GridID grid = null;

                // Bresenham walk along the major axis
                for (int i = 0; i < n; i++) {
                    // Each segment adds n cells: its start cell but not its end, which is added as
                    // the start of the next segment or after the loop. Example: gridx 0 to 3 and
                    // gridy 0 to 1 give n = 3, px = -1, py = 2, and cells (0,0), (1,0), (2,1) as
                    // (gridColumn0, gridRow0).
                    grid = new GridID(gridColumn0, gridRow0);
                    pathGrids.addElement(grid);

                    // px is at most 2n here, so this runs at most once and the minor axis moves at
                    // most one cell per step.
                    while (px > 0) {
                        if (!swapped)
                            gridRow0 += gridRowIncrement;
                        else
                            gridColumn0 += gridColumnIncrement;

                        px -= 2 * n;
                    }

                    if (!swapped)
                        gridColumn0 += gridColumnIncrement;
                    else
                        gridRow0 += gridRowIncrement;

                    px += py;
                }

                currentGrid.gridx = nextGrid.gridx;
                currentGrid.gridy = nextGrid.gridy;
            }
        }

        // This adds the shared currentGrid object itself, so later ptIndex or getPlIndexNodeCount
        // calls change this last element.
        pathGrids.addElement(currentGrid);
        return pathGrids;
    }

    /**
     * This method is used to compute the grid covered by point.
     *
     * @param screenPt a point in screen coordinates
     * @return the grid covered by point
     */
    public final GridID ptIndex(IPoint screenPt) {
        // The result is the shared currentGrid, overwritten by the next ptIndex, plIndex or
        // getPlIndexNodeCount call.
        currentGrid.gridx = (int) screenPt.getY();
        currentGrid.gridy = (int) screenPt.getX();
        return currentGrid;
    }

    /**
     * Sets true or false to a rectangle grids.
     *
     * @param value    is occupied
     * @param startCol start column
     * @param startRow start row
     * @param endCol   end column
     * @param endRow   end row
     */
    public final void setGrid(boolean value, int startCol, int startRow, int endCol, int endRow) {
        // Unlike getGrid, a range partly outside the grid is clipped to it. End bounds are
        // exclusive.
        if (startRow > gridRow || startCol > gridColumn || endCol < 0 || endRow < 0)
            return;
        if (startRow < 0)
            startRow = 0;
        if (startCol < 0)
            startCol = 0;
        if (endRow > gridRow)
            endRow = gridRow;
        if (endCol > gridColumn)
            endCol = gridColumn;

        for (int i = startRow; i < endRow; i++)
            for (int j = startCol; j < endCol; j++)
                grid[i][j] = value;
    }
}
