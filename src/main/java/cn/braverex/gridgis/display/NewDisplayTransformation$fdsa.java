package cn.braverex.gridgis.display;

import java.io.FileInputStream;

public class NewDisplayTransformation$fdsa {

	private FileInputStream stream;

	/**
	 * All arguments are ignored, and stream always starts as null.
	 */
	NewDisplayTransformation$fdsa(NewDisplayTransformation newDisplayTransformation,
			String filePath, int bufferInterval) {
		this.stream = null;
	}

	/**
	 * Any exception is printed, not thrown. stream is cleared only after close returns normally.
	 */
	void close2() {
		try {
			if (this.stream != null) {
				this.stream.close();
			}
			this.stream = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
