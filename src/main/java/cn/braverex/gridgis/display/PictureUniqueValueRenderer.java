/*
 * Picks a picture marker for each feature and draws it. When setFieldIndex has set a field, that
 * field's value selects a symbol from a string-keyed table, with the default symbol as fallback.
 * The angle comes from the angle field. When a standard zoom is set, draw computes a rate that is
 * pushed onto the chosen symbol. Symbols are shared objects that getSymbolByFeature mutates, so
 * draw uses each one right after choosing it.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.shapefile.IShapefileLayer;

import java.util.Hashtable;

public class PictureUniqueValueRenderer extends FeatureRenderer implements IUniqueValueRenderer {
	private int excludeFlag;
	private int angleFieldIndex;
	private IShapefileLayer shapefileLayer;
	private IPictureMarkerSymbol defaultSymbol;
	private Hashtable symbolTable;
	private float standardZoom;
	private float currentRate;
	private int fieldIndex;

	public PictureUniqueValueRenderer(int exludeFlag, int angleFieldIndex, IPictureMarkerSymbol defaultSymbol,
			IShapefileLayer shapefileLayer) {
		this.excludeFlag = exludeFlag;
		this.angleFieldIndex = angleFieldIndex;
		this.shapefileLayer = shapefileLayer;
		this.defaultSymbol = defaultSymbol;
		symbolTable = new Hashtable();
		standardZoom = 0;
		currentRate = 0;
		fieldIndex = -1;
	}

	public void draw(IFeatureClass featureClass, IDisplay display) {
		if (featureClass == null)
			return;
		if (standardZoom != 0)
			currentRate = standardZoom / display.getDisplayTransformation().getZoom();
		int count = featureClass.getFeatureCount();
		IFeature feature;
		for (int i = 0; i < count; i++) {
			feature = featureClass.getFeature(i);
			ISymbol symbol = getSymbolByFeature(feature);
			if (symbol != null)
				symbol.draw(display, feature.getShape());
		}
	}

	public String getDescription() {
		return null;
	}

	public String getLabel() {
		return null;
	}

	public ISymbol getSymbol(int index) {
		// Integer keys are stored as decimal text, so index 7 and the string "7" address the same
		// entry.
		String value = String.format("%d", index);
		return (ISymbol) symbolTable.get(value);
	}

	public ISymbol getSymbolByFeature(IFeature feature) {
		if (feature == null)
			return (ISymbol) defaultSymbol;
		String[] values = feature.getValues();
		if (values == null) {
			// Attributes are loaded on first need and then read again from the feature.
			shapefileLayer.loadFeatureAttribute(feature);
			values = feature.getValues();
		}
		// Empty or null angle text is written back as "0" into the feature's own values. Text that
		// does not parse leaves the angle at 0.
		if (values[angleFieldIndex] == null || values[angleFieldIndex].equalsIgnoreCase(""))
			values[angleFieldIndex] = "0";
		float angle = 0;
		try {
			angle = Float.parseFloat(values[angleFieldIndex]);
		} catch (NumberFormatException e) {
			;
		}
	
		IPictureMarkerSymbol result = defaultSymbol;
		
		//如果有符号分级字段
		if (fieldIndex != -1) {
			if (values[fieldIndex] == null || values[fieldIndex].equalsIgnoreCase(""))
				values[fieldIndex] = "0";
			
			//先找到对应的符号
			result = (IPictureMarkerSymbol) symbolTable.get(values[fieldIndex]);
			if (result == null)
				result = defaultSymbol;
		}
		
		if (standardZoom != 0)
			result.setRate(currentRate);
		// Checked after the rate is applied. A nonzero flag still sets the rate but returns null
		// for every feature, so draw then draws nothing.
		if (excludeFlag != 0)
			return null;
		result.setAngle(angle);
		return (ISymbol) result;
	}
	
	
	public int getSymbolCount() {
		return symbolTable.size();
	}

	public void setDescription(String description) {
	}

	public void setFieldIndex(int index) {
		fieldIndex = index;
	}

	public void setLabel(String label) {
	}

	public void setStandardZoom(float zoom) {
		standardZoom = zoom;
	}

	public void setSymbol(int index, ISymbol symbol) {
		// Other symbol types, SVGMarkerSymbol included, are ignored without error.
		if (symbol instanceof PictureMarkerSymbol) {
			String key = String.format("%d", index);
			symbolTable.remove(key);
			symbolTable.put(key, (PictureMarkerSymbol) symbol);
		}
	}

	public void setSymbol(String value, ISymbol symbol) {
		if (symbol instanceof PictureMarkerSymbol) {
			symbolTable.remove(value);
			symbolTable.put(value, (PictureMarkerSymbol) symbol);
		}
	}
}
