/*
 * Pairs a row index and a column index, each stored as a byte.
 */
package cn.braverex.topology;

final class GridCell
{
    public byte row;
    public byte col;
    public GridCell(byte row, byte col)
    {
        this.row = row;
        this.col = col;
    }
}
