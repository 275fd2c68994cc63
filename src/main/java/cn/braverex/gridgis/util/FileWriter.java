package cn.braverex.gridgis.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a file. Failures are swallowed: the file is a cache or a note, and the callers go on
 * without it.
 */
public final class FileWriter
{
	private OutputStream out;

	public FileWriter()
	{
	}

	/**
	 * @param create true makes the file new, replacing an old one; false appends to it
	 * @return false when the file cannot be opened
	 */
	public boolean open(String path, boolean create)
	{
		close();
		try
		{
			out = new FileOutputStream(path, !create);
			return true;
		} catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Writes the low byte of b.
	 */
	public void write(int b)
	{
		try
		{
			if (out != null)
				out.write(b);
		} catch (IOException e)
		{
		}
	}

	public void write(byte[] b)
	{
		try
		{
			if (out != null)
				out.write(b);
		} catch (IOException e)
		{
		}
	}

	/**
	 * Writes s as UTF-8.
	 */
	public void write(String s)
	{
		try
		{
			write(s.getBytes("UTF-8"));
		} catch (IOException e)
		{
		}
	}

	public void close()
	{
		if (out == null)
			return;
		try
		{
			out.close();
		} catch (IOException e)
		{
		}
		out = null;
	}
}
