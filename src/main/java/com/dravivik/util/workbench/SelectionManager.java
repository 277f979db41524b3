package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selection;

/**
 * SelectionManager manages changes in a View's Selection and provides the
 * Selection to components like ActionListeners.
 */
public interface SelectionManager {

	public Workbench getWorkbench();

	public Perspective getPerspective();

	public View getView();

	/**
	 * Returns the selection on the View controlled by the Workbench.
	 * This should be the same as the selection on the registered View.
	 */
	public Selection getSelection();


	/**
	 * Adds a condition that checks for property changes fired by the
	 * Selection provided by the manager.
	 * If the Workbench's Selection instance is changed and the SelectionManager
	 * replaced the original Selection, then the SelectionManager must do book-keeping
	 * to insure there is only a single Property listener.
	 */
	public void addSelectionCondition(SelectionCondition property);
	/**
	 * DynamicMenu calls this before switching managers, so each handler is registered with at most
	 * one manager.
	 */
	public void removeSelectionCondition(SelectionCondition property);
	
	/**
	 * Focus conditions are registered separately from selection conditions.
	 */
	public void addViewFocusCondition(ViewFocusCondition property);
	public void removeViewFocusCondition(ViewFocusCondition property);
}
