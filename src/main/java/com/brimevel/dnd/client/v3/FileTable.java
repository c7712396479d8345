/*
 * Read-only Swing table listing files queued for upload, with one row per accepted file: name,
 * human-readable size, status and check result. rows and files are parallel vectors, so index i in
 * each describes the same file, and every addition, removal and clear touches both together.
 * Status and conformity updates address rows by that index and may arrive off the event dispatch
 * thread, which update accounts for.
 */
package com.brimevel.dnd.client.v3;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class FileTable extends JTable{

	private static final long serialVersionUID = -3952392360329642512L;
	private volatile Vector<Vector<String>> rows = new Vector<Vector<String>>();
	private volatile Vector<String> columns = new Vector<String>();
	private volatile Vector<File> files = new Vector<File>();
	private GUIInterface gui = null;
	
	public FileTable(GUIInterface guiInterface){
		
		super();
		this.gui = guiInterface;
		
		//Headers
		columns.addElement("Image Filename");
		columns.addElement("File Size");
		columns.addElement("Status");
		columns.addElement("Checked");
		
		DefaultTableModel tabModel = new DefaultTableModel();
		// DefaultTableModel keeps the rows vector itself as its data, so later changes to rows are
		// what the table shows once update repaints.
		tabModel.setDataVector(rows,columns);
		setModel(tabModel);
		
		
		setRowSelectionAllowed(true);
		
		setPreferredScrollableViewportSize(Settings.getDimension());
		
		getColumnModel().getColumn(0).setMaxWidth(200);
		getColumnModel().getColumn(0).setPreferredWidth(200);
		getColumnModel().getColumn(1).setMaxWidth(60);
		
		getColumnModel().getColumn(2).setPreferredWidth(150);
		
		getColumnModel().getColumn(2).setMaxWidth(200);
		getColumnModel().getColumn(3).setPreferredWidth(300);
		// Only the last column, Checked, absorbs width changes, which leaves room for long lists
		// of check errors.
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		
	    doLayout();
	    
	}
	
	@Override
	public boolean isCellEditable(int row,int column){
        return false;
	}
	
	/**
	 * Each file whose lowercased name ends in none of the Settings suffixes is skipped with a
	 * temporary message, and the remaining files are still added. update runs once, after the
	 * whole batch.
	 */
	public synchronized void addFiles(File[] fileArray){

        String [] allowed = Settings.getAllowedFileTypes();

        for (int i=0;i<fileArray.length;i++) {
        	
        	// search through allowed file types
            String lowerName = fileArray[i].getName().toLowerCase();
            boolean found = false;
            for(int j = 0; j < allowed.length; j++){
            	if(lowerName.endsWith(allowed[j])){
            		found = true;
            		break;
            	}
            }
            if(!found){
            	gui.setTempDetail("Only TIFF & JPEG files can be uploaded", 5);
            	continue;
            }
        	
        	Vector<String> row = new Vector<String>();
        	row.add(fileArray[i].getName());
        	row.add(toSize(fileArray[i].length()));
        	row.add("Waiting");
        	row.add("Not Checked");
            rows.add(row);
            files.add(fileArray[i]);
        }
        
        update();
	}
	
	/**
	 * Column 2 is Status. i must be a current row index, or Vector.get throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public synchronized void updateStatus(int i, String status){
		Vector<String> row = rows.get(i);
		row.setElementAt(status, 2);
		
		update();
	}
	
	public synchronized String getStatus(int i){
		Vector<String> row = rows.get(i);
		return row.get(2);
	}
	
	public synchronized void updateConformity(int i, String conformity){
		Vector<String> row = rows.get(i);
		row.setElementAt(conformity, 3);
		update();
	}
	
	/**
	 * On the event dispatch thread it refreshes directly. From any other thread it blocks until
	 * the same refresh has run on the dispatch thread, and any exception from that wait is
	 * dropped.
	 */
	public void update(){
		if( SwingUtilities.isEventDispatchThread() ){
			addNotify();
			repaint();
		}else{
			try{
				javax.swing.SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){
						addNotify();
						repaint();
					}
				});
			}catch(Exception ex){}
		}
	}
	
	public void clearTable(){
		rows.clear();
		files.clear();
		update();
	}
	
	public void remove(){
		int[] ids = getSelectedRows();
		// Removes from the highest selected index down, since getSelectedRows returns ascending
		// indices, so earlier removals don't shift the indices still to be removed.
		for(int i = ids.length - 1; i >= 0; i--){
			try{
				rows.remove(ids[i]);
				files.remove(ids[i]);
			}catch(ArrayIndexOutOfBoundsException ex){
			}
		}
		update();
	}
	
	/**
	 * Returns the live vector rather than a copy, so callers see every later add or removal.
	 */
	public Vector<File> getFiles(){
		return files;
	}
	
	public Vector<Vector<String>> getRows(){
		return rows;
	}
	
	/**
	 * Divides by 1024 until the value is at most 1024, then formats with DecimalFormat's default
	 * half-even rounding. For example, 1536 bytes becomes 1.5 and shows as "2 KB", while exactly
	 * 1024 bytes stays "1024 B". Sizes above 1024 GB leave result null.
	 */
	private String toSize( long size ) {
		
		double length = size;
		String[] names = {"B", "KB", "MB", "GB" };
		String result = null;
		String lengthStr = null;
		for(int i=0;i<names.length;i++) {
			// whole number in the first unit where it fits
			if( length <= 1024d ) {
				lengthStr = new DecimalFormat("0").format(length);
				result = lengthStr + " " + names[i];
				break;
			}
			length = length / 1024d;
		}
		return result;
	}

}
