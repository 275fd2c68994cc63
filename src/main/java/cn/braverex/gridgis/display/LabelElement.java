/*
 * Holds one pending text label for the display. It is either an anchor point with text, size,
 * color and an optional font name and style, or a path of points along which the text is laid out.
 */
package cn.braverex.gridgis.display;

import java.util.Vector;

class LabelElement {
  int x;
  int y;
  String text;
  int color;

  /**
   * True only for the path constructor. In that case x and y stay zero. The point constructors
   * leave path, angle and charByChar unset.
   */
  boolean usesPath;
  Vector path;
  double angle;
  boolean charByChar;

  String fontName;
  int size;
  int style;

  LabelElement(Display display, int x, int y, String text, int size, int color) {
    this.x = x;
    this.y = y;
    this.text = text;
    this.size = size;
    this.color = color;
    this.usesPath = false;
  }

  LabelElement(Display display, int x, int y, String text, String fontName, int size, int style,
      int color) {
    this.x = x;
    this.y = y;
    this.text = text;
    this.fontName = fontName;
    this.size = size;
    this.style = style;
    this.color = color;
    this.usesPath = false;
  }

  LabelElement(Display display, Vector path, boolean charByChar, double angle, String text, int size,
      int color) {
    this.text = text;
    this.size = size;
    this.color = color;
    this.path = path;
    this.charByChar = charByChar;
    this.angle = angle;
    this.usesPath = true;
  }
}
