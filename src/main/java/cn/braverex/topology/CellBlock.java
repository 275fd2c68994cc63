/*
 * Holds a cell's low and high values, its id array with a count, and a data array that starts
 * null.
 */
package cn.braverex.topology;

final class CellBlock
{
	public int low;
    public int high;
    public byte[]  data;
    public int[]   ids;
    public short count;
	
	public CellBlock( int low,int high,int[]ids,short count){
		this.low=low;
		this.high=high;
		this.data=null;
		this.ids=ids;
		this.count=count;
	}

}
