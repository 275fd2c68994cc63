/*
 * Vector layer that fetches GML features tile by tile from a server and draws them in one colour.
 * The constructor sets up a single TileGrid over -180..180 by -90..90 with 0.002-unit tiles and
 * starts a TileLoader with five workers. draw visits every visible tile: tiles without an image
 * are looked up with loadTile and requested when that returns nothing, and other tiles are
 * requested again. tileLoaded parses each body into a feature class, caches new content and draws
 * the features by shape type.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.util.Converter;

import java.util.Enumeration;

public class WFSLayer extends WMSLayer implements TileLoadListener {

	private IDisplay display2;
	private int color;
	private TileLoader tileLoader;

	public WFSLayer(int mapId, String serverUrl, String WFSTypeName,
			String WFSNamespace, String name, float minScale, float maxScale,
			boolean visible, boolean selectable, int gridCount, int color) {
		super(name, minScale, maxScale, visible, selectable);
		initialize(mapId, null, null, null, 0, WFSTypeName, WFSNamespace,
				(short) 0, (short) 0);
		this.resolutionCount = 1;
		grids = new TileGrid[1];
		// 360 / 0.002 gives 180000 columns and 180 / 0.002 gives 90000 rows.
		grids[0] = new TileGrid(-180, -90, 180, 90, 0.002f, 0.002f);
		parseServerUrl(serverUrl);
		this.color = color;

		tileLoader = new TileLoader();
		tileLoader.startLoading(5, this);
	}

	private void setTileUrl(Tile tile) {
		if (tile.url != null) {
			tile.url = null;
		}

		// For example, a layer named roads at row 3 and col 7 with lastModified 0 gets the query
		// ?name=roads&row=3&col=7&lm=0.
		tile.url = String.format(
				"%s?name=%s&row=%d&col=%d&lm=%d",
				WFSServerUrl, name, tile.row, tile.col, tile.lastModified);
	}

	@Override
	public void draw(IDisplay display) {
		if (tileLoader.cancelAll() != 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		display2 = display;
		IDisplayTransformation dt = display.getDisplayTransformation();
		IEnvelope visibleBounds = dt.getVisibleBounds();
		TileGrid grid = grids[0];

		// Passes a copy, so the display transformation's own envelope is not handed to getTiles.
		IEnvelope cloneBounds = (IEnvelope) (((IClone) visibleBounds).Clone());
		qr = grid.getTiles(cloneBounds);
		if (qr.tiles == null) {
			return;
		}

		if (qr.rowCount == 0 || qr.colCount == 0) {
			return;
		}

		// Counted down once per tileLoaded call; the final repaint happens when it reaches zero.
		tileCount = qr.rowCount * qr.colCount;
		for (int row = 0; row < qr.rowCount; row++) {
			for (int col = 0; col < qr.colCount; col++) {
				Tile tile = qr.tiles[row][col];
				if (tile == null) {
					continue;
				}

				byte[] bytes = null;
				if (tile.image == null) {
					bytes = loadTile(tile, 0);
					if (bytes == null) {
						setTileUrl(tile);
						tileLoader.requestTile(tile, 0, 0, 0);
						continue;
					}
				} else {
					setTileUrl(tile);
					tileLoader.requestTile(tile, 0, 0, 0);
				}
				// With cached bytes the tile is parsed now; with null bytes only an existing
				// feature class is redrawn.
				tileLoaded(tile, bytes, bytes == null ? 0 : bytes.length, null, 0, 0, 0, false);
			}
		}
	}

	@Override
	public synchronized void tileLoaded(Tile tile, byte[] body, int bodyLen, byte[] content,
			int contentLen, int dstLeft, int dstTop, boolean newContent) {
		try {
			if (body != null) {
				if (tile.fClass != null) {
					tile.fClass = null;
				}

				// The body holds an 8-byte little-endian lastModified followed by GML, so a
				// 1008-byte body yields 1000 bytes of GML starting at offset 8.
				tile.lastModified = Converter.bytesToLongLittleEndian(body, 0);
				GMLReader reader = new GMLReader(body, 8, bodyLen - 8);
				boolean success = reader.readAllGML3() > 0;
				// Only the first feature class the reader produced is kept.
				if (success == true && reader.fClasses.size() > 0) {
					Enumeration fClassEnum = reader.fClasses.elements();
					tile.fClass = (IFeatureClass) fClassEnum.nextElement();
				}

				if (success == false) {
					tile.fClass = null;
				} else if (newContent == true) {
					tile.bytes = content;
					tile.cacheLength = contentLen;
					cacheTile(0, tile, body, bodyLen);
				}
			}

			// The do/while(false) lets the breaks skip drawing when there is no feature class or
			// no features, while the countdown below still runs.
			do {
				if (tile.fClass == null) {
					break;
				}

				IFeatureClass fClass = tile.fClass;
				if (fClass != null) {
					int featureCount = fClass.getFeatureCount();
					if (featureCount <= 0) {
						break;
					}

					display2.clearGrid();
					// shape type codes: 1/8 points, 3/12 lines, 5/10 polygons
					switch (fClass.getShapeType()) {
					case 1:
					case 8: {
						display2.fillGrid(fClass, 0);
						MarkerSymbol symbol = new MarkerSymbol(10, 0, color, 0, 0);
						for (int i = 0; i < featureCount; i++) {
							display2.DrawPoint(fClass.getFeature(i).getShape(),
									symbol);
						}
						break;
					}
					case 3:
					case 12: {
						LineSymbol symbol = new LineSymbol(1, color);
						for (int i = 0; i < featureCount; i++) {
							display2.DrawPolyline(fClass.getFeature(i).getShape(),
									symbol);
						}
						break;
					}
					case 5:
					case 10: {
						FillSymbol symbol = new FillSymbol(color, null);
						for (int i = 0; i < featureCount; i++) {
							display2.DrawPolygon(fClass.getFeature(i).getShape(),
									symbol);
						}
						break;
					}
					default:
						break;
					}
				}
				mapControl.repaint();
			} while (false);

			tileCount--;
			if (tileCount == 0) {
				for (int row = 0; row < qr.rowCount; row++) {
					for (int col = 0; col < qr.colCount; col++) {
						Object o = qr.tiles[row][col].fClass;
					}
				}
				mapControl.repaint();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
