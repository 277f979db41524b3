package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selection;
import com.dravivik.util.tooling.TMenu;
import com.dravivik.util.tooling.ToolContext;

import javax.swing.JMenu;

/**
 * The SelectionToolContext interface presents the getSelectionManager() which not
 * only provides the current Selection object but also allows you to listen for changes
 * to both the state of the selection and the selected objects.
 * SelectionToolContextMenu is an extension of TMenu that takes advantage of this support.
 */
public abstract class SelectionToolContextMenu extends TMenu {

	protected class DynamicMenu extends JMenu {

		private static final long serialVersionUID = -3895602447844587146L;
		
		private SelectionToolContext context;
		private SelectionManager manager;
		private SelectionCondition handler;
		
		public DynamicMenu(SelectionToolContext context){
			this.context = context;
			// The handler must exist before setManager(), which registers it.
			handler = new SelectionConditionImpl(this);
			
			setManager(context.getSelectionManager());
		}
		
		protected SelectionManager getManager(){
			return manager;
		}
		protected void setManager(SelectionManager newManager){
			// Registering the same manager again does nothing. The old registration is removed
			// before the new one is added, so the handler is never registered twice.
			if(manager == newManager) return;
			
			if(manager != null){
				manager.removeSelectionCondition(handler);
			}
			manager = newManager;
			if(manager != null){
				manager.addSelectionCondition(handler);
			}
		}
	}

	protected class SelectionConditionImpl extends SelectionCondition {

		private DynamicMenu menu;

		public SelectionConditionImpl(DynamicMenu menu){
			this.menu = menu;
		}

		@Override
		protected void selectionChanged(Selection selection){
			SelectionToolContextMenu.this.refreshInstance(menu);
		}
	}

    /**
     * A null context throws. A context that is not a SelectionToolContext yields null, meaning no
     * menu.
     */
    protected JMenu createMenu(ToolContext context, Class type){
    	if(context == null) throw new NullPointerException("ToolContext not specified");

    	if(context instanceof SelectionToolContext){
			SelectionToolContext stc = (SelectionToolContext)context;
			return new DynamicMenu(stc);
    	}
    	
    	return null;
    }

}
