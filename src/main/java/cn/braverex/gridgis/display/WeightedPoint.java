/*
 * A point with a float weight. toString prints x, y and weight separated by spaces, using the
 * default six decimal places of %f.
 */
package cn.braverex.gridgis.display;

final class WeightedPoint {
  public double x;
  public double y;
  public float weight;
  public WeightedPoint(Display display, double x, double y, float weight) {
    this.x = x;
    this.y = y;
    this.weight = weight;
  }

  @Override
  public String toString() {
    return String.format("%f %f %f", this.x, this.y, this.weight);
  }
}
