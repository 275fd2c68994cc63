package cn.braverex.gridgis.indexing;

/**
 * The column and row of a cell of a grid.
 */
public class GridID {
    public int gridx;
    public int gridy;

    public GridID() {
    }

    public GridID(int gridx, int gridy) {
        this.gridx = gridx;
        this.gridy = gridy;
    }
}
