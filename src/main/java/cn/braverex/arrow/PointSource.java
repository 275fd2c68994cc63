/*
 * Supplies a list of points; abc returns its smoothed curve.
 */
package cn.braverex.arrow;

import java.util.ArrayList;

interface PointSource {
	public ArrayList getPoints();

}
