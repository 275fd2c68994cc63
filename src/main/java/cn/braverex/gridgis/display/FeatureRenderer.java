package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;

/**
 * Base renderer: draws each feature of the class with the symbol getSymbolByFeature picks.
 * Features without a symbol are skipped.
 */
public abstract class FeatureRenderer implements IFeatureRenderer {

	public void draw(IFeatureClass featureClass, IDisplay display) {
		if (featureClass == null)
			return;
		int count = featureClass.getFeatureCount();
		for (int i = 0; i < count; i++) {
			IFeature feature = featureClass.getFeature(i);
			if (feature == null)
				continue;
			ISymbol symbol = getSymbolByFeature(feature);
			if (symbol != null)
				symbol.draw(display, feature.getShape());
		}
	}
}
