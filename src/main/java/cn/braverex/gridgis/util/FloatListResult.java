/*
 * Carries the Float values that parseNumberList collects from one string.
 */
package cn.braverex.gridgis.util;

import java.util.ArrayList;

final class FloatListResult
{
	ArrayList values;

	public FloatListResult(ArrayList values, int index)
	{
		this.values = values;
	}
}
