package cn.braverex.gridgis.util;

public class StringOperator
{
	/**
	 * Empty pieces are kept: "a,,b" gives "a", "", "b". arPos is sized to fit every separator.
	 */
	public static String[] splitString(String inString, char ch) {
		int[] arPos = new int[inString.length() + 2];
		arPos[0] = -1;
		int len = 1;

		for (int i = 0; i < inString.length(); i++) {
			if (inString.charAt(i) == ch) {
				arPos[len] = i;
				len++;
			}
		}
		arPos[len] = inString.length();

		String[] out = new String[len];

		for (int i = 0, start; i < len; i++) {
			start = arPos[i] + 1;
			out[i] = inString.substring(start, arPos[i + 1]);
		}
		return out;
	}
}
