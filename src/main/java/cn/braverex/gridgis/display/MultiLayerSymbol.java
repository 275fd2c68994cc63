/*
 * Groups several symbols of one kind into a composite that draws each of them on the same
 * geometry, in list order starting at index 0. The first accepted layer fixes the kind: 1 for
 * MarkerSymbol, 2 for LineSymbol, 3 for FillSymbol, and 0 while no kind is fixed. After that,
 * addLayer and insertLayer refuse every other kind until clear resets the state.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

import java.util.Iterator;
import java.util.Vector;

public class MultiLayerSymbol extends Symbol {
	private int layerType;
	private Vector layers;

	public MultiLayerSymbol() {
		layers = new Vector();
		layerType = 0;
	}

	/**
	 * Returns false and leaves the list unchanged for a layer of another kind. In state 0 it also
	 * rejects anything that is none of the three kinds, such as null.
	 */
	public boolean addLayer(ISymbol layer) {
		switch (layerType) {
		case 1:
			if (!(layer instanceof MarkerSymbol))
				return false;
			break;
		case 2:
			if (!(layer instanceof LineSymbol))
				return false;
			break;
		case 3:
			if (!(layer instanceof FillSymbol))
				return false;
			break;
		default:
			if (layer instanceof MarkerSymbol)
				layerType = 1;
			else if (layer instanceof LineSymbol)
				layerType = 2;
			else if (layer instanceof FillSymbol)
				layerType = 3;
			else
				return false;
			break;
		}
		layers.addElement(layer);
		return true;
	}
	
	public void clear() {
		layerType = 0;
		layers.clear();
	}

	public void draw(IDisplay display, IGeometry geometry) {
		Iterator layersIter = layers.iterator();
		while (layersIter.hasNext())
			((ISymbol) layersIter.next()).draw(display, geometry);
	}

	/**
	 * Only an empty list yields null; an index outside a non-empty list throws from
	 * Vector.elementAt.
	 */
	public ISymbol getSymbol(int index) {
		if (layers.isEmpty())
			return null;
		return (ISymbol) layers.elementAt(index);
	}

	public int getSymbolCount() {
		return layers.size();
	}

	public boolean insertLayer(int index, ISymbol layer) {
		switch (layerType) {
		case 1:
			if (!(layer instanceof MarkerSymbol))
				return false;
			break;
		case 2:
			if (!(layer instanceof LineSymbol))
				return false;
			break;
		case 3:
			if (!(layer instanceof FillSymbol))
				return false;
			break;
		default:
			if (layer instanceof MarkerSymbol)
				layerType = 1;
			else if (layer instanceof LineSymbol)
				layerType = 2;
			else if (layer instanceof FillSymbol)
				layerType = 3;
			else
				return false;
			break;
		}
		layers.add(index, layer);
		return true;
	}

	public void queryBoundary(IDisplay display, IGeometry geometry, IEnvelope envelope) {
	}

	/**
	 * Leaves layerType as it is, so removing the last layer still keeps the kind; only clear lets
	 * a different kind in.
	 */
	public void removeLayer(int index) {
		layers.remove(index);
	}
}
