/*
 * A worker thread that downloads one tile request at a time over HTTP and hands the bytes to the
 * request's listener. submit copies a request into the thread's single TileRequest, sets busy and
 * wakes run(). run downloads the tile URL, and for urlMode 1 the second URL too, calls tileLoaded
 * unless cancelled, then clears busy and releases the shared semaphore. cancel closes the live
 * stream and connection so a blocked read fails.
 */
package cn.braverex.ucmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;

final class TileDownloader extends Thread {
	private TileRequest request;
	private boolean busy;
	private boolean cancelled;
	private int bufferSize;
	private InputStream input;
	private HttpURLConnection connection;
	/** The loader's semaphore, released when a request is done so that a queued one is handed on. */
	private Semaphore finished;
	
	TileDownloader(Semaphore finished) {
		this.finished = finished;
		request = new TileRequest();
		busy = false;
		bufferSize = 1024; // 可根据需要随意调整
		cancelled = false;
	}
	
	/**
	 * Returns the body bytes, or null on a non-200 response or any I/O failure, including one
	 * caused by cancel().
	 */
	private byte[] download(String url, Tile prevTile) {
        try {

			byte[] buf = null;
			int size;
			byte[] tmp;
			int len, readed;

			URL u = new URL(url);
			
			// 打开连接
			HttpURLConnection.setFollowRedirects(true);
			connection = (HttpURLConnection) u.openConnection();
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.addRequestProperty("Accept", "*/*");
			connection.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE)");
			connection.connect();
			
			// 判断返回码
		    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Response code not ok");
			}
			input = connection.getInputStream();
			
			// 获取内容长度
			size = connection.getContentLength();
			// The content length caps how much is read; without one, at most 500 KB are read.
			if (size <= 0) {
				// 500KB
				size = 500 * 1024;
			}
			
			// Only URLs carrying an lm parameter record Last-Modified, and only for the first URL,
			// since run passes null with url2.
			if (prevTile != null && url.lastIndexOf("&lm=") != -1) {
				// 记录HTTP Last-Modified时间
				prevTile.lastModified = connection.getLastModified();
			}
			
			ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize < size ? bufferSize : size);
			tmp = new byte[bufferSize];
			len = size;
			
			// Each read asks for at most bufferSize bytes until size bytes are in or the stream
			// ends: Content-Length 2500 gives reads of 1024, 1024 and 452.
			readed = 0;
				
			// 逐页去读取
			while (len > 0) {
				int read = input.read(tmp, 0, bufferSize < len ? bufferSize : len);
				if (read == -1) break;
				
				out.write(tmp, 0, read);
				readed += read;
				len = size - readed;
			}
			
			// 只保留实际读取的数据
			buf = out.toByteArray();
			
			if (input != null) {
				input.close();
			}
			
			if (connection != null) {
				connection.disconnect();
			}

			return buf;
		} catch (Exception e) {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception ex) {}
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return null;
	}
	
	public LoaderState getLoaderState() {
		if (busy) {
			return LoaderState.RUNNING;
		} else {
			return LoaderState.PAUSED;
		}
	}
	
	public void submit(TileRequest req) {
		// 将已有的请求强制中止
		if (busy) {
			cancel();
		}

		// The one request object is reused, so its fields are overwritten; run() reads them after
		// waking.
		request.listener = req.listener;
		request.urlMode = req.urlMode;
		request.tile = req.tile;
		request.gridId = req.gridId;
		request.index = req.index;
		
		// 激活该线程
		synchronized (this) {
			busy = true;
			super.notify();
		}
	}
	
	public void cancel() {
		cancelled = true;
		
		try {
			if (input != null) {
				input.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Exception e) {}
	}
	
	@Override
	public void run() {
		while (true) {
			try {
				// 等待
				if (!busy) {
					synchronized (this) {
						try {
							// busy is checked again under the lock that submit holds while setting
							// it, so a submit between the outer check and wait() is not missed;
							// continue re-checks after each wake-up.
							if (!busy) {
								super.wait();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					continue;
				}
				
				// 下载
				String url1, url2;
				byte[] img1, img2;
				byte model1, model2;
				if (request.tile != null) {
	 				url1 = request.tile.url;
					model1 = request.tile.posServerID;
					img1 = download(url1, request.tile);

					img2 = null;
					// The second URL is fetched only if the first succeeded and no cancel arrived.
					if (img1 != null && request.urlMode == 1 && !cancelled) {
						// 使用URL2
						url2 = request.tile.url2;
						model2 = request.tile.posServerID2;
						img2 = download(url2, null);
					}
					
					// 通知Tile加载完成
					if (!cancelled) {
						request.listener.tileLoaded(request.tile, 
							img1, (img1 == null ? 0 : img1.length), 
							img2, (img2 == null ? 0 : img2.length), request.gridId, request.index, true);
					}
				}
				// Reached after every request, cancelled or not, so the semaphore is released once
				// per request handled.
				busy = false;
				cancelled = false;
				finished.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
