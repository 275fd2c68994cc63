/*
 * Background thread that frees cached features. While pending is false it waits on its own
 * monitor. When pending is true it walks the grids, clears each loaded node and subtracts that
 * node's length from the shared cache byte count. It stops once the count drops under 1000000,
 * then resets pending.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.indexing.IGridNode;

final class ClearupThread extends Thread {	
	private boolean pending;
	private DataProvider provider;
	
	ClearupThread(DataProvider provider) {
		super("DataProvider.clearupThread thread");
		this.setPriority(MAX_PRIORITY);	
		this.provider = provider;
	}
	
	public void run() {
		while (true) {
			if (!pending) synchronized(this) {
				try {
					wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					System.out.println("clearupThread is running");
					
					IGridNode[] nodes;
					boolean bclearup = false;
					byte k = 0;
					for (; k < provider.grids.length; k++) {
						// A grid whose scale range contains 0 contributes getOtherNodes(true)
						// instead of getNodes(), and a null result skips that grid.
						if (0.0F >= provider.minScales[k] && 0.0F <= provider.maxScales[k])
							nodes = provider.grids[k].getOtherNodes(true);
						else 
							nodes = provider.grids[k].getNodes();
													
						if (nodes != null) {
							for (short i = 0; i < nodes.length; i++) {
								if (!nodes[i].getIsLoaded())
									continue;
								
								nodes[i].clearFeatures();
								DataProvider.subtractCacheBytes(nodes[i].getLength());
								// Re-reads the shared total so the threshold test sees the value
								// after the subtraction.
								DataProvider.cacheBytes = DataProvider.getCacheBytes();
								// stop once the cache has shrunk below the threshold
								if (DataProvider.cacheBytes < 1000000) {
									bclearup = true;
									break;
								}
							}
						}
						
						if (bclearup)
							break;
					}
					
					System.gc();
					this.pending = false;
				} catch (java.lang.OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
