package cn.braverex.gridgis.display;

public class NewDisplayTransformation$eee {
	private int threshold;
	private int checks;

	/**
	 * Both arguments are ignored, and threshold is always 10.
	 */
	NewDisplayTransformation$eee(NewDisplayTransformation dt, int limit) {
		this.threshold = 10;
		this.checks = 0;
	}

	/**
	 * Always returns true.
	 */
	boolean isValid() {
		return true;
	}
}
