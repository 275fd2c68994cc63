package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

/**
 * A symbol draws a geometry by handing itself to the matching IDisplay method.
 */
public interface ISymbol {
	void draw(IDisplay display, IGeometry geom);

	void queryBoundary(IDisplay display, IGeometry geom, IEnvelope boundary);
}
