/*
 * Downloads one URL on its own thread with an HTTP GET, collects the whole body into a byte array
 * and passes it, with its page index, to the listener. Any error, including a non-200 status, ends
 * in the catch, which closes the stream and connection without calling the listener.
 */
package cn.braverex.ucmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class PageDownloader extends Thread {
	private String url;
	private int pageIndex;

	PageDownloader(OpenSourceMapLayer layer, String url, int pageIndex,
			PageFinishedListener l) {
		this.url = url;
		this.pageIndex = pageIndex;
		this.listener = l;
	}

	/**
	 * Closing the stream from another thread makes a pending read in run fail and land in run's
	 * catch. Failures while closing are ignored.
	 */
	public void cancel() {
		try {
			if (iStr != null)
				iStr.close();
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
		}
	}

	public void run() {
		try {
			URL url0 = new URL(url);
			// This is a static setting, so it applies to every HttpURLConnection in the process.
			HttpURLConnection.setFollowRedirects(true);
			conn = (HttpURLConnection) url0.openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.addRequestProperty("Accept", "*/*");
			conn.addRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE)");
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Response code not ok");
			iStr = conn.getInputStream();
			int len = conn.getContentLength();
			if (len <= 0) {
				len = 256000; // 256K
			}
			int offset = 0;
			int readCount = 0;
			byte readBuf[] = new byte[len];
			while (true) {
				// grow the buffer when it is full so reads never overrun it
				if (offset == readBuf.length) {
					byte[] grown = new byte[readBuf.length * 2];
					System.arraycopy(readBuf, 0, grown, 0, offset);
					readBuf = grown;
				}
				readCount = iStr.read(readBuf, offset,
						Math.min(bufSize, readBuf.length - offset));
				if (readCount == -1)
					break;
				offset += readCount;
			}
			byte buf[];
			// The buffer is trimmed to the bytes read. For example, Content-Length 3000 fills the
			// buffer, the loop doubles it to 6000 before the read that returns -1, and a 3000-byte
			// copy is passed on.
			if (readBuf.length != offset) {
				buf = new byte[offset];
				System.arraycopy(readBuf, 0, buf, 0, offset);
			} else {
				buf = readBuf;
			}
			if (iStr != null)
				iStr.close();
			if (conn != null)
				conn.disconnect();
			if (listener != null) {
				listener.getPageFinished(buf, pageIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cancel();
		}
	}

	private PageFinishedListener listener;
	private HttpURLConnection conn;
	private int bufSize = 1024;
	private InputStream iStr;
}
