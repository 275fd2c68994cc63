package cn.braverex.gridgis.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files. The static methods read in one go; an instance reads one file piece by piece.
 * Failures give null instead of an exception.
 */
public final class FileReader
{
	private InputStream in;

	public FileReader(String path)
	{
		open(path);
	}

	/**
	 * Opens path, closing any file opened before.
	 *
	 * @return false when the file cannot be opened
	 */
	public boolean open(String path)
	{
		close();
		try
		{
			in = new FileInputStream(path);
			return true;
		} catch (IOException e)
		{
			return false;
		}
	}

	public void skip(int n)
	{
		if (in == null)
			return;
		try
		{
			long left = n;
			while (left > 0)
			{
				long s = in.skip(left);
				if (s <= 0)
					break;
				left -= s;
			}
		} catch (IOException e)
		{
		}
	}

	/**
	 * The next n bytes, or null when fewer than n remain.
	 */
	public byte[] read(int n)
	{
		if (in == null)
			return null;
		try
		{
			byte[] b = new byte[n];
			int got = 0;
			while (got < n)
			{
				int r = in.read(b, got, n - got);
				if (r < 0)
					return null;
				got += r;
			}
			return b;
		} catch (IOException e)
		{
			return null;
		}
	}

	public void close()
	{
		if (in == null)
			return;
		try
		{
			in.close();
		} catch (IOException e)
		{
		}
		in = null;
	}

	/**
	 * @return the whole file, or null when it cannot be read
	 */
	public static byte[] readAll(String path)
	{
		if (path == null)
			return null;
		File file = new File(path);
		if (!file.isFile())
			return null;
		return read(path, 0, (int) file.length());
	}

	/**
	 * length bytes from offset; fewer when the file ends first, null when it cannot be read.
	 */
	public static byte[] read(String path, int offset, int length)
	{
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(path);
			long left = offset;
			while (left > 0)
			{
				long s = in.skip(left);
				if (s <= 0)
					break;
				left -= s;
			}
			byte[] b = new byte[length];
			int got = 0;
			while (got < length)
			{
				int r = in.read(b, got, length - got);
				if (r < 0)
					break;
				got += r;
			}
			if (got < length)
			{
				byte[] shorter = new byte[got];
				System.arraycopy(b, 0, shorter, 0, got);
				b = shorter;
			}
			return b;
		} catch (IOException e)
		{
			return null;
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (IOException e)
				{
				}
			}
		}
	}
}
