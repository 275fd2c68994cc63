package cn.braverex.gridgis.display;

/**
 * A renderer with one symbol for every feature.
 */
public interface ISimpleRenderer extends IFeatureRenderer {
	ISymbol getSymbol();

	void setSymbol(ISymbol symbol);
}
