package cn.braverex.ucmap;

/**
 * draw builds tile URLs only for GOOGLE and BING.
 */
@SuppressWarnings("rawtypes")
public enum OpenSourceMapLayer$OpenSourceMapType { GOOGLE, BING, BAIDU};
