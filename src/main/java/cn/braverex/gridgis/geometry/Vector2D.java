/*
 * Plain x, y pair holding the difference vector between two points.
 */
package cn.braverex.gridgis.geometry;

class Vector2D {

    double x;
    double y;

    Vector2D(double sx, double sy) {
        x = sx;
        y = sy;
    }
}
