/*
 * Serializes a record pairing a layer name with an old and a new feature version, either of which
 * may be absent. The layout is a 4-byte record id, a 2-byte name length and the UTF-8 name. Each
 * feature then follows as a 4-byte length and that many bytes, where length 0 means no feature.
 * toBytes writes this layout, and readFromBytes reads it back from any offset in a larger buffer.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.util.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

final class LayerFeatureRecord
{
    int recordId;
    String layerName;
    IFeature oldFeature;
    IFeature newFeature;

    /**
     * The store argument is not kept.
     */
    LayerFeatureRecord(ShapeLayerStore store, int recordId, String layerName, IFeature oldFeature, IFeature newFeature)
    {
        this.recordId = recordId;
        this.layerName = layerName;
        this.oldFeature = oldFeature;
        this.newFeature = newFeature;
    }

    /** Reads the record at {@code offset} and returns the number of bytes consumed. */
    int readFromBytes(byte[] data, int offset)
    {
        // The start offset is remembered so that the return value is the record's length; for
        // example, name "ab" with no features gives 4 + 2 + 2 + 4 + 4 = 16 bytes.
        int start = offset;
        this.recordId = Converter.bytesToIntLittleEndian(data, offset);
        offset += 4;

        int nameLength = Converter.bytesToShortLittleEndian(data, offset);
        offset += 2;

        try
        {
            this.layerName = new String(data, offset, nameLength, "utf-8");
            offset += nameLength;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        this.oldFeature = null;
        int featureLength = Converter.bytesToIntLittleEndian(data, offset);
        offset += 4;
        if (featureLength > 0)
        {
            this.oldFeature = new Feature(null, null);
            ((Feature)(this.oldFeature)).fromBinary(data, offset);
            // The offset advances by the stored length rather than by what fromBinary reads, so
            // the next field is found at the position the length gives.
            offset += featureLength;
        }

        this.newFeature = null;
        featureLength = Converter.bytesToIntLittleEndian(data, offset);
        offset += 4;
        if (featureLength > 0)
        {
            this.newFeature = new Feature(null, null);
            ((Feature)(this.newFeature)).fromBinary(data, offset);
            offset += featureLength;
        }

        return offset - start;
    }

    byte[] toBytes()
    {
        byte[] bytes = null;

        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(Converter.intToBytes(this.recordId));
            bytes = this.layerName.getBytes("utf-8");
            stream.write(Converter.shortToBytes((short)(bytes.length)));
            stream.write(bytes);
            // For a missing feature the zero length is the only thing written, through the shared
            // write below; for a present one the length is written here and the feature bytes
            // below.
            if (this.oldFeature == null)
            {
                bytes = Converter.intToBytes(0);
            }
            else
            {
                bytes = this.oldFeature.toBinary();
                stream.write(Converter.intToBytes(bytes.length));
            }

            stream.write(bytes);
            if (this.newFeature == null)
            {
                bytes = Converter.intToBytes(0);
            }
            else
            {
                bytes = this.newFeature.toBinary();
                stream.write(Converter.intToBytes(bytes.length));
            }

            stream.write(bytes);
            bytes = stream.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        return bytes;
    }

    @Override
    public String toString()
    {
        return recordId + ",layerName=" + this.layerName + ",oldFID=" + (this.oldFeature == null ? "null" : this.oldFeature.getOid()) + ",newFID" + (this.newFeature == null ? "null" : this.newFeature.getOid());
    }
}
