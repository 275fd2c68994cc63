package cn.braverex.gridgis.util;

import java.io.InputStreamReader;

/**
 * A line reader over the map and XML files. The size is the buffer size in characters.
 */
public class BufferedReader extends java.io.BufferedReader
{
	public BufferedReader(InputStreamReader in)
	{
		super(in);
	}

	public BufferedReader(InputStreamReader in, int size)
	{
		super(in, size > 0 ? size : 8192);
	}
}
