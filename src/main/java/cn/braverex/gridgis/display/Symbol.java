/*
 * Common abstract base for the symbol types; it adds nothing to ISymbol.
 */
package cn.braverex.gridgis.display;

public abstract class Symbol implements ISymbol {
}
