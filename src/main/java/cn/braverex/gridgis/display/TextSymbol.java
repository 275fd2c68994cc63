/*
 * Text symbol holding a label's string, size, rotation angle, packed color, alignments and
 * right-to-left flag. Drawing hands the geometry and this symbol to the display's DrawText, which
 * does the layout and reads these values back through the getters. Setting a value on a shared
 * symbol changes it for every later draw that uses the symbol.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

final public class TextSymbol extends Symbol implements TextAttributes {
  private float angle;
  private float size;
  private short horizontalAlignment;
  private short verticalAlignment;
  private String text;
  private int color;
  private boolean rightToLeft;

  public TextSymbol() {
    super();
    // Only size gets a default, 10. Angle, color and both alignments start at zero, text starts at
    // null, and rightToLeft starts at false.
    this.size = 10f;
  }

  public TextSymbol(float size, float angle, int color,
      short horizontalAlignment, short verticalAlignment, String text, boolean rightToLeft) {
    super();
    this.angle = angle;
    this.size = size;
    this.color = color;
    this.horizontalAlignment = horizontalAlignment;
    this.verticalAlignment = verticalAlignment;
    this.text = text;
    this.rightToLeft = rightToLeft;
  }

  @Override
  public final void draw(IDisplay display, IGeometry geom) {
    // The display does the actual placement and rendering; this symbol only supplies its
    // attributes.
    display.DrawText(geom, this);
  }

  public final float getAngle() {
    return this.angle;
  }

  @Override
  public final int getColor() {
    return this.color;
  }

  public final short getHorizontalAlignment() {
    return this.horizontalAlignment;
  }

  public final boolean getRightToLeft() {
    return this.rightToLeft;
  }

  public final float getSize() {
    return this.size;
  }

  @Override
  public final String getText() {
    return this.text;
  }

  public final short getVerticalAlignment() {
    return this.verticalAlignment;
  }

  public final void setAngle(float newVal) {
    this.angle = newVal;
  }

  public final void setColor(int newVal) {
    this.color = newVal;
  }

  /**
   * Packs the channels as 0xRRGGBB, so red 255, green 128 and blue 0 give 0xFF8000. The channels
   * are not masked, so a value above 255 sets bits of the next higher channel.
   */
  public final void setColor(int red, int green, int blue) {
    this.color = red << 16 | green << 8 | blue;
  }

  public final void setHorizontalAlignment(short horizontalAlignment) {
    this.horizontalAlignment = horizontalAlignment;
  }

  @Override
  public final void queryBoundary(IDisplay display, IGeometry geom, IEnvelope envelope) {
  }

  public final void setRightToLeft(boolean newVal) {
    this.rightToLeft = newVal;
  }

  public final void setSize(float newVal) {
    this.size = newVal;
  }

  public final void setText(String newVal) {
      this.text = newVal;
  }

  public final void setVerticalAlignment(short newVal) {
    this.verticalAlignment = newVal;
  }

  public final void getTextSize(IDisplayTransformation display, String str, Float width, Float height) {
  }

}
