/*
 * Panel that shows the current contents of a ClipboardManager through a single TransferDataPanel
 * filling its whole area. Setting a manager immediately calls refresh(), which reads the manager's
 * Transferable and hands it to the data panel. The data panel is created lazily through an
 * overridable factory method, so subclasses can supply their own.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.ClipboardManager;

import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;

import javax.swing.JPanel;

/**
 * GUI panel for clipboard content.
 */
public class ClipboardPanel extends JPanel {
	
	private static final long serialVersionUID = -4922701587472268752L;

	/**
	 * Stored untyped and cast back to ClipboardManager in the getter; only the setter assigns it,
	 * so the cast always matches.
	 */
	private Object clipManager;
	
	private BeansToolkit beansToolkit;
	
	private TransferDataPanel transferDataPanel;
	
	/**
	 * Creates a clipboard panel for displaying clipboard contents.
	 */
	public ClipboardPanel(){
		initClipboardPanel();
	}

	protected void initClipboardPanel(){
		// A 1x1 grid makes the single child panel stretch to fill this panel.
		setLayout(new GridLayout(1,1));
		add(getTransferDataPanel());
	}
	
	public ClipboardManager getClipManager(){
		return (ClipboardManager)clipManager;
	}
	public void setClipManager(ClipboardManager clipManager){
		this.clipManager= clipManager;
		refresh();
	}
	
	public BeansToolkit getBeansToolkit(){
		return beansToolkit;
	}
	public void setBeansToolkit(BeansToolkit beansToolkit){
		this.beansToolkit = beansToolkit;
	}
	
	/**
	 * With no manager the data panel is given null, which clears what it shows; synchronized so
	 * concurrent refreshes do not interleave their updates.
	 */
	public synchronized void refresh(){
		Transferable trans = null;
		ClipboardManager mgr = getClipManager();
		if (mgr != null){
			trans = mgr.getTransferable();
		}
		getTransferDataPanel().setTransferable(trans);
	}
	
	protected TransferDataPanel createTransferDataPanel(){
		return new TransferDataPanel();
	}

	/**
	 * @return Returns the transferDataPanel.
	 */
	public TransferDataPanel getTransferDataPanel() {
		// Created on first access, so the factory method runs once, from the constructor via
		// initClipboardPanel().
		if (transferDataPanel == null){
			setTransferDataPanel(createTransferDataPanel());
		}
		return transferDataPanel;
	}
	/**
	 * @param transferDataPanel The transferDataPanel to set.
	 */
	protected void setTransferDataPanel(TransferDataPanel transferDataPanel) {
		this.transferDataPanel = transferDataPanel;
	}
}
