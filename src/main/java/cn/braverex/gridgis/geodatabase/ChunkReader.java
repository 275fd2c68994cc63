/*
 * Reads a byte range from data stored as files named dataSourcePath plus an index, each holding
 * splitIndex bytes. Any failure prints the stack trace and returns null.
 */
package cn.braverex.gridgis.geodatabase;

import java.io.File;
import java.io.FileInputStream;

final class ChunkReader {
	private DataProvider provider;
	
	ChunkReader(DataProvider provider) {
		this.provider = provider;
	}
	
	// Reads len bytes at pos from data split over numbered files of splitIndex bytes each
	byte[] readBytes(int pos, int len) {
		try {
			int rpos = 0;
			int bpos = 0;
			int count = 0;
			
			// For example, with splitIndex 1000, pos 2500 and len 1800, the read starts in file 2
			// after skipping 500 bytes. It takes 500 bytes there, all 1000 bytes of file 3, and
			// then 300 bytes of file 4.
			int idx = pos/provider.splitIndex;
			String fileName = provider.dataSourcePath+idx;
			File df = new File(fileName);
			FileInputStream fis = new FileInputStream(df);
			
			count = pos - provider.splitIndex*idx;			
			// Skips the in-file offset in pieces of at most 200000 bytes, so each discarded buffer
			// stays bounded in size.
			while (count > 200000) {
				fis.read(new byte[200000]);
				count -= 200000;
				System.gc();
			}
			fis.read(new byte[count]);				
			System.gc();
						
			idx++;
			bpos = provider.splitIndex*idx;
			byte[] buf = new byte[len];
			if (pos + len > bpos) {				
				rpos = bpos - pos;				
				fis.read(buf, 0, rpos);
				
				int loop = (len-rpos)/provider.splitIndex;					
				for (int i = 0; i < loop; i++) {
					fis.close();
					df = new File(provider.dataSourcePath+idx);
					fis = new FileInputStream(df);
					fis.read(buf, rpos, provider.splitIndex);					
					rpos += provider.splitIndex;
					
					idx++;						
				}
				
				fis.close();
				df = new File(provider.dataSourcePath+idx);
				fis = new FileInputStream(df);
				fis.read(buf, rpos, len-rpos);
			} else 
				fis.read(buf);
			
			fis.close();
			return buf;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
