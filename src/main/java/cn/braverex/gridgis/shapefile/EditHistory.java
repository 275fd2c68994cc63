/*
 * Keeps an undo/redo history of feature edits on shapefile layers, one group of edit records per
 * action. record() and beginBatch()/endBatch() push groups onto undoStack, undo() applies a
 * group's inverse through the ShapeLayerStore singleton and moves the group to redoStack, and
 * redo() does the reverse. Both stacks keep their newest group last and are capped at undoLimit by
 * dropping the oldest group. Re-creating a feature yields a new oid, which is rewritten into the
 * records still waiting on the same stack.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.util.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

final class EditHistory {
	private ShapeLayerStore workspace;
	/**
	 * Most groups each stack may hold; setLimit clears both stacks, so the equality checks before
	 * each push keep sizes within a positive limit.
	 */
	private int undoLimit;
	private boolean batching;
	/**
	 * Groups (Vectors of LayerFeatureRecord) with the oldest first and the next group to undo
	 * last.
	 */
	private LinkedList undoStack;
	private LinkedList redoStack;
	/**
	 * Records of the action being collected; endBatch pushes a copy, so later clears leave stored
	 * groups intact.
	 */
	private Vector pending;
	
	EditHistory(ShapeLayerStore ws) {
		this.workspace = ws;
		this.undoLimit = 1;
		this.batching = false;
		this.undoStack = new LinkedList();
		this.redoStack = new LinkedList();
		this.pending = new Vector();
	}
	
	/**
	 * Drops the bottom group after nulling its records' feature references; an empty stack is left
	 * alone.
	 */
	private static void discardOldest(LinkedList stack) {
		if(stack.isEmpty()) return;
		Vector group = (Vector)stack.getFirst();
		int i, count = group.size();
		LayerFeatureRecord rec;
		
		for(i = 0; i < count; i++) {
			rec = (LayerFeatureRecord)group.get(i);
			rec.oldFeature = null;
			rec.newFeature = null;
		}
		stack.removeFirst();
	}
	
	/**
	 * Changing the limit discards all history.
	 */
	void setLimit(int limit) {
		this.undoLimit = limit;
		this.undoStack.clear();
		this.redoStack.clear();
	}
	
	/**
	 * A new edit first empties the redo stack, discarding its groups one by one.
	 */
	void record(int recordId, String layerName, IFeature oldFeature, IFeature newFeature) {
		if(this.canRedo()) {
			int i, count = this.redoStack.size();
			
			for(i = 0; i < count; i++) {
				discardOldest(this.redoStack);
			}
		}
		
		// Outside a batch the record is pushed at once as a one-record group; inside one it waits
		// in pending for endBatch.
		if(!this.batching) {
			this.pending.clear();
			this.pending.add(new LayerFeatureRecord(workspace, recordId, layerName, oldFeature, newFeature));
			this.endBatch();
		} else {
			this.pending.add(new LayerFeatureRecord(workspace, recordId, layerName, oldFeature, newFeature));
		}
	}
	
	/**
	 * Reads a group count, then per group a record count and that many records, each reporting how
	 * many bytes it consumed.
	 */
	void deserialize(byte[] data) {
		int i, j, gc, records, offset = 0;
		Vector group;
		
		gc = Converter.bytesToIntLittleEndian(data, offset); offset += 4;
		
		for(i = 0; i < gc; i++) {
			records = Converter.bytesToIntLittleEndian(data, offset); offset += 4;
			group = new Vector(records);
			
			for(j = 0; j < records; j++) {
				LayerFeatureRecord rec = new LayerFeatureRecord(this.workspace, 0, null, null, null);
				offset += rec.readFromBytes(data, offset);
				group.addElement(rec);
			}
			
			// addFirst reverses the order, so groups written oldest-first end with the oldest on
			// top and redo() replays them in their original order; stacks are neither cleared nor
			// trimmed here.
			this.redoStack.addFirst(group);
		}
	}
	
	/**
	 * Writes the undo stack oldest-first in the layout deserialize() reads; returns null if
	 * writing fails.
	 */
	byte[] serialize() {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			buf.write(Converter.intToBytes(this.undoStack.size()));
			byte[] block;
			
			for(Object obj : this.undoStack) {
				Vector group = (Vector)obj;
				int i, count = group.size();
				
				buf.write(Converter.intToBytes(count));
				
				for(i = 0; i < count; i++) {
					block = ((LayerFeatureRecord)group.get(i)).toBytes();
					buf.write(block);
				}
			}
			return buf.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	boolean canUndo() {
		return !this.undoStack.isEmpty();
	}
	
	boolean canRedo() {
		return !this.redoStack.isEmpty();
	}
	
	/**
	 * Returns 0 when there is nothing to undo, otherwise how many records the store reported done.
	 */
	int undo() {
		if(!canUndo()) return 0;
		
		Vector group = (Vector)this.undoStack.getLast();
		// gCount starts at the group size and drops by one per null store result; a three-record
		// group with one failed update returns 2.
		int i, gCount = group.size();
		LayerFeatureRecord rec;
		IFeature temp;
		
		for(i = 0; i < group.size(); i++) {
			rec = (LayerFeatureRecord)group.get(i);
			
			switch(rec.recordId) {
			case 0: // insert
				if(ShapeLayerStore.getInstance().extractFeature(rec.layerName, rec.newFeature) == null) {
					gCount--;
				}
				break;
			case 1: // delete
				// The restored feature comes back under temp's oid.
				temp = ShapeLayerStore.getInstance().cloneFeature(rec.layerName, rec.oldFeature);
				if(temp == null) {
					gCount--;
				} else {
					// the restored feature gets a new oid; update every record that still refers to the old one
					for(Object obj : this.undoStack) {
						// The current group is still on the undo stack, so its records are
						// remapped too; a feature deleted as oid 7 and restored as oid 12 turns a
						// pending update of oid 7 into one of oid 12.
						Vector g = (Vector)obj;
						int z, count = g.size();
						
						for(z = 0; z < count; z++) {
							LayerFeatureRecord r = (LayerFeatureRecord)g.get(z);
							// Delete records are skipped, including the one being undone, whose
							// oid is set after the loop.
							if(r.recordId == 1) {
								continue;
							}
							if(!r.layerName.equalsIgnoreCase(rec.layerName)) continue;
							if(r.recordId != 0
								&& r.oldFeature != null
								&& r.oldFeature.getOid() == rec.oldFeature.getOid()) {
								((Feature)r.oldFeature).setOid(temp.getOid());
							}
							if(r.newFeature != null
								&& r.newFeature.getOid() == rec.oldFeature.getOid()) {
								((Feature)r.newFeature).setOid(temp.getOid());
							}
						}
					}
					((Feature)rec.oldFeature).setOid(temp.getOid());
				}
				break;
			case 2: // update
				// Writes the old feature back over the new one; shape and full updates pass a
				// clone of the stored old feature.
				temp = ShapeLayerStore.getInstance().updateFeature(rec.layerName, rec.newFeature, rec.oldFeature.clone(true, true), true, true);
				if(temp == null) {
					gCount--;
				}
				break;
			case 3: // shape update
				temp = ShapeLayerStore.getInstance().updateFeature(rec.layerName, rec.newFeature, rec.oldFeature.clone(true, false), true, false);
				if(temp == null) {
					gCount--;
				}
				break;
			case 4: // attribute update
				temp = ShapeLayerStore.getInstance().updateFeature(rec.layerName, rec.newFeature, rec.oldFeature, false, true);
				if(temp == null) {
					gCount--;
				}
				break;
			}
		}
		
		if(this.undoLimit == this.redoStack.size()) {
			discardOldest(this.redoStack);
		}
		this.redoStack.addLast(group);
		// The group leaves the undo stack only after the oid loop, which relies on finding it
		// there.
		this.undoStack.removeLast();
		
		return gCount;
	}
	
	int getRedoCount() {
		return this.redoStack.size();
	}
	
	/**
	 * Unlike undo(), returns -1 when there is nothing to redo.
	 */
	int redo() {
		if(!canRedo()) return -1;
		
		Vector group = (Vector)this.redoStack.getLast();
		int gCount = group.size(), i, j;
		LayerFeatureRecord rec;
		
		for(i = 0; i < group.size(); i++) {
			rec = (LayerFeatureRecord)group.get(i);
			
			switch(rec.recordId) {
			case 0: // insert
				// The re-inserted feature's new oid is rewritten into every non-insert record of
				// the same layer on the redo stack, this group included, then into this record.
				IFeature temp = ShapeLayerStore.getInstance().cloneFeature(rec.layerName, rec.newFeature);
				if(temp == null) {
					gCount--;
				} else {
					// the re-inserted feature gets a new oid; update every record that still refers to the old one
					for(Object obj : this.redoStack) {
						Vector g = (Vector)obj;
						int count = g.size();
						
						for(j = 0; j < count; j++) {
							LayerFeatureRecord r = (LayerFeatureRecord)g.get(j);
							if(r.recordId == 0) {
								continue;
							}
							if(!r.layerName.equalsIgnoreCase(rec.layerName)) continue;
							if(r.oldFeature !=null && r.oldFeature.getOid() == rec.newFeature.getOid()) {
								((Feature)r.oldFeature).setOid(temp.getOid());
							}
							if(r.newFeature != null && r.newFeature.getOid() == rec.newFeature.getOid()) {
								((Feature)r.newFeature).setOid(temp.getOid());
							}
						}
					}
					((Feature)rec.newFeature).setOid(temp.getOid());
				}
				break;
			case 1: // delete
				IFeature oldValue = ShapeLayerStore.getInstance().extractFeature(rec.layerName, rec.oldFeature);
				if(oldValue == null) {
					gCount--;
				}
				break;
			case 2: // update
				// Mirrors undo's update calls with old and new features swapped.
				oldValue = ShapeLayerStore.getInstance().updateFeature(rec.layerName, rec.oldFeature, rec.newFeature.clone(true, true), true, true);
				if(oldValue == null) {
					gCount--;
				}
				break;
			case 3: // shape update
				oldValue = ShapeLayerStore.getInstance().updateFeature(rec.layerName, rec.oldFeature, rec.newFeature.clone(true, false), true, false);
				if(oldValue == null) {
					gCount--;
				}
				break;
			case 4: // attribute update
				oldValue = ShapeLayerStore.getInstance().updateFeature(rec.layerName, rec.oldFeature, rec.newFeature, false, true);
				if(oldValue == null) {
					gCount--;
				}
				break;
			}
		}
		
		if(this.undoLimit == this.undoStack.size()) {
			discardOldest(this.undoStack);
		}
		this.undoStack.addLast(group);
		this.redoStack.removeLast();
		
		return gCount;
	}
	
	void clear() {
		this.undoStack.clear();
		this.redoStack.clear();
	}
	
	void beginBatch() {
		this.batching = true;
		this.pending.clear();
	}
	
	void endBatch() {
		this.batching = false;
		// endBatch pushes even an empty pending list, so beginBatch followed directly by endBatch
		// adds an empty group.
		if(this.undoLimit == this.undoStack.size()) {
			discardOldest(this.undoStack);
		}
		this.undoStack.add(new Vector(this.pending));
	}
}
