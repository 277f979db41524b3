package com.dravivik.util.workbench;

import com.dravivik.util.Data;
import com.dravivik.util.FileType;
import com.dravivik.util.FileTypeRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A TableModel that can be used to display a list of Files using Details
 * instead of Icons.
 *
 */
public class FileDetailsTableModel
		implements TableModel {
	
	
	/**
	 * The files in this TableModel.
	 */
	private List records = new ArrayList();
	
	
	/**
	 * Column 0: Name of the file (but without path).
	 */
	public final static int COLUMN_NAME = 0;
	
	
	/**
	 * Column 1: Size of the file in bytes.
	 */
	public final static int COLUMN_SIZE = 1;
	
	
	/**
	 * Column 2: Type of the file.
	 */
	public final static int COLUMN_TYPE = 2;

	
	/**
	 * Column 3: Date the file was last modified.
	 */
	public final static int COLUMN_MODIFIED = 3;
	
	
	/**
	 * The total number of columns.
	 */
	public final static int COLUMNS = 4;
	
	
	/**
	 * The number of columns in this model.
	 * 
	 * Currently hardcoded to COLUMNS. 
	 */
	private int columnCount = COLUMNS;
	
	
	/**
	 * Keeps a list of TableModelListeners to notify.
	 */
	private transient List tableModelListeners;
	
	
	/**
	 * The FileTypeRegistry we use to get FileTypes from.
	 */
	private FileTypeRegistry fileTypeRegistry;
	
	
	/**
	 * The Comparator to use for sorting the list of files.
	 */
	private Comparator fileComparator;

	
	/**
	 * Returns class from which column is made of.
	 * @param columnIndex
	 * @return
	 */
	public Class getColumnClass(int columnIndex) {
		switch(columnIndex) {
			case COLUMN_NAME: return String.class;
			case COLUMN_SIZE: return Long.class;
			case COLUMN_TYPE: return FileType.class;
			case COLUMN_MODIFIED: return Long.class;
			default: return String.class;
		}
	}

	
	/**
	 * Returns total number of columns of this table. 
	 * @return
	 */
	public int getColumnCount() {
		return columnCount;
	}

	
	/**
	 * Returns column name.
	 * @param columnIndex
	 * @return
	 */
	public String getColumnName(int columnIndex) {
		switch(columnIndex) {
			case COLUMN_NAME: return "Name";
			case COLUMN_SIZE: return "Size";
			case COLUMN_TYPE: return "Type";
			case COLUMN_MODIFIED: return "Last_modified";
			// Indices past the known columns get generated names, for example "Column7".
			default: return "Column" + columnIndex;
		}
	}

	
	/**
	 * Returns total number of rows in this table.
	 * @return
	 */
	public int getRowCount() {
		return records.size();
	}

	
	/**
	 * Returns value of cell at (rowIndex, columnIndex).
	 * @param rowIndex
	 * @param columnIndex
	 * @return
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		File file = getFileAt(rowIndex);
		// Only a null entry gives null here; an out-of-range row throws from List.get.
		if (file == null) return null;
		
		switch(columnIndex) {
			case COLUMN_NAME:
				return file.getName();
			case COLUMN_SIZE:
				// Directories get no size. File.length() is in bytes, and lastModified() is
				// milliseconds since the epoch, or 0 when the file does not exist.
				return file.isFile() ? Data.toLong(file.length()) : null;
			case COLUMN_TYPE:
				return getFileType(file);
			case COLUMN_MODIFIED:
				return Data.toLong(file.lastModified());
			default:
				return null;
		}
	}

	
	/**
	 * Returns false for all columns in every row. This is used by JTable to
	 * determine whether the cells are editable.
	 * @param rowIndex
	 * @param columnIndex
	 * @return
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	
	/**
	 * Empty method.
	 * @param aValue
	 * @param rowIndex
	 * @param columnIndex
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}
	

	/**
	 * Returns the File at a particular row index. 
	 * @param i
	 * @return
	 */
	public File getFileAt(int i) {
		return (File)records.get(i);
	}
	
	
	/**
	 * Return the FileType for the specified file.
	 * 
	 * The FileType is detected by the FileTypeRegistry provided for this model.
	 * 
	 * @param file
	 * @return
	 */
	public FileType getFileType(File file) {
		// Without a registry the type cell is empty.
		if (fileTypeRegistry == null) return null;
		return fileTypeRegistry.getFileType(file);
	}
	
	
	/**
	 * Adds file to Model.
	 * @param rec
	 */
	public synchronized void addFile(File rec) {
		// The row index is taken before adding, so the event names the new last row; with 3 files
		// it is row 3. The comparator is not applied, so new files always go to the end.
		int row = records.size();
		if(fileComparator != null) {
			// TODO Implement
		}
		records.add(rec);
		fireTableRowsInserted(row, row);
	}
	
	
	/**
	 * Removes file at specific index. 
	 * @param i
	 */
	public synchronized void removeFileAt(int i) {
		records.remove(i);
		fireTableRowsDeleted(i, i);
	}
	
	
	/**
	 * Removes specific file. 
	 * @param file
	 */
	public synchronized void removeFile(File file) {
		// Matches by File.equals and removes only the first match.
		int i = records.indexOf(file);
		if(i >= 0) {
			records.remove(i);
			fireTableRowsDeleted(i, i);
		}
	}


	/**
	 * Informs TableModel listeners that a TableModelEvent has occurred.
	 * @param e
	 */
	protected void fireTableChanged(TableModelEvent e) {
		// Listeners are notified in registration order, and null entries are skipped.
		if(tableModelListeners == null) return;
		int currentSize = tableModelListeners.size();
		for(int index = 0; index < currentSize; index++) {
			TableModelListener ls = (TableModelListener)tableModelListeners.get(index);
			if(ls != null) ls.tableChanged(e);
		}
	}

	
	/**
	 * Informs TableModel listeners that specific rows have been inserted.
	 * @param firstRow
	 * @param lastRow
	 */
	public void fireTableRowsInserted(int firstRow, int lastRow) {
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow,
				TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
	}
	
	
	/**
	 * Informs TableModel listeners that rows specified by firstRow and lastRow
	 * have been deleted.
	 * @param firstRow
	 * @param lastRow
	 */
	public void fireTableRowsDeleted(int firstRow, int lastRow) {
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow,
				TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
	}

	
	/**
	 * Adds given listener to collection of listeners.
	 * @param listener
	 */
	public void addTableModelListener(TableModelListener listener) {
		if(tableModelListeners == null) {
			// Created lazily. Because the field is transient, it is null after deserialization,
			// and every use handles that.
			tableModelListeners = new LinkedList();	
		}
		tableModelListeners.add(listener);
	}
	
	
	/**
	 * Removes the given listener from collection of listeners.
	 * @param listener
	 */
	public void removeTableModelListener(TableModelListener listener) {
		if(tableModelListeners != null)
			tableModelListeners.remove(listener);
	}

	
	/**
	 * Returns an array of all the table model listeners.
	 * @return
	 */
	public TableModelListener[] getTableModelListeners() {
		if(tableModelListeners == null) return new TableModelListener[0];
		return (TableModelListener[])
				tableModelListeners.toArray(new TableModelListener[tableModelListeners.size()]);
	}


	/**
	 * Clears all files from the TableModel.
	 */
	public synchronized void clear() {
		// An empty model fires nothing, which avoids an event for rows 0..-1.
		if(records.isEmpty()) return;
		int num = records.size();
		records.clear();
		// One event covers every removed row; for 5 files that is rows 0 to 4.
		fireTableRowsDeleted(0, num-1);
	}
	
	
	/**
	 * Sorts current contents of model using file comparator.
	 */
	protected void sort() {
		int rows = records.size();
		if(rows < 1) return;
		Comparator comparator = getFileComparator();
		if(comparator == null) return;
		ArrayList newList = new ArrayList();
		newList.addAll(records);
		Collections.sort(newList, comparator);
		records = newList;
		int firstRow = 0;
		int lastRow = rows - 1;
		// The update event spans rows 0..rows-1; sorting keeps every file.
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow,
				TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
	}
	
	
	public Comparator getFileComparator() {
		return fileComparator;
	}


	/**
	 * Setting a comparator re-sorts at once, under this lock; null leaves the current order
	 * unchanged.
	 */
	public synchronized void setFileComparator(Comparator fileComparator) {
		this.fileComparator = fileComparator;
		sort();
	}


	/**
	 * Return the FileTypeRegistry used to determine FileTypes.
	 * 
	 * @return
	 */
	public FileTypeRegistry getFileTypeRegistry() {
		return fileTypeRegistry;
	}


	/**
	 * Set the FileTypeRegistry used to determine FileTypes.
	 * 
	 * @param fileTypeRegistry
	 */
	public void setFileTypeRegistry(FileTypeRegistry fileTypeRegistry) {
		this.fileTypeRegistry = fileTypeRegistry;
	}
}
