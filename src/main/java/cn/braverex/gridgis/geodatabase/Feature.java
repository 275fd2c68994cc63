/*
 * Feature record that pairs a geometry with attribute strings, an object id and optional name,
 * second name, key and second key fields. clone copies the attribute array and, when deep, also
 * copies the geometry. toBinary and fromBinary write and read one feature in this order: oid,
 * shape byte length, shape bytes in the shapefile geometry encoding, attribute count, then for
 * each attribute a length followed by its UTF-8 bytes.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.shapefile.ShapefileLayer;
import cn.braverex.gridgis.util.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class Feature implements IFeature, Serializable {
    protected int oid;
    protected IGeometry geometry;
    protected String[] values;
    protected String name;
    protected String name2;

    protected String key;
    protected String key2;
    protected int otherAttOffset;

    public Feature(IGeometry geom, String[] values) {
        this.geometry = geom;
        this.values = values;
    }

    /**
     * The fullest constructor, which clone uses. It sets every field except values and
     * otherAttOffset, which clone assigns afterwards.
     */
    public Feature(IGeometry geom, String name, String name2, String key, String key2, int id) {
        this.geometry = geom;
        this.name = name;
        this.name2 = name2;
        this.key = key;
        this.key2 = key2;
        oid = id;
    }

    public Feature(IGeometry geom, String name, String name2, int id) {
        this.geometry = geom;
        this.name = name;
        this.name2 = name2;
        oid = id;
    }

    public Feature(IGeometry geom, String name, int id) {
        this.geometry = geom;
        this.name = name;
        oid = id;
    }

    public Feature(IGeometry geom, String name, String name2, String key, int id) {
        this.geometry = geom;
        this.name = name;
        this.name2 = name2;
        this.key = key;
        oid = id;
    }

    /**
     * otherAttOffset is the offset of the other attributes in the attribute file (-1: none).
     */
    public Feature(IGeometry geom, String name, int id, int sign, int otherAttOffset) {
        this.geometry = geom;
        this.name = name;
        oid = id;
        this.otherAttOffset = otherAttOffset;
    }

    public int getOid() {
        return this.oid;
    }

    public void setOid(int id) {
        this.oid = id;
    }

    public IGeometry getShape() {
        return geometry;
    }

    @Override
    public IEnvelope getExtent() {
        // Delegates to the geometry, so after delete() this throws a NullPointerException.
        return geometry.getEnvelope();
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public final void delete() {
        // Clears only the geometry; attributes, names and keys stay.
        geometry = null;
    }

    public final String getValue(int valueIndex) {
        // There is no bounds check, so an index outside values, or a null values array, throws.
        return values[valueIndex];
    }

    public final String[] getValues() {
        return values;
    }

    public final boolean setValues(String[] attrValues) {
        values = null;
        values = attrValues;
        return true;
    }

    @Override
    public IFeature clone(boolean deep, boolean withRelateChild) {
        String[] ss = null;
        // A null or empty array clones to null, so a clone of a feature with zero attributes has
        // values null rather than an empty array.
        if (values != null && values.length > 0) {
            ss = new String[values.length];
            for (int i = 0; i < values.length; ++i) {
                ss[i] = values[i];
            }
        }

        IGeometry geom = this.geometry;
        // A shallow clone shares the geometry object with this feature. A deep clone copies the
        // geometry only when it implements IClone, then recomputes the copy's envelope.
        if (deep) {
            if (this.geometry instanceof IClone) {
                geom = (IGeometry) ((IClone) this.geometry).Clone();
                geom.recalcEnvelope();
            }
        }

        Feature f = new Feature(geom, this.name, this.name2, this.key, this.key2, this.oid);
        f.otherAttOffset = this.otherAttOffset;
        f.setValues(ss);
        return f;
    }

    public final void setShape(IGeometry g) {
        if (geometry != null) {
            geometry = null;
        }
        geometry = g;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String s) {
        name = null;
        name = s;
    }

    @Override
    public String getName2() {
        return this.name2;
    }

    @Override
    public void setName2(String s) {
        name2 = null;
        name2 = s;
    }

    @Override
    public int getOtherAttOffset() {
        return otherAttOffset;
    }

    @Override
    public final void setValue(int valueIndex, String value) {
        this.values[valueIndex] = value;
    }

    @Override
    public final int getFeatureType() {
        return 0;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public void setKey(String s) {
        this.key = s;
    }

    @Override
    public String getKey2() {
        return this.key2;
    }

    public void setKey2(String s) {
        this.key2 = s;
    }

    public final IGeometry getShapeCopy() {
        // The geometry must implement IClone, or the cast throws a ClassCastException.
        return (IGeometry) ((IClone) this.geometry).Clone();
    }

    public byte[] toBinary() {
        // The shape is encoded first so its byte length can be written ahead of it, which lets
        // fromBinary skip past it.
        byte[] shapeByte = ShapefileLayer.geometryToByteArray(this.geometry);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
            byteOut.write(Converter.intToBytes(oid));
            byteOut.write(Converter.intToBytes(shapeByte.length));
            byteOut.write(shapeByte);
            // A feature with no values writes a count of 0, which fromBinary reads back as values
            // null.
            if (values != null) {
                int fieldCount = values.length;
                byteOut.write(Converter.intToBytes(fieldCount));

                for (int i = 0; i < fieldCount; ++i) {
                    byte[] bytval = null;
                    if (values[i] != null) {
                        // The length counts UTF-8 bytes, not characters, so a two-character
                        // Chinese name takes 6 bytes.
                        bytval = values[i].getBytes("utf-8");
                        byteOut.write(Converter.intToBytes(bytval.length));
                    } else {
                        // a null value is written as length 0
                        bytval = Converter.intToBytes(0);
                    }
                    // For a null value this writes the 4-byte zero length. fromBinary reads it
                    // back as a null entry because the length is not positive.
                    byteOut.write(bytval);
                }
            } else {
                byteOut.write(Converter.intToBytes(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteOut.toByteArray();
    }

    public int fromBinary(byte[] buffer, int offset) {
        int off = offset;

        oid = Converter.bytesToIntLittleEndian(buffer, off);
        off += 4;

        int shapeLen = Converter.bytesToIntLittleEndian(buffer, off);
        off += 4;

        // The geometry decoder reads from off. The cursor then moves on by the recorded shape
        // length, not by however many bytes the decoder consumed.
        geometry = ShapefileLayer.byteArrayToGeometry(buffer, off);

        off += shapeLen;

        int attCount = Converter.bytesToIntLittleEndian(buffer, off);
        off += 4;

        values = null;

        if (attCount > 0) {
            values = new String[attCount];

            // Entries with length 0 stay null, so empty strings and null values both come back as
            // null.
            for (int i = 0; i < attCount; ++i) {
                int len;
                try {
                    len = Converter.bytesToIntLittleEndian(buffer, off);
                    off += 4;

                    if (len > 0) {
                        values[i] = new String(buffer, off, len, "utf-8");
                        off += len;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        // Returns the number of bytes consumed, so consecutive features can be read from one
        // buffer. That is 12 header bytes, plus the shape length, plus 4 bytes per attribute, plus
        // the attributes' byte lengths.
        return off - offset;
    }

}
