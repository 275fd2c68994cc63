/*
 * Callback that receives the result vector when a local search finishes.
 */
package cn.braverex.ucmap;

import java.util.Vector;

public interface ILocalSearchListener
{
	public void localSearchFinished(Vector result);
}
