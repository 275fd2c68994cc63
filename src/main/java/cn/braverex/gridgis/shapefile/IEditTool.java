/*
 * Contract for an editing tool: undo and redo, submit, confirm and cancel, plus an edit listener.
 */
package cn.braverex.gridgis.shapefile;

public interface IEditTool {
	public boolean redo();
	
	public boolean undo();
	
	public void submit();
	
	public void confirm();
	
	public void cancel();

	public void setListener(IEditListener listener);

}
