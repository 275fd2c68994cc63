package cn.braverex.gridgis.display;

/**
 * A renderer that picks the symbol by the value of one attribute field.
 */
public interface IUniqueValueRenderer extends IFeatureRenderer {
	ISymbol getSymbol(int index);

	int getSymbolCount();

	void setSymbol(String value, ISymbol symbol);

	void setSymbol(int index, ISymbol symbol);

	void setFieldIndex(int index);
}
