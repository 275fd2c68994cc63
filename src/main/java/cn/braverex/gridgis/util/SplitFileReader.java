/*
 * Reads one byte range from a file split into numbered chunks, named path plus index with
 * chunkSize bytes each, opening new streams on every call. It skips to the offset inside the
 * starting chunk, then copies the rest of that chunk, any whole chunks, and a tail from the chunk
 * after them. A missing later chunk ends the read early and leaves the rest of the returned array
 * zero. Exceptions print a stack trace and return null.
 */
package cn.braverex.gridgis.util;

import java.io.File;
import java.io.FileInputStream;

public final class SplitFileReader
{
	public static byte[] readSplitFile(String tmpFileName, int chunkSize,
			int start, int length)
	{
		try
		{
			byte[] tmpBuffer;
			int tmpFileIndex = start / chunkSize;

			File file = new File(tmpFileName + tmpFileIndex);

			FileInputStream fis = new FileInputStream(file);

			// Example: chunkSize 1000, start 2500 opens chunk 2 and skips 500 bytes.
			int seekNum = start - tmpFileIndex * chunkSize;

			int endPos = chunkSize * (tmpFileIndex + 1);
			if (seekNum != 0)
			{
				if (start <= endPos)
				{
					// Skips by reading 200000-byte pieces, so each temporary array stays bounded.
					while (seekNum > 200000)
					{
						tmpBuffer = new byte[200000];
						fis.read(tmpBuffer);
						seekNum -= 200000;
						System.gc();
					}
					tmpBuffer = new byte[seekNum];
					fis.read(tmpBuffer);

					System.gc();
				} else
				{
					int offset = start - endPos;
					int addCount = offset / chunkSize;
					tmpFileIndex = tmpFileIndex + 1 + addCount;
					fis.close();
					file = new File(tmpFileName + tmpFileIndex);
					fis = new FileInputStream(file);
					tmpBuffer = new byte[offset - addCount * chunkSize];
					fis.read(tmpBuffer);
					endPos = chunkSize * (tmpFileIndex + 1);
				}
			}

			byte[] resultBuffer = new byte[length];
			if (start + length > endPos)
			{
				// Split
				int readedLen = endPos - start;
				fis.read(resultBuffer, 0, readedLen);

				int tmpFileNum = (length - readedLen) / chunkSize;
				tmpFileIndex = tmpFileIndex + 1;
				for (int i = 0; i < tmpFileNum; i++)
				{
					fis.close();
					file = new File(tmpFileName + tmpFileIndex);
					if (!file.exists())
					{
						return resultBuffer;
					}

					fis = new FileInputStream(file);
					fis.read(resultBuffer, readedLen, chunkSize);
					readedLen += chunkSize;
					tmpFileIndex++;
				}

				fis.close();
				file = new File(tmpFileName + tmpFileIndex);
				if (file.exists())
				{
					fis = new FileInputStream(file);

					fis.read(resultBuffer, readedLen, length - readedLen);
					fis.close();
				}
			} else
			{
				fis.read(resultBuffer);
				fis.close();
			}

			return resultBuffer;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
}
