/*
 * Callback receiving a fully downloaded body with its page index.
 */
package cn.braverex.ucmap;

interface PageFinishedListener {
	public void getPageFinished(byte[] data, int pageIndex);
}
