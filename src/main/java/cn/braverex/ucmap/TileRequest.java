/*
 * Holds one download job: the tile, the listener to notify, the URL mode (1 also fetches url2),
 * and the grid id and index passed back.
 */
package cn.braverex.ucmap;

final class TileRequest {
	public Tile tile;
	public TileLoadListener listener;
	public int urlMode;
	public int gridId;
	public int index;
	
	public TileRequest() {
		tile = null;
		listener = null;
		urlMode = 0;
		gridId = 0;
		index = 0;
	}
	
	public TileRequest(Tile t, TileLoadListener lis, int urlMode, int gridId, int index) {
		this.tile = t;
		this.listener = lis;
		this.urlMode = urlMode;
		this.gridId = gridId;
		this.index = index;
	}
}
