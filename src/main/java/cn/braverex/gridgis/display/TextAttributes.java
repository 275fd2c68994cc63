/*
 * Read access to a label's text and its packed integer color.
 */
package cn.braverex.gridgis.display;

 interface TextAttributes {
  public int getColor();
  public String getText();
}
