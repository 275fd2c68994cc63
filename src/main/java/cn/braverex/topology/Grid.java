/*
 * Maps planar coordinates onto a square size-by-size array of CellBlock entries. The grid is laid
 * out from an origin with a fixed cell width and height. It also gathers the blocks inside a
 * rectangular range of rows and columns.
 */
package cn.braverex.topology;

import java.util.Vector;

final class Grid
{
    private short size;
    private float originX;
    private float originY;
    private float cellWidth;
    private float cellHeight;
    public CellBlock cells[][];

    public Grid(CellBlock cellblock[][], short size, float ox, float oy, float cw, float ch)
    {
        this.size = size;
        originX = ox;
        originY = oy;
        cellWidth = cw;
        cellHeight = ch;
        cells = cellblock;
    }

    /**
     * Truncates the offset divided by the cell size, then clamps both indices into 0..size-1, so
     * points outside the grid land on the nearest edge cell. For example, with origin 0, width 10
     * and size 10, x=-25 gives column 0 and x=105 gives column 9. The row comes from y and the
     * column from x.
     */
    public GridCell cellAt(float x, float y)
    {
        int i = (int)((x - originX) / cellWidth);
        int j = (int)((y - originY) / cellHeight);
        if(i < 0)
            i = 0;
        if(j < 0)
            j = 0;
        if(i >= size)
            i = size - 1;
        if(j >= size)
            j = size - 1;
        return new GridCell((byte)j, (byte)i);
    }

    /**
     * Clamps the range to the grid and adds blocks row by row, left to right. An inverted range
     * gives an empty vector.
     */
    public Vector collectCells(int startrow,int endrow,int startcol,int endcol){
    	if(startcol<0)
    		startcol=0;
    	if(startrow<0)
    		startrow=0;
    	if(endcol>=size)
    		endcol=size-1;
    	if(endrow>=size)
    		endrow=size-1;
    	Vector<CellBlock> vcell=new Vector<CellBlock>();
    	for(int i=0,m=endrow-startrow;i<=m;i++){
    		for(int j=0,n=endcol-startcol;j<=n;j++){
    			vcell.addElement(cells[startrow+i][startcol+j]);	
    		}
    	}
    	return vcell;
    }
	

}
