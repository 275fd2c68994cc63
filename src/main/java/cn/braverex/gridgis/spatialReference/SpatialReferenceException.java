/*
 * Checked exception caught by the coordinate conversions, which then return null; carries an
 * optional message.
 */
package cn.braverex.gridgis.spatialReference;

public class SpatialReferenceException extends Exception {
    public SpatialReferenceException ()
    {
        super();
    }
    public SpatialReferenceException (String s)
    {
        super(s);
    }
}
