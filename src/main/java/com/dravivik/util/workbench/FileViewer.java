package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selectable;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * This interface defines the file viewer that is used by the
 * file explorer component.
 */
public interface FileViewer extends Selectable {
	
	/**
	 * Get file viewer as a Swing component to display it 
	 * as part of the FileExplorer component.
	 */
	public Component getComponent();
	
	/**
	 * Set files to display in this viewer.
	 */
	public void setFiles(File files[]);
	
	/**
	 * Register file viewer listener. Will be performed by the file 
	 * explorer component to receive action events from the file viewer.
	 */
	public void addActionListener(ActionListener l);
	
	/**
	 * Unregister file viewer listener.
	 * @param l The action listener to be removed.
	 */
	public void removeActionListener(ActionListener l);

}
