package com.dravivik.util.workbench;

import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Logger;

/**
 * This is a View for the "Preferences" dialog. 
 */
public class PreferencesView extends View {

	private PreferencesPanel preferencesPanel;
	private static final Logger logger = Logger.getLogger(PreferencesView.class.getName());


	private String selectedPreferencesPageId;
	
	public PreferencesView() {
	}

	/**
	 * Empty, because child page views are not installed here; PreferencesPanel puts their
	 * components into its own scroll pane.
	 */
	protected void installChildComponent(View child, Component childComponent) {
	}
	protected void uninstallChildComponent(View child, Component childComponent) {
	}

	protected Component createComponent() {
		return getPreferencesPanel();
	}

	/**
	 * setView(this) lets Save and Cancel close this view and makes page views its children.
	 * Without a perspective or workbench the panel has no pages. refresh must come before the
	 * selection, which is searched in the tree. selectedPreferencesPageId is read only here, so a
	 * later change does not affect an existing panel.
	 */
	protected PreferencesPanel createPreferencesPanel() {
		PreferencesPanel panel = new PreferencesPanel();
		panel.setView(this);
		panel.setPreferredSize(new Dimension(800, 500));
		Perspective pers = getPerspective();
		logger.fine("Perspective: " + pers);
		if(pers != null) {
			Workbench wb = pers.getWorkbench();
			logger.fine("Workbench: " + wb);
			if(wb != null) {
				int pageCount = wb.getPreferencesPageCount();
				logger.fine("Pref-Pages: " + pageCount);
				for(int c=0; c<pageCount; c++) {
					PreferencesPage pp = wb.getPreferencesPageAt(c);
					if(pp != null) {
						panel.addPreferencesPage(pp);
					}
				}
			}
		}
		panel.refresh();
		panel.setSelectedPreferencesPageId(selectedPreferencesPageId);
		return panel;
	}
	

	/**
	 * Getter for property preferencesPanel.	
	 * @return Value of property preferencesPanel.	
	 */
	protected PreferencesPanel getPreferencesPanel() {
		// The panel is created once, on first request, and reused afterwards.
		if(preferencesPanel == null) {
			setPreferencesPanel(createPreferencesPanel());
		}
		return preferencesPanel;
	}
	/**
	 * Setter for property preferencesPanel.	
	 * @param preferencesPanel New value of property preferencesPanel.	
	 */
	protected void setPreferencesPanel(PreferencesPanel preferencesPanel) {
		this.preferencesPanel = preferencesPanel;
	}
	/**
	 * Getter for property selectedPreferencesPageId.	
	 * @return Value of property selectedPreferencesPageId.	
	 */
	public String getSelectedPreferencesPageId() { return selectedPreferencesPageId; }
	/**
	 * Setter for property selectedPreferencesPageId.	
	 * @param selectedPreferencesPageId New value of property selectedPreferencesPageId.	
	 */
	public void setSelectedPreferencesPageId(String selectedPreferencesPageId) { this.selectedPreferencesPageId = selectedPreferencesPageId; }
}
