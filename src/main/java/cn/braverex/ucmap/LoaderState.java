/*
 * The two states a TileDownloader reports: handling a request, or idle.
 */
package cn.braverex.ucmap;

enum LoaderState {
	RUNNING,
	PAUSED,
}
