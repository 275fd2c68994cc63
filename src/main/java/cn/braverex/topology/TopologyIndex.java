/*
 * Answers node and edge queries on a road-network topology stored on disk. The constructor loads
 * three things: a node index from a .llti file beside indexFile, a square grid of cell blocks from
 * llt.spi in the same directory, and an optional id set from mapdata.spc. Each cell's node data is
 * read lazily from indexFile on first use and cached in CellBlock.data, which all query methods
 * share. Node ids are 1-based positions in entries. getStartNodes and getEndNodes return only what
 * the latest findNearestNodes call produced.
 */
package cn.braverex.topology;

import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.FileReader;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

class TopologyIndex {
	private Grid grid;
	private IndexEntry[] entries;
	private String filePath;
	/**
	 * Caps the length of startNodes and of endNodes.
	 */
	private int maxResults = 10;
	private int[] startNodes, endNodes;
	/**
	 * Stays null when mapdata.spc is absent, so hasMapData then returns 0 for every id.
	 */
	private Hashtable idMap = null;

	public TopologyIndex(String indexFile, int maxResults) {
		this.maxResults = maxResults;
		filePath = indexFile;
		// The kept prefix includes the dot: "/d/net.dat" gives "/d/net." and then "/d/net.llti". A
		// path with no dot yields plain "llti".
		int pos = indexFile.lastIndexOf(".") + 1;
		String fileWithoutExt = indexFile.substring(0, pos);
		String llti = fileWithoutExt + "llti";
		byte[] lltiFileContent = FileReader.readAll(llti);

		// Each record is 7 bytes: row, col, a 4-byte little-endian offset and one count byte.
		// Integer division drops any trailing partial record.
		int count = lltiFileContent.length / 7;
		entries = new IndexEntry[count];

		int offset = 0;
		for (int i = 0; i < count; ++i) {
			byte row = lltiFileContent[offset++];
			byte col = lltiFileContent[offset++];
			int start = Converter.bytesToIntLittleEndian(lltiFileContent,
					offset);
			offset += 4;
			// This byte is read only to keep the offset aligned; IndexEntry does not store it.
			byte count2 = lltiFileContent[offset++];
			entries[i] = new IndexEntry(row, col, start, count2);

		}

		// llt.spi is taken from the directory of indexFile, not from the .llti name.
		String file = indexFile.substring(0, indexFile.lastIndexOf(File.separator) + 1);
		file += "llt.spi";
		byte[] spi = FileReader.readAll(file);
		offset = 0;
		// The header is 18 bytes: the grid side length as a short, then min x, min y, cell width
		// and cell height as floats. The grid is size by size.
		short size = Converter.bytesToShortLittleEndian(spi, offset);
		offset += 2;
		float minX = Converter.bytesToFloatLittleEndian(spi, offset);
		offset += 4;
		float minY = Converter.bytesToFloatLittleEndian(spi, offset);
		offset += 4;
		float cellWidth = Converter.bytesToFloatLittleEndian(spi, offset);
		offset += 4;
		float cellHeight = Converter.bytesToFloatLittleEndian(spi, offset);
		offset += 4;

		CellBlock[][] cells = new CellBlock[size][];
		for (short i = 0; i < size; i++) {
			cells[i] = new CellBlock[size];
		}
		grid = new Grid(cells, size, minX, minY, cellWidth, cellHeight);
		// Cell records follow row by row. Each holds low and high byte bounds in indexFile, a node
		// count, then that many 4-byte node ids. A count of zero leaves the id array null.
		for (short i = 0; i < size; i++){
			for (short j = 0; j < size; j++){
				int blocklow = Converter.bytesToIntLittleEndian(spi, offset);
				offset += 4;
				int blockhigh = Converter.bytesToIntLittleEndian(spi, offset);
				offset += 4;
				short blockNodes = Converter.bytesToShortLittleEndian(spi,
						offset);
				offset += 2;
				int[] indexs = null;
				if (blockNodes > 0){
					indexs = new int[blockNodes];
					for (short k = 0; k < blockNodes; k++){
						indexs[k] = Converter.bytesToIntLittleEndian(spi,
								offset);
						offset += 4;
					}
				}
				cells[i][j] = new CellBlock(blocklow, blockhigh, 
						indexs, blockNodes);
			}
		}

		// Built from the llt.spi path, so mapdata.spc sits in the same directory.
		String idMapFileName = file.substring(0, file.lastIndexOf(File.separator) + 1);
		idMapFileName += "mapdata.spc";
		File idDataFile = new File(idMapFileName);
		if (idDataFile.exists() == false)
			return;
		
		idMap = new Hashtable();
		byte[] idMapFileContent = FileReader.readAll(idMapFileName);
		// The file is a flat list of 4-byte ids. Each id maps to itself, so the table serves as a
		// set.
		int c = idMapFileContent.length / 4;
		offset = 0;
		for (int i = 0; i < c; ++i) {
			int objId = Converter.bytesToIntLittleEndian(idMapFileContent,offset);
			offset += 4;
			idMap.put(objId, objId);
		}
	}

	private byte[] readBlock(CellBlock block) {
		// Reads the byte range from block.low to block.high of indexFile; callers cache the result
		// in block.data.
		return FileReader.read(filePath, block.low, block.high);
	}

	/**
	 * Loads the node's block on the first request if it is not in memory. Returns null only if
	 * the block cannot be read.
	 */
	public EdgeLink getNode(int id) {
		if (id <= 0)
			return null;

		// Ids are 1-based, so id 1 uses entries[0].
		IndexEntry myEntry = entries[id - 1];

		CellBlock block = grid.cells[myEntry.row][myEntry.col];
		if (block.data == null){
			block.data = readBlock(block);
			if (block.data == null)
				return null;
		}

		// A node record starts with its x and y floats at the entry's offset.
		int blockOffset = myEntry.offset;
		float x = Converter.bytesToFloatLittleEndian(block.data, blockOffset);
		blockOffset += 4;
		float y = Converter.bytesToFloatLittleEndian(block.data, blockOffset);

		// A bare node carries type 0 and extra -1; getNeighbors fills those fields from the edge
		// records instead.
		EdgeLink result = new EdgeLink(id, 0, -1, x, y);

		return result;
	}

	// Heap entry ordered by distance to the query point
	private class QueueEntry implements Ordered {
		public int index;
		private float dist;

		public QueueEntry(int index, float dist) {
			this.index = index;
			this.dist = dist;
		}

		/**
		 * The cast assumes the heap holds only QueueEntry objects. Equal distances are not before
		 * each other.
		 */
		public boolean isBefore(Ordered e) {
			return dist < ((QueueEntry) e).dist;
		}
	}

	/**
	 * Fills startNodes and endNodes with the ids of up to maxResults nodes nearest each point,
	 * nearest first. The search covers the cells collectCells returns for the rows and columns one
	 * either side of the point's cell.
	 */
	public void findNearestNodes(float startX, float startY, float endX,
			float endY) {
		GridCell startCell = grid.cellAt(startX, startY);
		Vector cells = grid.collectCells(startCell.row - 1, startCell.row + 1, 
				startCell.col - 1, startCell.col + 1);
		int blocks = cells.size();
		
		// add fails once 2000 entries are held, so any candidates past that are never ranked.
		BinaryHeap heap = new BinaryHeap(2000);
		float dist;
		for (int i = 0; i < blocks; ++i){
			CellBlock block_ = (CellBlock) cells.get(i);
			
			short count = block_.count;
			if (block_.data == null)
				block_.data = readBlock(block_);
			for (short j = 0; j < count; ++j) {
				int index = block_.ids[j];
				IndexEntry entry = entries[index - 1];
				int offset = entry.offset;
				dist = (float) Arithmetic.Distance(startX, startY,
						Converter.bytesToFloatLittleEndian(block_.data, offset),
						Converter.bytesToFloatLittleEndian(block_.data, offset + 4));
				heap.add(new QueueEntry(index, dist));
			}// for j

		}// for i

		// For example, 25 candidates with maxResults 10 give 10 ids, and 4 candidates give 4.
		int t = heap.size();
		if (t > maxResults)
			t = maxResults;
		startNodes = new int[t];
		for (int i = 0; i < startNodes.length; ++i) {
			QueueEntry e = (QueueEntry) heap.poll();
			startNodes[i] = e.index;
		}

		// A fresh heap keeps end-point candidates apart from the start-point ones.
		heap = new BinaryHeap(2000);
		GridCell endCell = grid.cellAt(endX, endY);
		cells = grid.collectCells(endCell.row - 1, endCell.row + 1, 
				endCell.col - 1, endCell.col + 1);
		blocks = cells.size();
		for (int i = 0; i < blocks; ++i){
			CellBlock block_ = (CellBlock) cells.get(i);
			short count = block_.count;
			if (block_.data == null)
				block_.data = readBlock(block_);
			for (short j = 0; j < count; ++j) {
				int index = block_.ids[j];
				IndexEntry entry = entries[index - 1];
				int offset = entry.offset;
				dist = (float) Arithmetic.Distance(endX, endY,
						Converter.bytesToFloatLittleEndian(block_.data, offset),
						Converter.bytesToFloatLittleEndian(block_.data, offset + 4));
				heap.add(new QueueEntry(index, dist));
			}// for j
		}// for i
		
		t = heap.size();
		if (t > maxResults)
			t = maxResults;
		endNodes = new int[t];
		for (int i = 0; i < endNodes.length; ++i) {
			QueueEntry e = (QueueEntry) heap.poll();
			endNodes[i] = e.index;
		}
	}

	/**
	 * Null until findNearestNodes has run.
	 */
	public int[] getStartNodes() {
		return startNodes;
	}

	public int[] getEndNodes() {
		return endNodes;
	}

	public EdgeLink[] getNeighbors(int id) {
		if (id <= 0)
			return null;

		IndexEntry myEntry = entries[id - 1];
		CellBlock block = grid.cells[myEntry.row][myEntry.col];
		// Same lazy load as getNode: returns null only if the block cannot be read.
		if (block.data == null){
			block.data = readBlock(block);
			if (block.data == null)
				return null;
		}

		// The neighbor list follows the 8 coordinate bytes. It is one count byte, then 10-byte
		// records: a 4-byte id, a 2-byte type and a 4-byte extra value.
		int offset = myEntry.offset + 8;
		int neighbors = block.data[offset++];
		EdgeLink[] result = new EdgeLink[neighbors];

		for (byte i = 0; i < neighbors; ++i) {
			int index = Converter.bytesToIntLittleEndian(block.data, offset);
			offset += 4;
			short type = Converter
					.bytesToShortLittleEndian(block.data, offset);
			offset += 2;
			int extra = Converter.bytesToIntLittleEndian(block.data, offset);
			offset += 4;

			IndexEntry entry = entries[index - 1];
			CellBlock block2 = grid.cells[entry.row][entry.col];
			int offset2 = entry.offset;
			// Each neighbor may lie in another cell, whose block may first need loading to get its
			// coordinates.
			if (block2.data == null)
				block2.data = readBlock(block2);
			if (block2.data != null){
				float x = Converter.bytesToFloatLittleEndian(block2.data, offset2);
				offset2 += 4;
				float y = Converter.bytesToFloatLittleEndian(block2.data, offset2);
				result[i] = new EdgeLink(index, type, extra, x, y);
			}
			else {
				// When that block cannot be read, the neighbor keeps its id and type but gets
				// Float.MAX_VALUE coordinates.
				result[i] = new EdgeLink(index, type, extra, Float.MAX_VALUE, 
						Float.MAX_VALUE);
			}
		}
		return result;
	}
	
	/**
	 * Returns 1 if id was listed in mapdata.spc, otherwise 0.
	 */
	public int hasMapData(int id) {
		if (idMap != null && idMap.get(id) != null)
			return 1;
		else 
			return 0;
	}
}
