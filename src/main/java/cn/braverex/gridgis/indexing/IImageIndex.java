/*
 * Declares one drawing operation for an image index, given a display, a window envelope and a
 * string layer id.
 */
package cn.braverex.gridgis.indexing;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.geometry.IEnvelope;

/**
 * An image index.
 */
public interface IImageIndex {
    public void draw(IDisplay display, IEnvelope window, String layerId);
}
