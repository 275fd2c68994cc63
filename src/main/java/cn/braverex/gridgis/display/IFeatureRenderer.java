package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;

/**
 * Draws the features of a feature class, choosing a symbol for each.
 */
public interface IFeatureRenderer {
	void draw(IFeatureClass featureClass, IDisplay display);

	ISymbol getSymbolByFeature(IFeature feature);

	String getDescription();

	void setDescription(String description);

	String getLabel();

	void setLabel(String label);
}
