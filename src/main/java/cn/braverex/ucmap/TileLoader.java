/*
 * Dispatcher thread that hands queued tile requests to a fixed pool of TileDownloader workers.
 * startLoading must run first: it creates the shared semaphore and the workers, then starts this
 * thread. requestTile appends under the lock and releases a permit. run waits for a permit, picks
 * a PAUSED worker and submits the oldest request to it. cancelAll cancels RUNNING workers and
 * drops every queued request.
 */
package cn.braverex.ucmap;

import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class TileLoader extends Thread {

	private TileLoadListener listener;

	private Lock lock = new ReentrantLock();
	private Vector pendingRequests = new Vector();
	private Vector workers = new Vector();
	private Semaphore semaphore;
	private boolean running = false;

	/**
	 * Returns how many workers were RUNNING and were told to cancel; draw uses a non-zero result
	 * to decide whether to wait.
	 */
	public int cancelAll() {
		lock.lock();
		int canceledCount = 0;
		int size = workers.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (((Thread_Param) workers.get(i))._thread.getLoaderState() == LoaderState.RUNNING) {
					((Thread_Param) workers.get(i))._thread.cancel();
					canceledCount++;
				}
			}
		}
		pendingRequests.clear();
		lock.unlock();
		return canceledCount;
	}

	public int startLoading(int maxWorkers, TileLoadListener listener) {
		// Starts at zero permits. Each requestTile adds one, and so does each worker that finishes,
		// so run wakes once per request and again whenever a worker is free.
		semaphore = new Semaphore(0);
		this.listener = listener;

		for (int i = 0; i < maxWorkers; i++) {
			TileDownloader t = new TileDownloader(semaphore);
			t.start();
			workers.addElement(new Thread_Param(t));
		}

		try {
			Thread.sleep(200);
		} catch (Exception ex) {
		}
		super.start();
		return 0;
	}

	public int requestTile(Tile tile, int urlMode, int dstLeft, int dstTop) {
		lock.lock();
		pendingRequests.addElement(new TileRequest(tile, listener, urlMode,
				dstLeft, dstTop));
		semaphore.release();
		lock.unlock();
		return 0;
	}

	@Override
	public void run() {
		int result;
		// One holder and one request object are reused on every pass, so each submission refills
		// the same TileRequest.
		Thread_Param tp = new Thread_Param();
		TileRequest ti = new TileRequest();

		while (true) {
			try {
				// If interrupted, the stack trace is printed and the loop carries on without
				// holding a permit.
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			result = -1;

			// A request is only taken when a PAUSED worker exists; otherwise it stays queued until a
			// worker finishes and releases a permit.
			lock.lock();
			int size = workers.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (((Thread_Param) workers.get(i))._thread.getLoaderState() == LoaderState.PAUSED) {
						tp._thread = ((Thread_Param) workers.get(i))._thread;
						result = 0;
						break;
					}
				}
			}

			if (result != -1) {
				// Requests are served oldest first, from index 0.
				if (pendingRequests.size() > 0) {
					result = 0;
					ti.listener = ((TileRequest) pendingRequests.get(0)).listener;
					ti.urlMode = ((TileRequest) pendingRequests.get(0)).urlMode;
					ti.tile = ((TileRequest) pendingRequests.get(0)).tile;
					ti.gridId = ((TileRequest) pendingRequests.get(0)).gridId;
					ti.index = ((TileRequest) pendingRequests.get(0)).index;
					pendingRequests.remove(0);
				} else {
					result = -1;
				}
			}
			lock.unlock();
			// submit is called outside the lock, so requestTile and cancelAll are not held up by a
			// worker.
			if (result == 0) {
				tp._thread.submit(ti);
			}
		}
	}

	public class Thread_Param {
		public TileDownloader _thread;

		Thread_Param() {
			_thread = null;
		}

		Thread_Param(TileDownloader t) {
			_thread = t;
		}
	}
}
