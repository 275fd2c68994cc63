/*
 * Renders every feature of a feature class with one shared symbol. Line symbols use a batched
 * path: the symbol's paint is applied once on the display, each feature's shape is queued, and
 * flushPending draws the batch. Any other symbol class goes through the inherited per-feature
 * drawing, as does a display transformation with a filter set. The batched path casts the display
 * and its transformation to the concrete Display and DisplayTransformation types, so it needs
 * those implementations.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;

final public class SimpleRenderer extends FeatureRenderer implements ISimpleRenderer {
    private String description;
    private String label;
    private ISymbol symbol;

    @Override
    public void draw(IFeatureClass fc, IDisplay display) {
        if (fc == null) return;
        int featureCount = fc.getFeatureCount();
        if (featureCount == 0) return;
        // This compares exact classes, so a subclass of LineSymbol is not batched and falls
        // through to the inherited draw.
        boolean flag = symbol.getClass() == LineSymbol.class;
        if (flag) {
            if (((DisplayTransformation) display.getDisplayTransformation()).getFilter() != null) {
                super.draw(fc, display);
                return;
            }
            Display display2 = (Display) display;
            display2.applySymbolPaint(symbol);
            double angle = display2.getDisplayTransformation().getAngle();
            // A rotated view queues shapes through the alternate batching call, and an angle of
            // exactly zero uses the plain one.
            if (angle == 0.0) {
                for (int i = 0; i < featureCount; i++) {
                    IFeature feature = fc.getFeature(i);
                    display2.batchPolyline(feature.getShape(), (ILineSymbol) symbol);
                }
            } else {
                for (int i = 0; i < featureCount; i++) {
                    IFeature feature = fc.getFeature(i);
                    display2.batchPolylineAlt(feature.getShape(), (ILineSymbol) symbol);
                }
            }
            // Queued polylines are drawn only on flush, so without this call the batch is never
            // drawn.
            display2.flushPending();
        } else {
            super.draw(fc, display);
        }
    }

    public SimpleRenderer(String description, String label, ISymbol symbol) {
        super();
        this.description = description;
        this.label = label;
        this.symbol = symbol;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public final ISymbol getSymbol() {
        return symbol;
    }

    /**
     * The feature is ignored, so every feature gets the same symbol.
     */
    @Override
    public final ISymbol getSymbolByFeature(IFeature pFeat) {
        return symbol;
    }

    @Override
    public final void setDescription(String newVal) {
        description = newVal;
    }

    @Override
    public final void setLabel(String newVal) {
        label = newVal;
    }

    @Override
    public final void setSymbol(ISymbol newVal) {
        symbol = newVal;
    }

}
