package com.dravivik.util.workbench;

import com.dravivik.util.beans.AbstractProperty;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.workspace.Project;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SelectionCondition is an adapter used to monitor the Selection of the active View.
 * This implementation is backed by a Property with an initial value of "false".
 */
public abstract class SelectionCondition extends AbstractProperty {


	private static final Logger logger = Logger.getLogger(SelectionCondition.class.getName());


	/**
	 * The value starts as false, matching the false "enabled" field in each subclass.
	 */
	public SelectionCondition(){
		super(null);
		setValue(false);
	}

	/**
	 * This method is called when the selection is changed.
	 * If the call resolves to a change of value, the Property should be updated
	 * (eg by calling setValue(boolean)) to notify registered listeners.
	 */
	protected abstract void selectionChanged(Selection selection);

	/**
	 * Converts to the Boolean overload. Its exceptions are logged, not thrown, so selectionChanged
	 * never fails from here.
	 */
	protected void setValue(boolean v){
		try{
			setValue(v ? Boolean.TRUE : Boolean.FALSE);
		}catch(Exception e){
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	

	/**
	 * This implementation has a value of "true" when the local selection contains
	 * no selected objects. And of course "false" when the local selection has one or more objects.
	 */
	public static class NothingSelected extends SelectionCondition {
		
		private boolean enabled = false;
		
		public NothingSelected(){
			;
		}
		
		@Override
		protected void selectionChanged(Selection selection){
			// A null selection counts as zero selected.
			int num = selection == null ? 0 : selection.getSelectionCount();
			boolean enable = num == 0;
			// "enabled" mirrors the last value set. Listeners are notified only when the state
			// flips, not on every selection change.
			if(enable == enabled) return;
			else enabled = enable;
			
			setValue(enabled);
		}
	}

	/**
	 * This implementation has a value of "true" when the local selection contains
	 * exactly one selected object. And of course "false" when the local selection has
	 * none or more than one object.
	 * Really helpful for monitoring enabling/disabling of menu items that are only
	 * supported when a single object is selected.
	 */
	public static class SingleObjectSelected extends SelectionCondition {
		
		private boolean enabled = false;
		
		public SingleObjectSelected(){
			;
		}
		
		@Override
		protected void selectionChanged(Selection selection){
			int num = selection == null ? 0 : selection.getSelectionCount();
			boolean enable = num == 1;
			if(enable == enabled) return;
			else enabled = enable;
			
			setValue(enabled);
		}
	}

	/**
	 * This implementation has a value of "true" when the local selection contains
	 * at least one selected object. And of course "false" when the local selection has
	 * none.
	 */
	public static class ObjectsSelected extends SelectionCondition {
		private boolean enabled = false;
		
		public ObjectsSelected(){
			;
		}
		
		@Override
		protected void selectionChanged(Selection selection){
			int num = selection == null ? 0 : selection.getSelectionCount();
			boolean enable = num > 0;
			if(enable == enabled) return;
			else enabled = enable;
			
			setValue(enabled);
		}
	}

	/**
	 * This implementation has a value of "true" when the local selection is populated
	 * with one or more instances of Project.
	 * Really helpful for monitoring enabling/disabling of menu items that are only
	 * supported when the selection contains only Project instances.
	 */
	public static class ProjectsSelected extends SelectionCondition {
		private boolean enabled = false;
		
		public ProjectsSelected(){
			;
		}
		
		@Override
		protected void selectionChanged(Selection selection){
			// True only when every selected object is a non-null Project. For example, 3 selected
			// with 2 Projects and 1 String gives false. The loop does not stop early.
			int num = selection == null ? 0 : selection.getSelectionCount();
			boolean enable = num > 0;

			if(enable){
				ArrayList list = new ArrayList();
				selection.getSelectedObjects(list);
				// A non-zero count with an empty object list is treated as nothing selected.
				if(list.isEmpty()) enable = false;
				else{
					enable = true;
					int n = list.size();
					for(int c=0; c<n; c++){
						Object o = list.get(c);
						if(o == null) enable = false;
						else if(o instanceof Project == false) enable = false;
					}
				}
			}

			if(enable == enabled) return;
			else enabled = enable;
			
			setValue(enabled);
		}
	}
}
