/*
 * Clears the tool owner's current tool, then polls the view's refresh thread up to 8 times at 200
 * ms intervals. Once it is idle, the thread sets clearBack to false and refreshes the current
 * extent at level refreshDelay + 1. The tool is restored whether or not a refresh was issued.
 */
package cn.braverex.gridgis.controls;

import cn.braverex.gridgis.geometry.IEnvelope;

final class RefreshWaitThread extends Thread {
	private MapControl toolControl;

	private MapControl mapControl;

	RefreshWaitThread(MapControl toolOwner, MapControl view) {
		super();
		toolControl = toolOwner;
		mapControl = view;
	}

	public void run() {
		IMapTool tool;

		tool = toolControl.currentTool;
		toolControl.currentTool = null;
		IEnvelope env = null;

		int i = 0;
		int nsleep = 200;
		// wait for a running refresh to finish, at most 8 tries
		for (i = 0; i < 8; ++i) {

			if (!mapControl.refreshManager.isThreadRunning()) {

				env = mapControl.getExtent();

				mapControl.clearBack = false;
				mapControl.refreshManager.refreshWithLevel(env, mapControl.refreshDelay + 1);
				break;
			} else
				try {
					sleep(nsleep);
				} catch (Exception e) {
				}
		}

		toolControl.currentTool = tool;
	}
}
