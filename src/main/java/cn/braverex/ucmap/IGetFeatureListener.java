/*
 * Callback that receives the GetFeatureResult when a feature request completes.
 */
package cn.braverex.ucmap;

public interface IGetFeatureListener
{
	public void getFeatureFinished(GetFeatureResult r);
}
