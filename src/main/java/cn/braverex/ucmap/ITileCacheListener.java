/*
 * Progress callback reporting how many of total tiles are complete.
 */
package cn.braverex.ucmap;

public abstract interface ITileCacheListener
{
	public abstract void notify(int complete, int total);
}
