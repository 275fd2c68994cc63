/*
 * Unchecked exception with no message or fields of its own.
 */
package cn.braverex.gridgis.util;

@SuppressWarnings("serial")
final class SvgParseException extends RuntimeException
{

}
