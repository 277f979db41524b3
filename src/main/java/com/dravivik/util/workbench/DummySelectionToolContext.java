package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selection;
import com.dravivik.util.tooling.AbstractToolContext;

/**
 * Tool context whose selection comes from a given manager, or from a fixed selection held by a
 * manager that has no perspective or view. With the single-argument constructor the workbench
 * stays null.
 */
public class DummySelectionToolContext 
		extends AbstractToolContext
		implements SelectionToolContext {

	private Workbench workbench;

	private SelectionManager selectionManager;
	

	/**
	 * Create a dummy ToolContext with a selection object.
	 * Useful for static generation of content that is based on the selection object.
	 * 
	 * @param sm
	 */
	public DummySelectionToolContext(SelectionManager sm) {
		setSelectionManager(sm);
	}

	/**
	 * Create a dummy ToolContext with a selection object.
	 * 
	 * @param selection
	 */
	public DummySelectionToolContext(Workbench workbench, Selection selection) {
		setWorkbench(workbench);
		// The inner manager reads the workbench from this context on every call, so a later
		// setWorkbench is visible to it.
		DummySelectionManager sm = new DummySelectionManager();
		sm.setSelection(selection);
		setSelectionManager(sm);
	}
	
	
	public SelectionManager getSelectionManager() {
		return selectionManager;
	}


	protected void setSelectionManager(SelectionManager selectionManager) {
		this.selectionManager = selectionManager;
	}


	protected Workbench getWorkbench() {
		return workbench;
	}


	protected void setWorkbench(Workbench workbench) {
		this.workbench = workbench;
	}
	
	
	protected class DummySelectionManager
			extends AbstractSelectionManager {

		public Workbench getWorkbench() {
			return workbench;
		}

		public Perspective getPerspective() {
			return null;
		}

		public View getView() {
			return null;
		}

		/**
		 * Adding a focus condition is refused. Removing one does nothing, since none can ever be
		 * registered.
		 */
		public void addViewFocusCondition(ViewFocusCondition condition) {
			throw new UnsupportedOperationException();
		}

		public void removeViewFocusCondition(ViewFocusCondition condition) {
		}
		
	}
}
