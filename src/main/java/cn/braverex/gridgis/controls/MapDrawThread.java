/*
 * Runs map redraws on a background thread that sleeps until a redraw is requested. A caller stores
 * the target envelope with setEnvelope and then sets the pending flag, which wakes run; run passes
 * that envelope to draw2. draw2 holds the App semaphore while it paints layers, labels, custom
 * overlays and the cosmetic layer into MapControl's canvas, then repaints the view and reports the
 * elapsed time. The thread reads and resets state it shares with MapControl, such as the pan
 * offsets, clearBack and the label style tables. end stops the loop.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Region;

import cn.braverex.cosmetic.CosmeticLayer;
import cn.braverex.gridgis.display.Display;
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.display.MultiLayerSymbol;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.IDataProvider;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.FixedShapefileLayer;
import cn.braverex.gridgis.shapefile.IShapefileLayer;

import java.util.ListIterator;

/**
 * Holds no drawing state of its own apart from the request flags and envelope; everything drawn
 * comes from the MapControl passed in, so this thread and that control must agree on when those
 * fields change.
 */
final class MapDrawThread extends Thread {
    /**
     * Target bounds for the next draw, read by run only when a draw starts; set it before raising
     * the pending flag so the draw sees the new value.
     */
    private IEnvelope envelope;
    private MapControl mapControl;
    /**
     * True while a redraw is requested or running; run clears it after each draw.
     */
    private boolean drawPending;
    /**
     * Once true, run leaves its loop after the current pass and the thread ends.
     */
    private boolean ended;

    /**
     * Only stores the control; the caller still has to start the thread.
     */
    MapDrawThread(MapControl mc) {
        this.mapControl = mc;
    }

    /**
     * Redraws the map into mapControl.g for rect. The shared App semaphore is held for
     * the whole redraw and released at the end. The acquire and release must stay paired, or the
     * next draw blocks.
     */
    final void draw2(final IEnvelope rect) {
        // Acquire before any shared map state is touched, so this draw does not overlap other
        // users of the same semaphore.
        try {
            App.getInstance().semp.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
        long t = System.currentTimeMillis();

        // Converts the transform angle from radians to degrees for the compass, e.g. an angle of
        // PI/2 gives 90.
        mapControl.compassAngle = (float) (mapControl.display.getDisplayTransformation().getAngle() / Math.PI * 180);

        // prepareData receives the bounds that are current before rect is applied on the next
        // line; moving setVisibleBounds above this call would change what it receives.
        if (mapControl.hasShapefileLayer) {
            FixedShapefileLayer.prepareData(mapControl.display
                    .getDisplayTransformation().getVisibleBounds());
        }
        mapControl.display.getDisplayTransformation().setVisibleBounds(rect);

        ((Display) mapControl.display).beginDraw();

        // Index of the topmost layer that the label passes walk down from; set to count - 1 once
        // the layer loop is done.
        int labelLayer = 0;
        // Paired with the restore after the layer loop, so canvas state changed while layers draw
        // does not leak into labelling.
        mapControl.g.save();
        Region.Op replaceRegion;

        replaceRegion = Region.Op.UNION;
        DisplayTransformation dt = (DisplayTransformation) mapControl.display
                .getDisplayTransformation();
        boolean oldSmoothMode = mapControl.smoothMode;
        boolean smoothMode;
        smoothMode = dt.isSmoothMode();
        // In smooth mode with a pending pan, initRefresh0 reuses the cached images shifted by the
        // offsets, and Display.OffsetX/OffsetY sum the shifts across such draws.
        if (smoothMode && !(mapControl.offsetX == 0 && mapControl.offsetY == 0)) {
            mapControl.initRefresh0(mapControl.g,
                    mapControl.g2, mapControl.paint, MapControl.image, MapControl.image2, mapControl.offsetX,
                    mapControl.offsetY, mapControl.width, mapControl.height,
                    mapControl.backColor, replaceRegion);
            Display.OffsetX += mapControl.offsetX;
            Display.OffsetY += mapControl.offsetY;
        }
        // Without smooth mode no shift is carried over, so the running offsets start again from
        // zero.
        if (!smoothMode) {
            Display.OffsetX = 0;
            Display.OffsetY = 0;
        }
        // When clearBack is false this draw skips clearing the background once and sets the flag,
        // so the next draw clears as usual.
        if (!mapControl.clearBack) {
            mapControl.clearBack = !mapControl.clearBack;
        } else {
            // Fill with the background colour unless smooth mode shifted the old image above; the
            // second clause reduces to "offsets are both zero".
            if (!smoothMode
                    || (smoothMode && mapControl.offsetX == 0 && mapControl.offsetY == 0)) {
                mapControl.paint.setColor(mapControl.backColor);
                mapControl.g.drawPaint(mapControl.paint);
            }
        }

        // beginZoomRate here and endZoomRate after the layer loop bracket all layer drawing; both
        // run only when a filter is set.
        if (((DisplayTransformation) mapControl.display
                .getDisplayTransformation()).getFilter() != null)
            ((DisplayTransformation) mapControl.display
                    .getDisplayTransformation()).getFilter()
                    .beginZoomRate();

        float zoom = mapControl.display.getDisplayTransformation().getZoom();

        IDataProvider dp = DataProvider.getDataProvider();
        // A running flash task is cancelled before the canvas is repainted under it.
        if (mapControl.flashTask != null) {
            mapControl.flashTask.cancel();
            mapControl.flashTask = null;
        }
        // Nodes are refreshed for the new bounds and zoom only when the provider has a dictionary
        // path.
        if (dp.getDicPath() != null)
            dp.refreshNodes(mapControl.display.getDisplayTransformation()
                    .getVisibleBounds(), zoom);

        int count = mapControl.map.getLayerCount();
        ILayer layer;
        boolean hasLabel = false;
        // Starts at the refresh manager's first layer, so a partial refresh leaves the layers
        // below it as already drawn. Null layers are not drawn but still count for the stop check.
        for (int i = mapControl.refreshManager.startLayerId; i < count; i++) {
            layer = mapControl.map.getLayer(i);

            if (layer != null) {
                mapControl.map.getLayer(i).draw(mapControl.display);
            }
            // Labelling below runs only if some shapefile layer reached in this loop has a name
            // field; other layer types never set hasLabel.
            if (layer instanceof IShapefileLayer) {
                if (((IShapefileLayer) layer).getNameField() != null)
                    hasLabel = true;
            }
            // partial refresh ends here; no further layers are labelled or finalized
            if (mapControl.refreshManager.startLayerId == 0 && i == mapControl.refreshManager.endLayerId) {
                // With count at 0, labelLayer below becomes -1, so the downward label loops and
                // the finalDraw loop do nothing; the sorted-style loop does not depend on count.
                // Example: startLayerId 0 and endLayerId 2 draw layers 0, 1 and 2 and stop there.
                count = 0;
                break;
            }
        }
        if (((DisplayTransformation) mapControl.display
                .getDisplayTransformation()).getFilter() != null)
            ((DisplayTransformation) mapControl.display
                    .getDisplayTransformation()).getFilter().endZoomRate();

        mapControl.g.restore();
        Display display = (Display) mapControl.display;
        if (hasLabel) {
            // Without label styles these defaults stay in effect for every label pass, except
            // where the sorted-style loop sets its own values.
            if (!mapControl.hasLabelStyles) {
                display.setLabelSize(Display.DEFAULT_FONT_SIZE);
                display.setLabelColor(mapControl.map.getLabelColor());
                display.setLabelLocation(0);
            }
            // Uses the smooth-mode flag as it was when this draw began; dt may be turned back on
            // near the end of the method.
            if (oldSmoothMode) {
                // In smooth mode the grid is cleared with the pan offsets and view size; otherwise
                // the whole grid is cleared.
                if (dt.isSmoothMode()) {
                    mapControl.display.clearGrid(mapControl.offsetX,
                            mapControl.offsetY, mapControl.width, mapControl.height);
                } else {
                    mapControl.display.clearGrid();
                }
                int size = mapControl.sortedLabelStyles.size();
                LabelSetting labelset;
                ILayer lay;
                int fontsize;
                ISymbol sy;
                // Styled layers are labelled first, in the order of sortedLabelStyles. Shape type
                // 1 layers reserve grid cells for their symbols before their labels are placed;
                // each label call also passes the layer id.
                for (int i = 0; i < size; i++) {
                    labelset = (LabelSetting) mapControl.sortedLabelStyles
                            .get(i);
                    lay = mapControl.map.getLayer(labelset.layerId);
                    if (lay instanceof IFeatureLayer && lay.getVisible()
                            && ((IFeatureLayer) lay).getShapeType() == 1) {
                        sy = ((IFeatureLayer) lay).getRenderer()
                                .getSymbolByFeature(null);
                        // For a multi-layer symbol only its first sublayer is used to size the
                        // marker.
                        if (sy != null && sy instanceof MultiLayerSymbol) {
                            sy = ((MultiLayerSymbol) sy).getSymbol(0);
                        }
                        if (sy instanceof IMarkerSymbol) {
                            // The marker size reserves grid room, and labels are offset by 6 more.
                            // Example: size 10 fills with 10 and labels with 16; a non-marker
                            // symbol gives 0 and 6.
                            fontsize = (int) ((IMarkerSymbol) sy).getSize();
                        } else {
                            fontsize = 0;
                        }
                        mapControl.display.fillGrid(
                                ((IFeatureLayer) lay).getFeatureClass(),
                                fontsize);
                        display.setLabelSize(labelset.labelSize);
                        display.setLabelColor(labelset.labelColor);
                        display.setLabelLocation(labelset.labelLocation);
                        mapControl.display.label(((IFeatureLayer) lay)
                                .getFeatureClass(), -1, fontsize + 6, labelset.layerId);

                    } else if (lay instanceof IFeatureLayer && lay.getVisible()) {
                        display.setLabelSize(labelset.labelSize);
                        display.setLabelColor(labelset.labelColor);
                        mapControl.display.label(
                                ((IFeatureLayer) lay).getFeatureClass(), -1, 0, labelset.layerId);
                    }

                }
                // Starts from the last layer counted above and walks down to layer 0, whatever
                // startLayerId was.
                labelLayer = count - 1;
                // Reserves grid cells for every visible shape type 1 layer before any of the
                // unstyled label passes, so the labels that follow are placed around symbols from
                // all of these layers.
                for (int layerId = labelLayer; layerId >= 0; layerId--) {
                    lay = mapControl.map.getLayer(layerId);
                    if (lay instanceof IFeatureLayer && lay.getVisible()
                            && ((IFeatureLayer) lay).getShapeType() == 1) {

                        sy = ((IFeatureLayer) lay).getRenderer()
                                .getSymbolByFeature(null);
                        if (sy != null && sy instanceof MultiLayerSymbol) {
                            sy = ((MultiLayerSymbol) sy).getSymbol(0);
                        }
                        if (sy instanceof IMarkerSymbol) {
                            fontsize = (int) ((IMarkerSymbol) sy).getSize();
                        } else {
                            fontsize = 0;
                        }
                        mapControl.display.fillGrid(
                                ((IFeatureLayer) lay).getFeatureClass(),
                                fontsize);
                    }

                }

                // Shape type 3 layers are labelled next. A shapefile layer needs a name field, and
                // other feature layers always qualify.
                for (int layerId = labelLayer; layerId >= 0; layerId--) {
                    lay = mapControl.map.getLayer(layerId);
                    if (lay instanceof IFeatureLayer && lay.getVisible()
                            && (!(lay instanceof IShapefileLayer) || ((IShapefileLayer) lay).getNameField() != null)
                            && ((IFeatureLayer) lay).getShapeType() == 3) {
                        if (mapControl.hasLabelStyles) {
                            labelset = (LabelSetting) mapControl.labelStyles
                                    .get(layerId);
                            if (labelset == null) {
                                display.setLabelSize(Display.DEFAULT_FONT_SIZE);
                                display.setLabelColor(mapControl.map.getLabelColor());
                            } else {
                                // A style with hidden > 0 skips labelling for that layer; a layer
                                // without a style gets the default size and map label colour.
                                if (labelset.hidden > 0) continue;
                                display.setLabelSize(labelset.labelSize);
                                display.setLabelColor(labelset.labelColor);
                            }
                        }
                        mapControl.display.label(
                                ((IFeatureLayer) lay).getFeatureClass(), -1, 0, layerId);
                    }
                }

                // Shape type 1 labels come after the type 3 ones, offset by marker size plus 6,
                // and also set the label location from the style.
                for (int layerId = labelLayer; layerId >= 0; layerId--) {
                    lay = mapControl.map.getLayer(layerId);
                    if (lay instanceof IFeatureLayer && lay.getVisible()
                            && (!(lay instanceof IShapefileLayer) || ((IShapefileLayer) lay).getNameField() != null)
                            && ((IFeatureLayer) lay).getShapeType() == 1) {

                        sy = ((IFeatureLayer) lay).getRenderer()
                                .getSymbolByFeature(null);
                        if (sy != null && sy instanceof MultiLayerSymbol) {
                            sy = ((MultiLayerSymbol) sy).getSymbol(0);
                        }
                        if (sy instanceof IMarkerSymbol) {
                            fontsize = (int) ((IMarkerSymbol) sy).getSize() + 6;
                        } else {
                            fontsize = 0;
                        }
                        if (mapControl.hasLabelStyles) {
                            labelset = (LabelSetting) mapControl.labelStyles
                                    .get(layerId);
                            if (labelset == null) {
                                display.setLabelSize(Display.DEFAULT_FONT_SIZE);
                                display.setLabelColor(mapControl.map.getLabelColor());
                                display.setLabelLocation(0);
                            } else {
                                if (labelset.hidden > 0) continue;
                                display.setLabelSize(labelset.labelSize);
                                display.setLabelColor(labelset.labelColor);
                                display.setLabelLocation(labelset.labelLocation);
                            }
                        }
                        mapControl.display.label(
                                ((IFeatureLayer) lay).getFeatureClass(), -1, fontsize, layerId);
                    }
                }
                // Shape type 5 layers are labelled last.
                for (int layerId = labelLayer; layerId >= 0; layerId--) {
                    lay = mapControl.map.getLayer(layerId);
                    if (lay instanceof IFeatureLayer
                            && lay.getVisible()
                            && (!(lay instanceof IShapefileLayer) || ((IShapefileLayer) lay)
                            .getNameField() != null)
                            && ((IFeatureLayer) lay).getShapeType() == 5) {
                        if (mapControl.hasLabelStyles) {
                            labelset = (LabelSetting) mapControl.labelStyles
                                    .get(layerId);
                            if (labelset == null) {
                                display.setLabelSize(Display.DEFAULT_FONT_SIZE);
                                display.setLabelColor(mapControl.map.getLabelColor());
                            } else {
                                if (labelset.hidden > 0) continue;
                                display.setLabelSize(labelset.labelSize);
                                display.setLabelColor(labelset.labelColor);
                            }
                        }
                        mapControl.display.label(
                                ((IFeatureLayer) lay).getFeatureClass(), -1, 0, layerId);
                    }
                }
            } else {
                // Same order of passes as the smooth branch, but the grid is always cleared in
                // full and the label calls omit the layer id.
                mapControl.display.clearGrid();
                int size = mapControl.sortedLabelStyles.size();
                LabelSetting labelset;
                ILayer lay;
                int fontsize;
                ISymbol sy;
                // Sorted styles first: shape type 1 layers reserve grid room and are offset by the
                // marker size plus 6, and other visible feature layers are labelled with offset 0.
                for (int i = 0; i < size; i++) {
                    labelset = (LabelSetting) mapControl.sortedLabelStyles
                            .get(i);
                    lay = mapControl.map.getLayer(labelset.layerId);
                    if (lay instanceof IFeatureLayer && lay.getVisible()
                            && ((IFeatureLayer) lay).getShapeType() == 1) {
                        sy = ((IFeatureLayer) lay).getRenderer()
                                .getSymbolByFeature(null);
                        if (sy != null && sy instanceof MultiLayerSymbol) {
                            sy = ((MultiLayerSymbol) sy).getSymbol(0);
                        }
                        if (sy instanceof IMarkerSymbol) {
                            fontsize = (int) ((IMarkerSymbol) sy).getSize();
                        } else {
                            fontsize = 0;
                        }
                        mapControl.display.fillGrid(
                                ((IFeatureLayer) lay).getFeatureClass(),
                                fontsize);
                        display.setLabelSize(labelset.labelSize);
                        display.setLabelColor(labelset.labelColor);
                        display.setLabelLocation(labelset.labelLocation);
                        mapControl.display.label(((IFeatureLayer) lay)
                                .getFeatureClass(), -1, fontsize + 6);

                    } else if (lay instanceof IFeatureLayer && lay.getVisible()) {
                        display.setLabelSize(labelset.labelSize);
                        display.setLabelColor(labelset.labelColor);
                        mapControl.display.label(
                                ((IFeatureLayer) lay).getFeatureClass(), -1, 0);
                    }
                }
                // Count is 0 after a partial refresh, making this -1 so the downward passes below
                // are skipped.
                labelLayer = count - 1;
                // Fills the grid for every visible shape type 1 layer before the unstyled passes
                // start.
                for (int layerId = labelLayer; layerId >= 0; layerId--) {
                    lay = mapControl.map.getLayer(layerId);
                    if (lay instanceof IFeatureLayer && lay.getVisible()
                            && ((IFeatureLayer) lay).getShapeType() == 1) {
                        sy = ((IFeatureLayer) lay).getRenderer()
                                .getSymbolByFeature(null);
                        if (sy != null && sy instanceof MultiLayerSymbol) {
                            sy = ((MultiLayerSymbol) sy).getSymbol(0);
                        }
                        if (sy instanceof IMarkerSymbol) {
                            fontsize = (int) ((IMarkerSymbol) sy).getSize();
                        } else {
                            fontsize = 0;
                        }
                        mapControl.display.fillGrid(
                                ((IFeatureLayer) lay).getFeatureClass(),
                                fontsize);
                    }

                }

                // Shape type 3 pass: a shapefile layer without a name field is skipped, and hidden
                // styles are skipped.
                for (int layerId = labelLayer; layerId >= 0; layerId--) {
                    lay = mapControl.map.getLayer(layerId);
                    if (lay instanceof IFeatureLayer && lay.getVisible()
                            && (!(lay instanceof IShapefileLayer) || ((IShapefileLayer) lay).getNameField() != null)
                            && ((IFeatureLayer) lay).getShapeType() == 3) {

                        if (mapControl.hasLabelStyles) {
                            labelset = (LabelSetting) mapControl.labelStyles
                                    .get(layerId);
                            if (labelset == null) {
                                display.setLabelSize(Display.DEFAULT_FONT_SIZE);
                                display.setLabelColor(mapControl.map.getLabelColor());
                            } else {
                                if (labelset.hidden > 0) continue;
                                display.setLabelSize(labelset.labelSize);
                                display.setLabelColor(labelset.labelColor);
                            }
                        }
                        mapControl.display.label(
                                ((IFeatureLayer) lay).getFeatureClass(), -1, 0);
                    }
                }
                // Shape type 1 pass; fontsize already includes the 6-unit offset here.
                for (int layerId = labelLayer; layerId >= 0; layerId--) {
                    lay = mapControl.map.getLayer(layerId);
                    if (lay instanceof IFeatureLayer && lay.getVisible()
                            && (!(lay instanceof IShapefileLayer) || ((IShapefileLayer) lay).getNameField() != null)
                            && ((IFeatureLayer) lay).getShapeType() == 1) {

                        sy = ((IFeatureLayer) lay).getRenderer()
                                .getSymbolByFeature(null);
                        if (sy != null && sy instanceof MultiLayerSymbol) {
                            sy = ((MultiLayerSymbol) sy).getSymbol(0);
                        }
                        if (sy instanceof IMarkerSymbol) {
                            fontsize = (int) ((IMarkerSymbol) sy).getSize() + 6;
                        } else {
                            fontsize = 0;
                        }
                        if (mapControl.hasLabelStyles) {
                            labelset = (LabelSetting) mapControl.labelStyles
                                    .get(layerId);
                            if (labelset == null) {
                                display.setLabelSize(Display.DEFAULT_FONT_SIZE);
                                display.setLabelColor(mapControl.map.getLabelColor());
                                display.setLabelLocation(0);
                            } else {
                                if (labelset.hidden > 0) continue;
                                display.setLabelSize(labelset.labelSize);
                                display.setLabelColor(labelset.labelColor);
                                display.setLabelLocation(labelset.labelLocation);
                            }
                        }
                        mapControl.display.label(
                                ((IFeatureLayer) lay).getFeatureClass(), -1, fontsize);
                    }
                }
                // Shape type 5 pass, last as in the smooth branch.
                for (int i = labelLayer; i >= 0; i--) {
                    lay = mapControl.map.getLayer(i);
                    if (lay instanceof IFeatureLayer
                            && lay.getVisible()
                            && (!(lay instanceof IShapefileLayer) || ((IShapefileLayer) lay)
                            .getNameField() != null)
                            && ((IFeatureLayer) lay).getShapeType() == 5) {
                        if (mapControl.hasLabelStyles) {
                            labelset = (LabelSetting) mapControl.labelStyles
                                    .get(i);
                            if (labelset == null) {
                                display.setLabelSize(Display.DEFAULT_FONT_SIZE);
                                display.setLabelColor(mapControl.map.getLabelColor());
                            } else {
                                if (labelset.hidden > 0) continue;
                                display.setLabelSize(labelset.labelSize);
                                display.setLabelColor(labelset.labelColor);
                            }
                        }
                        mapControl.display.label(
                                ((IFeatureLayer) lay).getFeatureClass(), -1, 0);
                    }
                }
            }
        }
        // In smooth mode each feature layer from startLayerId up to count gets finalDraw after
        // labelling; count is 0 after a partial refresh, so none do then.
        if (smoothMode) {
            int endLayerId = mapControl.refreshManager.startLayerId;
            for (int layerId = endLayerId; layerId < count; layerId++) {
                layer = mapControl.map.getLayer(layerId);
                if (layer instanceof IFeatureLayer)
                    ((IFeatureLayer) layer).finalDraw();
            }
        }
        // Custom overlays draw on top of the map cache unless noCustomDraw is set; in smooth mode
        // initRefresh2 prepares the canvas first, inside its own save/restore pair.
        if (!mapControl.noCustomDraw && mapControl.customDraws != null) {
            if (smoothMode) {
                mapControl.g.save();
                mapControl.initRefresh2(mapControl.g,
                        mapControl.g2, mapControl.paint, MapControl.image,
                        MapControl.image2, mapControl.offsetX, mapControl.offsetY,
                        mapControl.width, mapControl.height, mapControl.backColor,
                        replaceRegion);
            }

            ListIterator<ICustomDraw2> iterator = mapControl.customDraws
                    .listIterator();
            while (iterator.hasNext()) {
                iterator.next().drawOnMapCache(mapControl.g);
            }
            if (smoothMode)
                mapControl.g.restore();
        }
        // Offsets are consumed by this draw, so the next one starts unshifted unless a new pan
        // sets them.
        mapControl.offsetX = 0;
        mapControl.offsetY = 0;
        // Turns smooth mode back on if it was on when the draw began.
        if (oldSmoothMode) {
            dt.setSmoothMode(true);
        }
        // The cosmetic layer is drawn after the custom overlays, so it ends up on top of them.
        CosmeticLayer cosmeticLayer = CosmeticLayer.getCosmeticLayer();
        if (cosmeticLayer != null)
            cosmeticLayer.draw(mapControl.display);

        // The view is repainted only after all drawing into the canvas has finished.
        mapControl.view.repaint();

        // Cost covers everything from just after the acquire up to here, including labelling and
        // overlays; the listener gets the transform together with this time.
        mapControl.costTime = System.currentTimeMillis() - t;
        if (mapControl.displayListener != null)
            mapControl.displayListener.onDisplayNotify(mapControl.display
                    .getDisplayTransformation(), mapControl.costTime);
        } finally {
            // Release in finally so an exception thrown during the draw does not keep the
            // semaphore held.
            App.getInstance().semp.release();
        }
    }

    /**
     * @param drawPending the drawPending to set
     */
    public final void setDrawPending(boolean drawPending) {
        // Only a true value wakes the thread, and notify needs this object's monitor, which is why
        // it is inside synchronized; setting false never notifies.
        this.drawPending = drawPending;
        if (drawPending) {
            synchronized (this) {
                this.notify();
            }
        }
    }

    /**
     * @return the drawPending
     */
    public final boolean getDrawPending() {
        // Read without the monitor; it reflects the latest value this thread has seen.
        return drawPending;
    }

    public final void setEnvelope(IEnvelope envelope) {
        // Takes effect at the next draw run starts, not in the one that may be running now.
        this.envelope = envelope;
    }

    /**
     * Ends the thread after any draw that is running; MapControl.clear calls it.
     */
    final void end() {
        // Setting the flag and notifying under the same lock as the wait in run means a waiting
        // thread wakes and sees ended.
        synchronized (this) {
            ended = true;
            this.notify();
        }
    }

    @Override
    public void run() {
        // Loops until end is called. After each draw the pending flag is cleared, so the thread
        // waits again until the next request. A draw that throws is printed and the loop goes on.
        while (!ended) {
            // continue goes straight back to the loop test, so after waking both flags are checked
            // again and setDrawPending(false) is not reached.
            if (!drawPending) {
                synchronized (this) {
                    try {
                        // checked again under the lock: a request made since the check above
                        // has already notified, and waiting now would miss it
                        if (!drawPending && !ended)
                            this.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            } else {
                try {
                    // Only RuntimeException is caught here; an Error thrown by the draw leaves run
                    // and ends the thread.
                    draw2(envelope);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            // Clears the flag only after the draw returns, so a later setDrawPending(true) is
            // needed before the next draw.
            setDrawPending(false);
        }
    }

    @Override
    public String toString() {
        // Returns the thread name that Thread holds.
        return this.getName();
    }
}
