/*
 * Reads byte ranges from a file stored as numbered chunks named path plus index, each chunkSize
 * bytes long. One chunk stream stays open between calls, so a read further ahead skips forward
 * instead of reopening. read hands off to internalRead, which returns the previous buffer when the
 * same start is asked for again. It reopens the chunk when start lies behind the current position
 * and joins ranges that cross chunk boundaries. Failures print a stack trace and yield null; close
 * releases the open stream.
 */
package cn.braverex.gridgis.util;

import java.io.File;
import java.io.FileInputStream;

public final class SplitFileJumpReader
{
	private FileInputStream fis;
	private File f;

	private byte[] buffer;
	private int cachedOffset;

	private String tmpFileName;
	private int chunkSize;

	private int filePos;
	private int fileIndex;

	public SplitFileJumpReader(String path, int chunkSize)
	{
		this.tmpFileName = path;
		this.chunkSize = chunkSize;
		this.cachedOffset = -1;
	}

	private byte[] internalRead(int start, int length)
	{
		// Only start is compared, so a repeated start with a different length returns the earlier
		// buffer.
		if (start == cachedOffset)
		{
			return this.buffer;
		}

		buffer = null;
		byte[] tmpBuffer;
		try
		{
			// Example: chunkSize 1000, start 2500 gives chunk 2, whose first byte is global offset
			// 2000.
			int tmpFileIndex = start / chunkSize;

			// A FileInputStream only moves forward, so a start behind the current position reopens
			// the chunk from its beginning.
			if (f != null && start < filePos)
			{
				fis.close();
				fis = null;
				f = null;
			}

			if (f == null)
			{
				f = new File(tmpFileName + tmpFileIndex);
				fis = new FileInputStream(f);
				filePos = tmpFileIndex * chunkSize;
				fileIndex = tmpFileIndex;
			}

			int seekNum = start - filePos;
			int endPos = chunkSize * (fileIndex + 1);
			// A start where the open chunk ends (the last read ended there) opens the next chunk.
			if (seekNum != 0 || start == endPos)
			{
				if (start < endPos)
				{
					int skipNum = seekNum;
					// Skipping is done by reading 200000-byte pieces so no temporary array grows
					// larger than that.
					while (skipNum > 200000)
					{
						tmpBuffer = new byte[200000];
						fis.read(tmpBuffer);
						skipNum -= 200000;
						System.gc();
					}

					tmpBuffer = new byte[skipNum];
					fis.read(tmpBuffer);

					System.gc();
				} else
				{
					// Example: chunkSize 1000, endPos 2000, start 3500 gives offset 1500, addCount
					// 1, chunk 3, and 500 bytes skipped.
					int offset = start - endPos;
					int addCount = offset / chunkSize;
					fileIndex = fileIndex + 1 + addCount;
					fis.close();
					fis = null;
					f = null;
					f = new File(tmpFileName + fileIndex);
					fis = new FileInputStream(f);
					tmpBuffer = new byte[offset - addCount * chunkSize];
					fis.read(tmpBuffer);
					endPos = chunkSize * (fileIndex + 1);
				}
			}

			buffer = new byte[length];
			if (start + length > endPos)
			{
				// Split
				int readedLen = endPos - start;
				fis.read(buffer, 0, readedLen);

				// Example: chunkSize 1000, start 1800, length 2500 reads 200 bytes from chunk 1,
				// chunks 2 and 3 whole, then 300 bytes from chunk 4.
				int tmpFileNum = (length - readedLen) / chunkSize;
				tmpFileIndex = tmpFileIndex + 1;
				for (int i = 0; i < tmpFileNum; i++)
				{
					fis.close();
					fis = null;
					f = null;
					f = new File(tmpFileName + tmpFileIndex);
					fis = new FileInputStream(f);
					fis.read(buffer, readedLen, chunkSize);
					readedLen += chunkSize;
					tmpFileIndex++;
				}

				fis.close();
				fis = null;
				f = null;
				// With the stream closed here, the next call goes through the f == null branch and
				// reopens a chunk.
				if (readedLen < length)
				{
					f = new File(tmpFileName + tmpFileIndex);
					fis = new FileInputStream(f);

					fis.read(buffer, readedLen, length - readedLen);
				}
			} else
			{
				fis.read(buffer);
			}

			filePos += seekNum;
			filePos += length;

			fileIndex = tmpFileIndex;
			cachedOffset = start;

			return buffer;
		} catch (Exception ex)
		{
			ex.printStackTrace();

			return null;
		}
	}

	public void close()
	{
		try
		{
			fis.close();
			fis = null;
			f = null;
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public byte[] read(int offset, int length)
	{
		return internalRead(offset, length);
	}
}
