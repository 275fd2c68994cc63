/*
 * Integer codes for measurement units, from 0 for unknown units through 12 for decimeters. The
 * order does not follow magnitude, since decimeters comes after decimal degrees.
 */
package cn.braverex.gridgis.display;

final public class Units {
    public static final int UnknownUnits = 0;
    public static final int Inches = 1;
    public static final int Points = 2;
    public static final int Feet = 3;
    public static final int Yards = 4;
    public static final int Miles = 5;
    public static final int NauticalMiles = 6;
    public static final int Millimeters = 7;
    public static final int Centimeters = 8;
    public static final int Meters = 9;
    public static final int Kilometers = 10;
    public static final int DecimalDegrees = 11;
    public static final int Decimeters = 12;
}
