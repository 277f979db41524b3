/*
 * Ties tool instances to the workbench selection. createInstance builds an instance through
 * TAction. When the context is a SelectionToolContext with a manager, it also registers a
 * SelectionConditionImpl, so every selection change calls refreshInstance on that instance. The
 * two nested abstract actions use that refresh to enable or disable a JComponent instance
 * according to the current selection.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selection;
import com.dravivik.util.tooling.TAction;
import com.dravivik.util.tooling.ToolContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * TAction sub-class specific to the workbench in which a selection is managed.
 * When an instance is created with a SelectionToolContext, a SelectionCondition is
 * registered with the context's SelectionManager so that the instance is refreshed
 * whenever the selection changes.
 */
public abstract class SelectionToolContextAction extends TAction {


	private static final Logger logger = Logger.getLogger(SelectionToolContextAction.class.getName());


	/**
	 * One condition is created per instance, and it ignores the selection it is given; the
	 * subclass refresh reads the selection again through the instance's tool context.
	 */
	protected class SelectionConditionImpl extends SelectionCondition {

		private Object instance;

		public SelectionConditionImpl(Object instance){
			this.instance = instance;
		}

		@Override
		protected void selectionChanged(Selection selection){
			SelectionToolContextAction.this.refreshInstance(instance);
		}
	}


	
	public static abstract class ObjectsSelectedAction extends SelectionToolContextAction {

		@Override
		protected void refreshInstance(Object c){
			super.refreshInstance(c);

			if(!(c instanceof JComponent)) return;

			JComponent comp = (JComponent)c;
			
			// Starts disabled, so a context of another kind, a missing manager or selection, or a
			// thrown exception all leave the component disabled.
			boolean enable = false;
			try{
				ToolContext tc = getToolContext(c);
				if(tc != null && tc instanceof SelectionToolContext){
					SelectionToolContext stc = (SelectionToolContext)tc;
					SelectionManager sm = stc.getSelectionManager();

					if(sm != null){
						Selection sel = sm.getSelection();
						if(sel != null){
							// For example, a selection with two objects enables the component and
							// an empty one disables it.
							enable = sel.getSelectedObjectCount() > 0;
						}
					}
				}
			}catch(Exception e){
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			
			comp.setEnabled(enable);
		}
	}

	public static abstract class PasteSupportedAction extends SelectionToolContextAction {

		@Override
		protected void refreshInstance(Object c){
			super.refreshInstance(c);

			if(!(c instanceof JComponent)) return;

			JComponent comp = (JComponent)c;
			
			boolean enable = false;
			try{
				ToolContext tc = getToolContext(c);
				if(tc != null && tc instanceof SelectionToolContext){
					SelectionToolContext stc = (SelectionToolContext)tc;
					SelectionManager sm = stc.getSelectionManager();

					if(sm != null){
						Selection sel = sm.getSelection();
						if(sel != null){
							enable = sel.isPasteSupported();
						}
					}
				}
			}catch(Exception e){
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			
			comp.setEnabled(enable);
		}
	}

	
	@Override
	public Object createInstance(ToolContext context, Class type){
		Object instance = super.createInstance(context, type);
		// When TAction creates no instance, null is returned and no condition is registered.
		if(instance == null) return null;
		
		if(context != null && context instanceof SelectionToolContext){
			SelectionToolContext stc = (SelectionToolContext)context;
			SelectionManager sm = stc.getSelectionManager();
			if(sm != null){
				sm.addSelectionCondition(new SelectionConditionImpl(instance));
			}
		}
		
		return instance;
	}
}
