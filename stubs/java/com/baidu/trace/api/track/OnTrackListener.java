/*
 * Plain stand-in for the Baidu trace SDK (com.baidu.trace): the tracking server is not rebuilt.
 * The app only names this type.
 */
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
}
