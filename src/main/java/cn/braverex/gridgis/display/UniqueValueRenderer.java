/*
 * Chooses a symbol for each feature from a table keyed by string values, falling back to a default
 * symbol. It can also rotate marker symbols by an angle attribute in radians and scale picture
 * markers relative to a reference zoom. draw computes the scale rate from the current zoom, then
 * lets the inherited drawing ask getSymbolByFeature for each feature, which sets angle and rate on
 * the chosen symbol. Afterwards draw resets the table's symbols. Symbols are shared objects, so
 * the angle set for one feature stays on that symbol until another feature or the reset changes
 * it.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.shapefile.IShapefileLayer;

import java.util.Enumeration;
import java.util.Hashtable;

public class UniqueValueRenderer extends FeatureRenderer implements IUniqueValueRenderer {
    protected String description;
    protected String label;
    /**
     * Maps a string key, either a type value or the decimal text of an integer index, to its
     * symbol. Hashtable accepts no null keys or values.
     */
    protected Hashtable syms = new Hashtable();
    /**
     * A value of -1 means there is no type field. Features without a key then get the default
     * symbol.
     */
    protected int typeFieldIndex = -1;
    protected int angleFieldIndex = -1;
    protected ISymbol symbol;
    protected IShapefileLayer layer;
    /**
     * The reference zoom for picture markers, where 0 turns scaling off. rate is standard divided
     * by the current zoom and is set at the start of draw.
     */
    protected float standard;
    protected float rate;

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public void setSymbol(String fieldName, ISymbol symbol) {
        if (symbol == null) {
            return;
        }
        // Replaces any earlier symbol stored under the same key.
        syms.remove(fieldName);
        syms.put(fieldName, symbol);
    }

    //get the symbol by key
    public ISymbol getSymbol(String key) {
        return (ISymbol) syms.get(key);
    }

    @Override
    public ISymbol getSymbol(int index) {
        // Index keys are stored as decimal text, so index 3 reads the same entry as the string key
        // "3".
        String key = String.format("%d", index);
        ISymbol symbol = (ISymbol) syms.get(key);
        return symbol;
    }

    @Override
    public ISymbol getSymbolByFeature(IFeature feature) {
        // With no feature, this returns the default symbol. If there is none, it returns whichever
        // table entry the Hashtable enumerates first, or null when the table is empty as well.
        if (feature == null) {
            if (this.symbol != null) return this.symbol;
            if (syms.size() > 0) {
                java.util.Enumeration e = syms.elements();
                return (ISymbol) e.nextElement();
            } else {
                return null;
            }
        }
        // A feature that carries a precomputed key skips the attribute lookup. Its key2 then holds
        // the angle in radians.
        if (feature.getKey() != null) {
            ISymbol symbol = (ISymbol) syms.get(feature.getKey());
            // A key with no entry in the table falls back to the default symbol.
            if (symbol == null) {
                symbol = this.symbol;
            }
            // Radians are converted to degrees and negated, so 1.5708 becomes about -90. The
            // chosen symbol must be a marker symbol, or the cast throws.
            if (angleFieldIndex != -1) {
                double a = Float.parseFloat(feature.getKey2());
                a = a / Math.PI * 180.0;
                float angle = -(float) a;
                ((IMarkerSymbol) symbol).setAngle(angle);
            }

            // Scaling applies only once draw has computed a positive rate from a nonzero standard
            // zoom.
            if (standard != 0 && rate > 0) {
                ((IPictureMarkerSymbol) symbol).setRate(rate);
            }

            return symbol;
        } else {
            String[] vs = feature.getValues();
            // Attributes are loaded from the layer on demand, so a layer must be set when features
            // arrive without values.
            if (vs == null) {
                layer.loadFeatureAttribute(feature);
                vs = feature.getValues();
            }
            ISymbol symbol = this.symbol;

            if (typeFieldIndex != -1) {
                // A missing type value is treated as "0", and that "0" is written back into the
                // feature's own values array.
                if (vs[typeFieldIndex] == null) {
                    vs[typeFieldIndex] = "0";
                }
                symbol = (ISymbol) syms.get(vs[typeFieldIndex]);
                if (symbol == null) {
                    symbol = this.symbol;
                }
            }

            if (angleFieldIndex != -1) {
                // A missing angle is treated as "0", which rotates the symbol to 0 degrees, and it
                // is written back like the type value.
                if (vs[angleFieldIndex] == null) {
                    vs[angleFieldIndex] = "0";
                }
                // Uses the same conversion as the key path, so 3.14159 radians gives about -180
                // degrees.
                double a = Float.parseFloat(vs[angleFieldIndex]);
                a = a / Math.PI * 180.0;
                float angle = -(float) a;
                ((IMarkerSymbol) symbol).setAngle(angle);
            }

            if (standard != 0 && rate > 0) {
                ((IPictureMarkerSymbol) symbol).setRate(rate);
            }

            return symbol;
        }
    }

    @Override
    public int getSymbolCount() {
        return syms.size();
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setSymbol(int index, ISymbol symbol) {
        if (symbol == null) {
            return;
        }
        String key = String.format("%d", index);
        syms.remove(key);
        syms.put(key, symbol);
    }

    @Override
    public void setFieldIndex(int index) {
        typeFieldIndex = index;
    }

    public int getFieldIndex() {
        return typeFieldIndex;
    }

    public void setAngleFieldIndex(int index) {
        angleFieldIndex = index;
    }

    public int getAngleFieldIndex() {
        return angleFieldIndex;
    }

    /**
     * Returns null rather than an empty array when the table is empty. Key order follows the
     * Hashtable enumeration and is not sorted.
     */
    public String[] getKeys() {
        int c = syms.size();
        if (c == 0)
            return null;
        String keys[] = new String[c];
        Enumeration enu = syms.keys();
        for (int i = 0; i < c; ++i) {
            keys[i] = (String) enu.nextElement();
        }
        return keys;
    }

    public UniqueValueRenderer(ISymbol symbol, IShapefileLayer layer) {
        this.symbol = symbol;
        this.layer = layer;
        standard = 0;
    }

    public void setLayer(IShapefileLayer sl) {
        layer = sl;
    }

    /**
     * Takes effect only when the representative symbol from getSymbolByFeature(null) is a picture
     * marker. Otherwise standard keeps its previous value.
     */
    public void setStandardZoom(float d) {
        ISymbol sym = getSymbolByFeature(null);
        if (sym == null)
            return;
        if (sym != null && !(sym instanceof IPictureMarkerSymbol)) {
            return;
        }

        standard = d;
    }

    public float getStandardZoom() {
        return standard;
    }

    @Override
    public void draw(IFeatureClass fc, IDisplay display) {
        if (standard != 0) {
            // For example, standard 2 at a current zoom of 4 gives rate 0.5, which
            // getSymbolByFeature then sets on each picture marker.
            rate = standard / display.getDisplayTransformation().getZoom();
        }

        super.draw(fc, display);

        // After drawing, every symbol in the table gets angle 0 and the current rate again. The
        // default symbol is covered only if it is also stored in the table.
        if (angleFieldIndex != -1 || standard != 0) {
            Enumeration enu = syms.elements();
            int c = syms.size();
            for (int i = 0; i < c; ++i) {
                ISymbol sym = (ISymbol) enu.nextElement();
                if (angleFieldIndex != -1)
                    ((IMarkerSymbol) sym).setAngle(0);
                if (standard != 0)
                    ((IPictureMarkerSymbol) sym).setRate(rate);
            }
        }
    }

}
