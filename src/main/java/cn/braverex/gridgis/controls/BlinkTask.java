/*
 * Flashes a highlight on a map control by alternating two flash colors. It can flash one geometry,
 * a list of geometries that share one symbol, or geometries that each have their own symbol. A
 * constructor builds private symbol copies and picks a base color. run, as a TimerTask, counts
 * down ticks, stores the phase color in state and asks for a repaint. The control's painting then
 * passes its canvas to draw, which routes each shape through drawGeometry to the display. The
 * fields record which constructor ran: symbols is non-null for per-geometry symbols, and
 * geometryList is non-null for a shared symbol.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;

import cn.braverex.gridgis.display.Display;
import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IFillSymbol;
import cn.braverex.gridgis.display.ILineSymbol;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.IPictureMarkerSymbol;
import cn.braverex.gridgis.display.ISimpleLineSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.display.MultiLayerSymbol;
import cn.braverex.gridgis.display.PictureMarkerSymbol;
import cn.braverex.gridgis.display.SimpleLineSymbol;
import cn.braverex.gridgis.geometry.IGeometry;

import java.util.TimerTask;
import java.util.Vector;

final class BlinkTask extends TimerTask {
	private IDisplay display;

	private IGeometry geometry;

	private int geometryType;

	private ISymbol symbol;

	/**
	 * Ticks left before the task cancels itself; it starts at 10, and once it reaches 0 draw
	 * paints nothing.
	 */
	byte remaining;

	/**
	 * Phase flag flipped on every tick; it picks which flash color goes into state and, for
	 * picture markers, whether the normal or the reversed picture is drawn.
	 */
	private boolean visible;

	/**
	 * Base color taken from the caller's symbol; it is passed to drawGeometry as oldColor and kept
	 * on the symbol when the phase color is -1.
	 */
	private int color;

	/**
	 * Color of the current phase, copied from flashColor1 or flashColor2 in run; it stays 0 until
	 * the first tick.
	 */
	private int state;

	private MapControl mapControl;

	/**
	 * Set only by the per-symbol constructor; index i pairs with symbols and colors at the same
	 * index.
	 */
	private Vector geometries;

	private Vector symbols;

	private Vector colors = new Vector();
	
	/**
	 * Set only by the shared-symbol constructor; drawGeometry then draws every element with one
	 * symbol and uses its g argument only for the type.
	 */
	private Vector geometryList;
	
	

	/**
	 * Single-geometry form. The symbol is cast by geometry type: 1 and 8 as markers, 3, 4 and 12
	 * as lines, 5 and 10 as fills. A symbol of the wrong kind throws ClassCastException. Any other
	 * type leaves symbol null and color 0, and nothing is drawn for it.
	 */
	BlinkTask(MapControl curControl, IGeometry g, ISymbol sym,
			MapControl tarGrid) {
		super();

		visible = true;

		mapControl = tarGrid;
		display = mapControl.getDisplay();
		remaining = 10;
		geometry = g;
		geometryType = geometry.getGeometryType();
		geometries = null;
		symbols = null;

		switch (geometryType) {
		// point types
		case 1:
		case 8:
			IMarkerSymbol markerSym = (IMarkerSymbol) sym;
			if (sym instanceof IPictureMarkerSymbol) {
				IPictureMarkerSymbol piSym = (IPictureMarkerSymbol) sym;
				// A new symbol is built from the size, angle and offsets, so the setColor calls in
				// drawGeometry change this copy and not the caller's symbol.
				symbol = new PictureMarkerSymbol(markerSym.getSize(),
						markerSym.getAngle(), 0, markerSym.getXOffset(),
						markerSym.getYOffset(), piSym.getPicture());
			} else {
				symbol = new MarkerSymbol(markerSym.getSize(),
						markerSym.getAngle(), 0, markerSym.getXOffset(),
						markerSym.getYOffset());
			}
			color = markerSym.getColor();
			break;

		// line types
		case 3:
		case 4:
		case 12:
			ILineSymbol lineSym = (ILineSymbol) sym;
			if (sym instanceof ISimpleLineSymbol) {
				ISimpleLineSymbol simLineSym = (ISimpleLineSymbol) sym;
				symbol = new SimpleLineSymbol(lineSym.getWidth(), 0,
						simLineSym.getStyle(), simLineSym.getColor2());
			} else
				symbol = new LineSymbol(lineSym.getWidth(), 0);
			color = lineSym.getColor();
			break;

		// area types
		case 5:
		case 10:
			IFillSymbol fillSym = (IFillSymbol) sym;
			symbol = new FillSymbol(0, new LineSymbol(fillSym.getOutline()
					.getWidth(), 0));
			color = fillSym.getColor();
			break;

		default:
			break;
		}

	}

	/**
	 * Shared-symbol form: element 0 decides the type and symbol for the whole list, so all
	 * elements should share that type; an empty vector throws ArrayIndexOutOfBoundsException.
	 */
	BlinkTask(MapControl curControl, Vector geos, ISymbol sym,
			MapControl tarGrid) {
		super();

		visible = true;

		mapControl = tarGrid;
		display = mapControl.getDisplay();
		remaining = 10;
		geometryList = geos;
		geometries = null;
		symbols = null;
		geometry = (IGeometry) geos.elementAt(0);
		geometryType = geometry.getGeometryType();

		switch (geometryType) {
		case 1:
		case 8:
			IMarkerSymbol markerSym = (IMarkerSymbol) sym;
			if (sym instanceof IPictureMarkerSymbol) {
				IPictureMarkerSymbol piSym = (IPictureMarkerSymbol) sym;
				symbol = new PictureMarkerSymbol(markerSym.getSize(),
						markerSym.getAngle(), 0, markerSym.getXOffset(),
						markerSym.getYOffset(), piSym.getPicture());
			} else {
				symbol = new MarkerSymbol(markerSym.getSize(),
						markerSym.getAngle(), 0, markerSym.getXOffset(),
						markerSym.getYOffset());
			}
			color = markerSym.getColor();
			break;

		case 3:
		case 4:
		case 12:
			ILineSymbol lineSym = (ILineSymbol) sym;
			if (sym instanceof ISimpleLineSymbol) {
				ISimpleLineSymbol simLineSym = (ISimpleLineSymbol) sym;
				symbol = new SimpleLineSymbol(lineSym.getWidth(), 0,
						simLineSym.getStyle(), simLineSym.getColor2());
			} else
				symbol = new LineSymbol(lineSym.getWidth(), 0);
			color = lineSym.getColor();
			break;

		case 5:
		case 10:
			IFillSymbol fillSym = (IFillSymbol) sym;
			symbol = new FillSymbol(0, new LineSymbol(fillSym.getOutline()
					.getWidth(), 0));
			color = fillSym.getColor();
			break;

		default:
			break;
		}

	}

	/**
	 * Per-symbol form: syms needs at least as many elements as geos, and visible starts false, so
	 * the first tick uses flashColor2.
	 */
	BlinkTask(MapControl curControl, Vector geos, Vector syms,
			MapControl tarGrid) {
		super();

		visible = false;
		remaining = 10;
		geometryList = null;
		geometries = geos;
		symbols = new Vector();
		int geoSize = geos.size();
		mapControl = tarGrid;
		display = mapControl.getDisplay();
		for (int i = 0; i < geoSize; ++i) {
			geometry = (IGeometry) geos.elementAt(i);
			geometryType = geometry.getGeometryType();
			symbol = (ISymbol) syms.elementAt(i);

			IMarkerSymbol markerSym = null;

			ILineSymbol lineSym = null;

			ISimpleLineSymbol simpleLineSym = null;

			IFillSymbol fillSymbol = null;

			switch (geometryType) {
			case 1:
			case 8:

				// A MultiLayerSymbol supplies its first layer's size, angle and offsets, while the
				// picture test still checks the outer symbol.
				markerSym = (IMarkerSymbol) (symbol instanceof MultiLayerSymbol ? ((MultiLayerSymbol) symbol)
						.getSymbol(0)
						: symbol);
				if (symbol instanceof IPictureMarkerSymbol) {
					IPictureMarkerSymbol piSym = (IPictureMarkerSymbol) symbol;
					symbol = new PictureMarkerSymbol(markerSym.getSize(),
							markerSym.getAngle(), 0, markerSym.getXOffset(),
							markerSym.getYOffset(), piSym.getPicture());
				} else {
					symbol = new MarkerSymbol(markerSym.getSize(), markerSym
							.getAngle(), 0, markerSym.getXOffset(), markerSym
							.getYOffset());
				}
				break;

			case 3:
			case 4:
			case 12:

				lineSym = (ILineSymbol) (symbol instanceof MultiLayerSymbol ? ((MultiLayerSymbol) symbol)
						.getSymbol(0)
						: symbol);
				if (symbol instanceof ISimpleLineSymbol) {
					simpleLineSym = (ISimpleLineSymbol) symbol;
					symbol = new SimpleLineSymbol(lineSym.getWidth(), 0,
							simpleLineSym.getStyle(),
							simpleLineSym.getColor2());
				} else
					symbol = new LineSymbol(lineSym.getWidth(), 0);
				break;

			case 5:
			case 10:

				fillSymbol = (IFillSymbol) (symbol instanceof MultiLayerSymbol ? ((MultiLayerSymbol) symbol)
						.getSymbol(0)
						: symbol);
				symbol = new FillSymbol(0, new LineSymbol(fillSymbol.getOutline().getWidth(),
						0));

				break;

			default:
				break;
			}

			colors.add(Integer.valueOf(color));
			symbols.add(symbol);
		}

	}

	/**
	 * Applies one phase. A color of -1 resets visible to true and leaves oldColor on the symbol
	 * without drawing any vector shape; any other value becomes the symbol color and the shape is
	 * drawn. Picture markers ignore color and are drawn in every phase, using the reversed picture
	 * while visible is false. Example: with flashColor2 = -1, a line is drawn in flashColor1 on
	 * one tick and not at all on the next.
	 */
	private void drawGeometry(int color, IGeometry g, ISymbol sym, int oldColor) {
		int newColor;
		int i=0;

		newColor = oldColor;
		if (color == -1) {
			visible = true;
		} else
			newColor = color;

		// Without a list only g is drawn; the else branch repeats the same cases over every
		// element of geometryList.
		if (geometryList == null) {
			switch (g.getGeometryType()) {
			case 1:
			case 8:
				IMarkerSymbol markerSym = (IMarkerSymbol) sym;
				if (markerSym instanceof PictureMarkerSymbol) {
					// Picture not support flashing color
					if (visible)
						display.DrawImagePoint(g,
								((IPictureMarkerSymbol) sym).getPicture());
					else
						display.DrawImagePoint(g,
								((IPictureMarkerSymbol) sym).getReversePicture());
				} else {
					markerSym.setColor(newColor);
					if (color != -1) {
						display.DrawPoint(g, markerSym);
					}
				}
				break;

			case 3:
			case 4:
			case 12:
				ILineSymbol lineSym = (ILineSymbol) sym;
				lineSym.setColor(newColor);
				if (color != -1) {
					if (lineSym instanceof SimpleLineSymbol) {
						display.DrawSimpleline(g, (ISimpleLineSymbol) lineSym);
					} else {
						display.DrawPolyline(g, lineSym);
					}
				}
				break;

			case 5:
			case 10:
				IFillSymbol fillSymbol = (IFillSymbol) sym;
				fillSymbol.setColor(newColor);
				fillSymbol.getOutline().setColor(newColor);
				if (color != -1) {
					display.DrawPolygon(g, fillSymbol);
				}
				break;

			default:
				break;
			}
		} else {

			switch (g.getGeometryType()) {
			case 1:
			case 8:
				IMarkerSymbol markerSym = (IMarkerSymbol) sym;
				if (markerSym instanceof PictureMarkerSymbol) {
					// Picture not support flashing color
					if (visible){
						for(i=0;i<geometryList.size();i++)
						{
							display.DrawImagePoint((IGeometry) geometryList.elementAt(i),
									((IPictureMarkerSymbol) sym).getPicture());
						}
					}
					else{
						for(i=0;i<geometryList.size();i++)
						{
							display.DrawImagePoint((IGeometry) geometryList.elementAt(i),
									((IPictureMarkerSymbol) sym).getReversePicture());
						}
					}
						
				} else {
					markerSym.setColor(newColor);
					if (color != -1) {
						for(i=0;i<this.geometryList.size();i++)
							display.DrawPoint((IGeometry) geometryList.elementAt(i), markerSym);
					}
				}
				break;

			case 3:
			case 4:
			case 12:
				ILineSymbol lineSym = (ILineSymbol) sym;
				lineSym.setColor(newColor);
				if (color != -1) {
					if (lineSym instanceof SimpleLineSymbol) {
						for(i=0;i<geometryList.size();i++)
						{
							display.DrawSimpleline((IGeometry) geometryList.elementAt(i), (ISimpleLineSymbol) lineSym);
						}
					} else {
						for(i=0;i<geometryList.size();i++)
							display.DrawPolyline((IGeometry) geometryList.elementAt(i), lineSym);
					}
				}
				break;

			case 5:
			case 10:
				IFillSymbol fillSymbol = (IFillSymbol) sym;
				fillSymbol.setColor(newColor);
				fillSymbol.getOutline().setColor(newColor);
				if (color != -1) {
					for(i=0;i<geometryList.size();i++)
						display.DrawPolygon((IGeometry) geometryList.elementAt(i), fillSymbol);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Paints the current phase onto the given canvas by swapping it into the display and restoring
	 * the previous canvas afterward; the casts require the display to be a Display.
	 */
	public void draw(Canvas canvas) {
		int i;
		int size;

		if (remaining == 0)
			return;

		Canvas canvas2 = mapControl.getDisplay().getCanvas();
		((Display) mapControl.getDisplay()).setCanvas(canvas);

		// symbols is non-null only after the per-symbol constructor, so each geometry is drawn
		// with its own symbol and stored color.
		if (symbols != null) {
			size = symbols.size();
			for (i = 0; i < size; ++i)
				drawGeometry(state, (IGeometry) geometries.get(i),
						(ISymbol) symbols.get(i),
						((Integer) colors.get(i)).intValue());
		} else {
			drawGeometry(state, geometry, symbol, color);
		}

		((Display) mapControl.getDisplay()).setCanvas(canvas2);
	}

	public boolean cancel() {
		return super.cancel();
	}

	/**
	 * Each tick decrements remaining. The tenth tick cancels further runs but still flips the
	 * phase and repaints; because draw then sees 0, that last repaint draws no blink. Example:
	 * starting from 10, ticks 1 to 9 alternate the flash colors and tick 10 ends the flashing.
	 */
	public void run() {
		if (--remaining == 0) {
			cancel();
		}

		state = 0;
		state = visible ? mapControl.flashColor1 : mapControl.flashColor2;
		visible = !visible;

		mapControl.repaint();
	}
}
