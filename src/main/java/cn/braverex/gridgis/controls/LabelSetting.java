package cn.braverex.gridgis.controls;

import cn.braverex.gridgis.display.Display;

/**
 * How the labels of one layer are drawn: text size, colour and location. The map file stores the
 * style value and the colour; the rank orders the styled layers that are labelled first.
 */
final class LabelSetting extends RankedItem {
	/** the value stored with the style in the map file */
	int style;
	/** the colour stored with the style in the map file */
	int color;
	/** the layer labelled with this setting; -1 when the setting names none */
	int layerId = -1;
	float labelSize = Display.DEFAULT_FONT_SIZE;
	int labelColor;
	int labelLocation;
	/** a value above 0 leaves the layer unlabelled */
	int hidden;

	LabelSetting(MapControl control, int style, int color) {
		this.style = style;
		this.color = color;
		this.labelColor = color;
	}

	LabelSetting(MapControl control, int layerId, int style, int color, int size, int priority) {
		this(control, style, color);
		this.layerId = layerId;
		this.labelSize = size;
		this.rank = priority;
	}
}
