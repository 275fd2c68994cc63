/*
 * Callback that receives the OpenSourceMapLayer.Path found by a path search.
 */
package cn.braverex.ucmap;

public interface IPathSearchListener
{
	public void pathSearchFinished(OpenSourceMapLayer.Path result);
}
