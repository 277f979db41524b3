package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.ClassDescriptor;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.FileContext;
import com.dravivik.util.FileType;
import com.dravivik.util.FileTypeRegistry;
import com.dravivik.util.Filter;
import com.dravivik.util.Platform;
import com.dravivik.util.RuntimeContext;
import com.dravivik.util.Sys;
import com.dravivik.util.Tools;
import com.dravivik.util.beans.BeanEditor;
import com.dravivik.util.beans.DefaultBeanFeatureFilter;
import com.dravivik.util.beans.DefaultFeatureDescriptorFilter;
import com.dravivik.util.beans.DefaultFeatureNameFilter;
import com.dravivik.util.beans.FeatureDescriptorFilter;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.beans.SimpleSelection;
import com.dravivik.util.beans.TypeContext;
import com.dravivik.util.beans.components.ClassChooser;
import com.dravivik.util.beans.components.InvokeMethodPanel;
import com.dravivik.util.beans.components.NewObjectDialog;
import com.dravivik.util.beans.components.NewObjectPanel;
import com.dravivik.util.beans.customizers.AbstractCustomizer;
import com.dravivik.util.beans.customizers.BeanSelectionContext;
import com.dravivik.util.beans.customizers.DefaultCustomizer;
import com.dravivik.util.beans.model.BeanTreeNode;
import com.dravivik.util.beans.model.DefaultBeanTreeComparator;
import com.dravivik.util.tooling.AbstractTool;
import com.dravivik.util.tooling.TAction;
import com.dravivik.util.tooling.TSeparator;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.workspace.DefaultProjectLoader;
import com.dravivik.util.workspace.DefaultProjectReference;
import com.dravivik.util.workspace.Project;
import com.dravivik.util.workspace.ProjectLoader;
import com.dravivik.util.workspace.ProjectPersistence;
import com.dravivik.util.workspace.ProjectReference;
import com.dravivik.util.workspace.ProjectSource;
import com.dravivik.util.workspace.ProjectType;
import com.dravivik.util.workspace.ResyncManager;
import com.dravivik.util.workspace.SyncManager;
import com.dravivik.util.workspace.Synchronization;
import com.dravivik.util.workspace.Workspace;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Customizer;
import java.beans.FeatureDescriptor;
import java.beans.MethodDescriptor;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextServicesSupport;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoManager;

public abstract class WorkbenchExtensions {
	////////////////////////////////////////////////////////////////
	//	CONSTANTS
	////////////////////////////////////////////////////////////////

	public static final Class DEFAULT_CUSTOMIZER_CLASS = DefaultCustomizer.class;

	public static final String PROJECTTREE_VIEW_PROVIDER = "ProjectTreeViewProvider";

	public static final String SCRATCHPAD_VIEW_PROVIDER = "ScratchpadViewProvider";

	/**
	 * Key of an optional bean-descriptor value on a customizer. Its string form is parsed as a
	 * double to order the "Open with" entries.
	 */
	private static final String BEAN_PROPERTY_PRIORITY = "priority";

	private static final String DEFAULT_PREFERENCES_PAGE_ID = "preferences.infection.workbench";

	////////////////////////////////////////////////////////////////
	//	TYPES
	////////////////////////////////////////////////////////////////

	public static class ProjectNewAction
			extends WorkbenchAction {
		/**
		 * NewProjectDialog.
		 */
		private NewProjectDialog dialog = null;

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// The dialog is created on first use and then reused, so it keeps its state
				// between invocations of this action instance. The other project actions and
				// ObjectNewAction do the same.
				if (this.dialog == null) {
					this.dialog = new NewProjectDialog();
				}

				// workbench
				Workbench wb = getWorkbench(instance);
				actionProjectNew(wb, this.dialog);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectNewAction

	public static class ProjectLoadAction
			extends WorkbenchAction {
		/**
		 * LoadProjectDialog.
		 */
		private LoadProjectDialog dialog;

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				if (this.dialog == null) {
					this.dialog = new LoadProjectDialog();
				}

				// workbench
				Workbench wb = getWorkbench(instance);
				actionProjectLoad(wb, this.dialog);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectLoadAction

	public static class ProjectImportAction
			extends WorkbenchAction {
		/**
		 * ImportProjectDialog.
		 */
		private ImportProjectDialog dialog;

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				if (this.dialog == null) {
					this.dialog = new ImportProjectDialog();
				}

				// workbench
				Workbench wb = getWorkbench(instance);
				actionProjectImport(wb, this.dialog);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectImportAction

	public static class ProjectExportAction
			extends WorkbenchAction {
		/**
		 * ExportProjectDialog.
		 */
		private ExportProjectDialog dialog;

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				if (this.dialog == null) {
					this.dialog = new ExportProjectDialog();
				}

				// workbench
				Workbench wb = getWorkbench(instance);

				// project-view
				ProjectTreeView projectView = getSelectedProjectTreeView(wb);
				if (projectView == null) {
					return;
				}

				// projects
				ArrayList list = new ArrayList();
				getSelectedProjects(projectView, list);
				// Without a selected project in the selected project-tree-view, the export does
				// nothing.
				if (list.isEmpty()) {
					return;
				}

				Project[] projects = new Project[list.size()];
				projects = (Project[]) list.toArray(projects);

				actionProjectExport(wb, projects, this.dialog);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectExportAction

	public static class ProjectCloseAction
			extends WorkbenchAction {
		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);

				// project-view
				ProjectTreeView pv = getSelectedProjectTreeView(wb);

				actionProjectClose(wb, pv);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectCloseAction

	public static class ProjectDeleteAction
			extends WorkbenchAction {
		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);

				// project-view
				ProjectTreeView pv = getSelectedProjectTreeView(wb);

				actionProjectDelete(wb, pv);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectDeleteAction

	public static class ProjectSaveAction
			extends WorkbenchAction {
		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);
				actionProjectSave(wb);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectSaveAction

	public static class ProjectCommitAction
			extends WorkbenchAction {
		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);
				actionProjectCommit(wb);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectCommitAction

	public static class ProjectRollbackAction
			extends WorkbenchAction {
		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);
				actionProjectRollback(wb);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectRollbackAction

	public static class ProjectSynchronizeAction
			extends WorkbenchAction {
		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);
				actionProjectSynchronize(wb);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectSynchronizeAction

	public static class ProjectUpdateAction
			extends WorkbenchAction {
		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);

				actionProjectUpdate(wb);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ProjectUpdateAction

	public static class WorkbenchRefreshAction
			extends WorkbenchAction {
		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);

				actionWorkbenchRefresh(wb);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class WorkbenchRefreshAction

	public static class WorkspaceSwitchAction
			extends WorkbenchAction {
		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);

				actionWorkspaceSwitch(wb);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class WorkspaceSwitchAction

	public static class ObjectNewAction
			extends WorkbenchAction {
		/**
		 * The new-object-dialog.
		 */
		private NewObjectDialog dialog;

		/**
		 * Create new instance of this action.
		 */
		public ObjectNewAction() {
			this.dialog = null;
		}

		/**
		 * Invokes the action.
		 * 
		 * @param instance
		 *            the action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				if (this.dialog == null) {
					this.dialog = new NewObjectDialog();
				}

				// workbench
				Workbench wb = getWorkbench(instance);

				// class-registry
				ClassRegistry classRegistry = getClassRegistry(instance);

				// beans-toolkit
				BeansToolkit btk = getBeansToolkit(instance);

				// context
				ProjectTreeView projectView = getSelectedProjectTreeView(wb);

				actionObjectNewOther(wb, classRegistry, btk, projectView,
						this.dialog, getIcon(), getTooltip());
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ObjectNewAction

	public static class ObjectOpenAction
			extends SelectionToolContextAction.ObjectsSelectedAction {
		/**
		 * Creates new instance of this action.
		 */
		public ObjectOpenAction() {
		}

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the instance of this action.
		 * @see SelectionToolContextAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// SelectionToolContext
				ToolContext tc = getToolContext(instance);
				// Only a SelectionToolContext works here. Any other tool context fails the cast,
				// and the error goes through handleError.
				SelectionToolContext stc = (SelectionToolContext) tc;

				actionObjectOpen(stc);
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ObjectOpenAction

	public static class ObjectOpenWithAction
			extends WorkbenchAction {
		/**
		 * The class of the customizer that is used to open an object.
		 */
		private Class customizerClass;

		/**
		 * Protected constructor of the generic open-with-action.
		 * See {@link ObjectOpenWithAction#ObjectOpenWithAction(Class)}.
		 */
		protected ObjectOpenWithAction() {
		}

		/**
		 * Public constructor for opening an object in an editor.
		 * Takes the editor type as an argument. The editor-type is a class
		 * that implements the java.beans.Customizer interface.
		 * 
		 * @param customizerClass
		 *            the editor-type.
		 */
		public ObjectOpenWithAction(Class customizerClass) {
			setCustomizerClass(customizerClass);
		}

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the instance of this action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				ToolContext tc = getToolContext(instance);
				// A null context, selection manager or selection prints a debug line, and the
				// action does nothing.
				if (tc != null) {
					SelectionToolContext stc = (SelectionToolContext) tc;

					SelectionManager sm = stc.getSelectionManager();
					if (sm != null) {
						Selection sel = sm.getSelection();
						if (sel != null) {
							Workbench wb = sm.getWorkbench();
							actionObjectOpenWith(wb, sel, this.customizerClass);
							return;
						}
						Sys.println("DEBUG: sel=" + sel);
					}
					Sys.println("DEBUG: sm=" + sm);
				}
				Sys.println("DEBUG: tc=" + tc);
			}
			catch (Exception e) {
				handleError(e);
			}
		}

		/**
		 * @return <code>Class</code>
		 */
		public Class getCustomizerClass() {
			return this.customizerClass;
		}

		/**
		 * @param customizerClass
		 *            <code>Class</code>
		 */
		protected void setCustomizerClass(Class customizerClass) {
			// The protected constructor leaves the class null. getObjectOpenWithActions sets it
			// through this setter.
			this.customizerClass = customizerClass;
		}
	} // class ObjectOpenWithAction

	public static class ObjectOpenWithAnotherAction
			extends WorkbenchAction {
		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the instance of this action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				actionObjectOpenWithOther(getWorkbench(instance));
			}
			catch (Exception e) {
				handleError(e);
			}
		}
	} // class ObjectOpenWithAnotherAction

	public static class ObjectInvokeAction
			extends WorkbenchAction {
		/**
		 * methodName and method may both be null, which opens the invoke panel without a
		 * preselection.
		 */
		private String methodName;

		private Method method;

		/**
		 * Create a new instance of this action.
		 * 
		 * @param methodName
		 *            the name of the method as string.
		 * @param method
		 *            the method to be invoked.
		 */
		public ObjectInvokeAction(String methodName, Method method) {
			this.methodName = methodName;
			this.method = method;
		}

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the instance of this action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				actionObjectInvoke(getWorkbench(instance), this.methodName,
						this.method);
			}
			catch (Exception e) {
				handleError(e);
			}
		}

		/**
		 * @return <code>Method</code>
		 */
		public Method getMethod() {
			return this.method;
		}

		/**
		 * @param method
		 *            <code>Method</code>
		 */
		public void setMethod(Method method) {
			this.method = method;
		}
	} // class ObjectInvokeAction

	/**
	 * The enabled state follows canUndo() of the workbench's UndoManager. One listener instance is
	 * shared by all components created from this action.
	 */
	public static class UndoAction
			extends WorkbenchAction {
		/**
		 * For each of the objects in this <code>Map</code>, the last
		 * workbench, that has been used, is stored as value.
		 */
		private Map instanceWorkbenchMap;

		/**
		 * The undoable-edit-listener.
		 */
		private UndoableEditListener listener;

		/**
		 * Create new instance of this action.
		 */
		public UndoAction() {
			this.instanceWorkbenchMap = new HashMap();
			// Every new undoable edit refreshes the action, because the edit changes what
			// canUndo() returns.
			this.listener = new UndoableEditListener() {
				/**
				 * Called when a new undo-able edit has happened.
				 * 
				 * @param e
				 *            the event.
				 */
				public void undoableEditHappened(UndoableEditEvent e) {
					refresh();
				}
			}; // listener
		}

		/**
		 * Refresh the state of this action.
		 * 
		 * @param instance
		 *            the action.
		 * @see WorkbenchAction#refreshInstance(Object)
		 */
		protected void refreshInstance(Object instance) {
			super.refreshInstance(instance);
			// Only component instances can be enabled or disabled, so other instances get no
			// listener either.
			if (!(instance instanceof JComponent)) {
				return;
			}
			// now instance is a component

			JComponent comp = (JComponent) instance;
			// The action stays disabled unless a workbench with an UndoManager exists and there is
			// something to undo.
			boolean enabled = false;

			// workbench
			Workbench wb = getWorkbench(instance);
			if (wb != null) {
				// undo-manager
				UndoManager undoManager = wb.getUndoManager();
				if (undoManager != null) {
					enabled = undoManager.canUndo();
				}
			}

			// change enabled
			comp.setEnabled(enabled);

			// remove/add listener
			synchronized (this.instanceWorkbenchMap) {
				// The map records, per component, which workbench the listener was added to. When
				// the component's workbench changes, the listener moves from the old workbench to
				// the new one. A component that lost its workbench is removed from the map, so the
				// map no longer holds that workbench.
				Workbench old = (Workbench) this.instanceWorkbenchMap
						.get(instance);
				if (wb != old) {
					if (old != null) {
						old.removeUndoableEditListener(this.listener);
					}
					if (wb != null) {
						this.instanceWorkbenchMap.put(instance, wb);
						wb.addUndoableEditListener(this.listener);
					}
					else {
						this.instanceWorkbenchMap.remove(instance);
					}
				}
			}
		}

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			// workbench
			Workbench wb = getWorkbench(instance);
			if (wb != null) {
				// undo-manager
				UndoManager undoManager = wb.getUndoManager();
				// UndoManager.undo() throws CannotUndoException when there is nothing to undo, so
				// canUndo() is checked first.
				if (undoManager != null && undoManager.canUndo()) {
					undoManager.undo();
				}
			}
		}
	} // class UndoAction

	/**
	 * Mirrors UndoAction, keyed on canRedo() instead of canUndo().
	 */
	public static class RedoAction
			extends WorkbenchAction {
		/**
		 * For each of the objects in this <code>Map</code>, the last
		 * workbench, that has been used, is stored as value.
		 */
		private Map instanceWorkbenchMap;

		/**
		 * The undoable-edit-listener.
		 */
		private UndoableEditListener listener;

		/**
		 * Create new instance of this action.
		 */
		public RedoAction() {
			this.instanceWorkbenchMap = new HashMap();
			this.listener = new UndoableEditListener() {
				/**
				 * Called when a new undo-able edit has happened.
				 * 
				 * @param e
				 *            the event.
				 */
				public void undoableEditHappened(UndoableEditEvent e) {
					refresh();
				}
			}; // listener
		}

		/**
		 * Refresh the state of this action.
		 * 
		 * @param instance
		 *            the action.
		 * @see WorkbenchAction#refreshInstance(Object)
		 */
		protected void refreshInstance(Object instance) {
			super.refreshInstance(instance);

			if (!(instance instanceof JComponent)) {
				return;
			}
			// now instance is a component

			JComponent comp = (JComponent) instance;
			boolean enabled = false;

			// workbench
			Workbench wb = getWorkbench(instance);
			if (wb != null) {
				// undo-manager
				UndoManager undoManager = wb.getUndoManager();
				if (undoManager != null) {
					enabled = undoManager.canRedo();
				}
			}

			// change enabled
			comp.setEnabled(enabled);

			synchronized (this.instanceWorkbenchMap) {
				// remove/add listener
				Workbench old = (Workbench) this.instanceWorkbenchMap
						.get(instance);
				// Same listener bookkeeping as in UndoAction.refreshInstance.
				if (wb != old) {
					if (old != null) {
						old.removeUndoableEditListener(this.listener);
					}
					if (wb != null) {
						this.instanceWorkbenchMap.put(instance, wb);
						wb.addUndoableEditListener(this.listener);
					}
					else {
						this.instanceWorkbenchMap.remove(instance);
					}
				}
			}
		}

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the selected action.
		 * @see WorkbenchAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			// workbench
			Workbench wb = getWorkbench(instance);
			if (wb != null) {
				// undo-manager
				UndoManager undoManager = wb.getUndoManager();
				// UndoManager.redo() throws CannotRedoException when nothing can be redone, so
				// canRedo() is checked first.
				if (undoManager != null && undoManager.canRedo()) {
					undoManager.redo();
				}
			}
		}
	} // class RedoAction

	public static class ObjectCopyAction
			extends SelectionToolContextAction.ObjectsSelectedAction {
		/**
		 * Creates new instance of this action.
		 */
		public ObjectCopyAction() {
		}

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the instance of this action.
		 * @see SelectionToolContextAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// SelectionToolContext
				ToolContext tc = getToolContext(instance);
				SelectionToolContext stc = (SelectionToolContext) tc;

				actionObjectCopy(stc);
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class ObjectCopyAction

	public static class ObjectCutAction
			extends SelectionToolContextAction.ObjectsSelectedAction {
		/**
		 * Creates new instance of this action.
		 */
		public ObjectCutAction() {
		}

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the instance of this action.
		 * @see SelectionToolContextAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// SelectionToolContext
				ToolContext tc = getToolContext(instance);
				SelectionToolContext stc = (SelectionToolContext) tc;

				actionObjectCut(stc);
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class ObjectCutAction

	public static class ObjectRemoveAction
			extends SelectionToolContextAction.ObjectsSelectedAction {
		/**
		 * Creates new instance of this action.
		 */
		public ObjectRemoveAction() {
		}

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the instance of this action.
		 * @see SelectionToolContextAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// SelectionToolContext
				ToolContext tc = getToolContext(instance);
				SelectionToolContext stc = (SelectionToolContext) tc;

				actionObjectRemove(stc);
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class ObjectRemoveAction

	public static class ObjectPasteAction
			extends SelectionToolContextAction.PasteSupportedAction {
		/**
		 * Creates new instance of this action.
		 */
		public ObjectPasteAction() {
		}

		/**
		 * Invokes this action.
		 * 
		 * @param instance
		 *            the instance of this action.
		 * @see SelectionToolContextAction#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// SelectionToolContext
				ToolContext tc = getToolContext(instance);
				SelectionToolContext stc = (SelectionToolContext) tc;

				actionObjectPaste(stc);
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class ObjectPasteAction

	public static class ViewMaximizeAction
			extends WorkbenchAction {
		/**
		 * Create new instance of this action.
		 */
		public ViewMaximizeAction() {
		}

		/**
		 * Invoke this action.
		 * 
		 * @param instance
		 *            the current instance.
		 * @see Tool#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);
				actionViewMaximize(wb);
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class ViewMaximizeAction

	public static class ViewMinimizeAction
			extends WorkbenchAction {
		/**
		 * Create new instance of this action.
		 */
		public ViewMinimizeAction() {
		}

		/**
		 * Invoke this action.
		 * 
		 * @param instance
		 *            the current instance.
		 * @see Tool#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);
				actionViewMinimize(wb);
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class ViewMinimizeAction

	public static class ViewDetachAction
			extends WorkbenchAction {
		/**
		 * Create new instance of this action.
		 */
		public ViewDetachAction() {
		}

		/**
		 * Invoke this action.
		 * 
		 * @param instance
		 *            the current instance.
		 * @see Tool#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);
				actionViewDetach(wb);
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class ViewDetachAction

	public static class ViewRestoreAction
			extends WorkbenchAction {
		/**
		 * Create new instance of this action.
		 */
		public ViewRestoreAction() {
		}

		/**
		 * Invoke this action.
		 * 
		 * @param instance
		 *            the current instance.
		 * @see Tool#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);
				actionViewRestore(wb);
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class ViewRestoreAction

	public static class ViewCloseAction
			extends WorkbenchAction {
		/**
		 * Create new instance of this action.
		 */
		public ViewCloseAction() {
		}

		/**
		 * Invoke this action.
		 * 
		 * @param instance
		 *            the current instance.
		 * @see Tool#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);
				// The boolean from actionViewClose is not used, so a vetoed close simply leaves
				// the view open.
				actionViewClose(wb);
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class ViewCloseAction

	public static class PreferencesAction
			extends WorkbenchAction {
		/**
		 * Create new instance of this action.
		 */
		public PreferencesAction() {
		}

		/**
		 * Invoke this action.
		 * 
		 * @param instance
		 *            the current instance.
		 * @see Tool#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);
				actionShowPreferences(wb);
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class PreferencesAction

	public static class TextWizardAction
			extends WorkbenchAction {
		/**
		 * Create new instance of this action.
		 */
		public TextWizardAction() {
		}

		/**
		 * Invoke this action.
		 * 
		 * @param instance
		 *            the current instance.
		 * @see Tool#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);

				// class-registry
				ClassRegistry classRegistry = getClassRegistry(instance);

				// beans-toolkit
				BeansToolkit btk = getBeansToolkit(instance);

				actionTextWizard(wb, classRegistry, btk, getIcon(),
						getTooltip());
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class TextWizardAction

	public static class CollectionWizardAction
			extends WorkbenchAction {
		/**
		 * Create new instance of this action.
		 */
		public CollectionWizardAction() {
		}

		/**
		 * Invoke this action.
		 * 
		 * @param instance
		 *            the current instance.
		 * @see Tool#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);

				// class-registry
				ClassRegistry classRegistry = getClassRegistry(instance);

				// beans-toolkit
				BeansToolkit btk = getBeansToolkit(instance);

				actionCollectionWizard(wb, classRegistry, btk, getIcon(),
						getTooltip());
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class CollectionWizardAction

	public static class MapWizardAction
			extends WorkbenchAction {
		/**
		 * Create new instance of this action.
		 */
		public MapWizardAction() {
		}

		/**
		 * Invoke this action.
		 * 
		 * @param instance
		 *            the current instance.
		 * @see Tool#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);

				// class-registry
				ClassRegistry classRegistry = getClassRegistry(instance);

				// beans-toolkit
				BeansToolkit btk = getBeansToolkit(instance);

				actionMapWizard(wb, classRegistry, btk, getIcon(),
						getTooltip());
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class MapWizardAction

	public static class ArrayWizardAction
			extends WorkbenchAction {
		/**
		 * Create new instance of this action.
		 */
		public ArrayWizardAction() {
		}

		/**
		 * Invoke this action.
		 * 
		 * @param instance
		 *            the current instance.
		 * @see Tool#invoke(Object)
		 */
		public void invoke(Object instance) {
			try {
				// workbench
				Workbench wb = getWorkbench(instance);

				// class-registry
				ClassRegistry classRegistry = getClassRegistry(instance);

				// beans-toolkit
				BeansToolkit btk = getBeansToolkit(instance);

				actionArrayWizard(wb, classRegistry, btk, getIcon(),
						getTooltip());
			}
			catch (Exception ex) {
				handleError(ex);
			}
		}
	} // class ArrayWizardAction

	/**
	 * Differs from FeatureDescriptorFilter_OnlyBeans in the first flag and in the exclusions added
	 * in the constructor.
	 */
	public static class FeatureDescriptorFilter_Default
			implements FeatureDescriptorFilter {
		/**
		 * The filter.
		 */
		private DefaultBeanFeatureFilter filter;

		/**
		 * Creates new instance of this FeatureDescriptor-filter.
		 */
		public FeatureDescriptorFilter_Default() {
			// The "class" property is always excluded, as are all features of String and of
			// primitive types, so values of these types contribute no features.
			this.filter = new DefaultBeanFeatureFilter(
					new DefaultFeatureNameFilter(new String[] { "class", }),
					new DefaultFeatureDescriptorFilter(
					/* hidden */true, /* not preffered */false,
					/* not expert */false, /* local properties */true,
					/* local methods */true, /* local events */true));
			this.filter.excludeAllFeaturesOf(String.class);
			this.filter.excludeAllFeaturesOfPrimitiveTypes();
		}

		/**
		 * @see FeatureDescriptorFilter#accept(BeanInfo,
		 *      FeatureDescriptor)
		 */
		public boolean accept(BeanInfo info, FeatureDescriptor feature) {
			return this.filter.accept(info, feature);
		}
	} // class FeatureDescriptorFilter_Default

	/**
	 * The synchronization view uses this filter for its tree of projects and containers.
	 */
	public static class FeatureDescriptorFilter_OnlyBeans
			implements FeatureDescriptorFilter {
		/**
		 * The filter.
		 */
		DefaultFeatureDescriptorFilter filter = new DefaultFeatureDescriptorFilter(
				/* not hidden */false, /* not preffered */false,
				/* not expert */false, /* local properties */true,
				/* local methods */true, /* local events */true);

		/**
		 * See {@link FeatureDescriptorFilter#accept(BeanInfo, FeatureDescriptor)}
		 * 
		 * @param info
		 *            the bean-info.
		 * @param feature
		 *            the feature-descriptor.
		 * @return <code>boolean</code>
		 * @see FeatureDescriptorFilter#accept(java.beans.BeanInfo,
		 *      java.beans.FeatureDescriptor)
		 */
		public boolean accept(BeanInfo info, FeatureDescriptor feature) {
			return this.filter.accept(info, feature);
		}
	} // class FeatureDescriptorFilter_OnlyBeans

	public static class BeanComparator
			implements Comparator {
		public BeanComparator() {
		}

		/**
		 * @param a
		 *            <code>Object</code>
		 * @param b
		 *            <code>Object</code>
		 * @return <code>int</code>
		 * @see Comparator#compare(Object, Object)
		 */
		public int compare(Object a, Object b) {
			// Compares string forms, so a null element compares as the text "null".
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	} // class BeanComparator

	public static class BeanComparatorIgnoreCase
			implements Comparator {
		/**
		 * Creates new instance of this comparator.
		 */
		public BeanComparatorIgnoreCase() {
		}

		/**
		 * @param a
		 *            <code>Object</code>
		 * @param b
		 *            <code>Object</code>
		 * @return <code>int</code>
		 * @see Comparator#compare(Object, Object)
		 */
		public int compare(Object a, Object b) {
			// Both strings are lower-cased in the default locale before comparing.
			return String.valueOf(a).toLowerCase().compareTo(
					String.valueOf(b).toLowerCase());
		}
	} // class BeanComparatorIgnoreCase

	public static class TestComparator
			implements Comparator {
		public TestComparator() {
		}

		/**
		 * @param a
		 *            <code>Object</code>
		 * @param b
		 *            <code>Object</code>
		 * @return <code>int</code>
		 * @see Comparator#compare(Object, Object)
		 */
		public int compare(Object a, Object b) {
			// The arguments are swapped, so this sorts descending and case-insensitively: "b"
			// comes before "A".
			return String.valueOf(b).toLowerCase().compareTo(
					String.valueOf(a).toLowerCase());
		}
	} // class TestComparator

	public static class TestBeanTreeComparator
			extends DefaultBeanTreeComparator {
		/**
		 * See {@link TestBeanTreeComparator#TestBeanTreeComparator()}
		 */
		public TestBeanTreeComparator() {
			// Only the root comparator is replaced. Everything else keeps
			// DefaultBeanTreeComparator's behaviour.
			setRootComparator(new BeanComparatorIgnoreCase());
		}
	} // class TestBeanTreeComparator

	public static class PerspectiveChooserTool
			extends AbstractTool {
		/**
		 * Create a new instance of this <code>PerspectiveChooserTool</code>.
		 */
		public PerspectiveChooserTool() {
		}

		/**
		 * See {@link AbstractTool#createInstance(ToolContext, Class)}.
		 * 
		 * @param context
		 *            the context.
		 * @param type
		 *            the type (EditMenu, MenuItem,..)
		 * @return <code>Object</code>
		 */
		public Object createInstance(ToolContext context, Class type) {
			try {
				Workbench wb = null;
				// Outside a WorkbenchToolContext, the chooser is created with a null workbench.
				if (context != null && context instanceof WorkbenchToolContext) {
					WorkbenchToolContext wtc = (WorkbenchToolContext) context;
					wb = wtc.getWorkbench();
				}

				JPanel rc = new JPanel();
				rc.setOpaque(false);
				rc.setLayout(new GridBagLayout());

				PerspectiveChooser chooser = new PerspectiveChooser();
				chooser.initPerspectiveChooser();
				chooser.setWorkbench(wb);
				chooser.setOpaque(false);
				chooser.setToolTipText("Switch perspective..");
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.NONE;
				gbc.anchor = GridBagConstraints.SOUTHEAST;
				// A weightx of 1.0 gives this cell the spare horizontal width, so the SOUTHEAST
				// anchor places the chooser in the lower right corner.
				gbc.weightx = 1.0;

				rc.add(chooser, gbc);
				return rc;
			}
			catch (Exception e) {
				// Checked exceptions are wrapped, since createInstance declares none.
				throw new RuntimeException(e);
			}
		}

		/**
		 * See {@link AbstractTool#refreshInstance(Object)}.
		 * 
		 * @param instance
		 *            the instance to refresh.
		 */
		protected void refreshInstance(Object instance) {
		}
	} // class PerspectiveChooserTool

	public static class TypeClassFilter
			implements Filter {
		/**
		 * Class-registry.
		 */
		private ClassRegistry reg;

		/**
		 * Type-name.
		 */
		private String typeName;

		/**
		 * Creates new instance of this filter.
		 * 
		 * @param reg
		 *            class-registry.
		 * @param typeName
		 *            type-name.
		 */
		public TypeClassFilter(ClassRegistry reg, String typeName) {
			this.reg = reg;
			this.typeName = typeName;
		}

		/**
		 * See {@link TypeClassFilter#accept(Object)}.
		 * 
		 * @param o
		 *            the object to filter.
		 * @return <code>boolean</code>
		 * @see Filter#accept(Object)
		 */
		public boolean accept(Object o) {
			// Elements must be ClassDescriptors. Interfaces and abstract classes are rejected
			// before the assignability test, so only concrete classes assignable to the type pass.
			ClassDescriptor cd = (ClassDescriptor) o;
			if (cd.isInterface()) {
				// interface
				return false;
			}

			if (cd.isAbstract()) {
				// abstract class
				return false;
			}

			// type matches
			return this.reg.isTypeAssignableFrom(this.typeName, cd);
		}
	} // class TypeClassFilter

	/**
	 * Orders the tools of the menus built below: descending priority, then label ignoring case.
	 * Because TreeSets use it, a result of 0 means "duplicate" there, not just a tie. It holds no
	 * state, so one shared instance serves all callers.
	 */
	public static class ToolComparator
			implements Comparator {
		public ToolComparator() {
		}

		/**
		 * Compare to dataitems. These are actions in most cases.
		 * Higher priority comes first; on equal priority,
		 * compare them case-insensitive by their label.
		 * 
		 * @param first
		 *            <code>Object</code>
		 * @param second
		 *            <code>Object</code>
		 * @return <code>int</code>
		 * @see Comparator#compare(Object, Object)
		 */
		public int compare(Object first, Object second) {
			Tool tool0 = (Tool) first;
			Tool tool1 = (Tool) second;

			// The same instance is equal to itself whatever its priority or label, so a TreeSet
			// never stores it twice.
			if (tool0 == tool1) {
				return 0;
			}

			// compare by priority.
			double priority0 = tool0.getPriority();
			double priority1 = tool1.getPriority();
			if (priority0 != priority1) {
				// Higher priority sorts first. Priorities 2.0 and 1.0 give -1, so the 2.0 tool
				// comes before the 1.0 tool in any set sorted with this comparator.
				return (priority0 < priority1) ? +1 : -1;
			}

			// order by label.
			String text0 = tool0.getText();
			String text1 = tool1.getText();

			// A tool without a label sorts before a labelled tool of the same priority.
			if (text0 == null) {
				return -1;
			}
			else if (text1 == null) {
				return +1;
			}

			// compare texts
			return text0.compareToIgnoreCase(text1);
		}
	} // class ToolComparator

	/**
	 * Every resynchronization covers everything the sync manager holds, through synchronizeAll().
	 */
	protected static class AllResyncManager
			implements ResyncManager {
		/**
		 * Sync-manager.
		 */
		private SyncManager syncManager;

		/**
		 * Create new Resync-manager.
		 * 
		 * @param syncManager
		 *            sync-manager.
		 */
		public AllResyncManager(SyncManager syncManager) {
			this.syncManager = syncManager;
		}

		/**
		 * See {@link ResyncManager#resynchronize()}.
		 * 
		 * @return <code>Synchronization</code>
		 * @see ResyncManager#resynchronize()
		 */
		public Synchronization resynchronize() throws Exception {
			return this.syncManager.synchronizeAll();
		}
	} // class AllResyncManager

	////////////////////////////////////////////////////////////////
	//	CLASS VARIABLES
	////////////////////////////////////////////////////////////////

	/**
	 * The tool-comparator. This compares tools by their priority, and
	 * if that is equal by their label-text.
	 */
	private static ToolComparator toolComparator = new ToolComparator();

	/**
	 * The logger of this class.
	 */
	private final static Logger logger = Logger
			.getLogger(WorkbenchExtensions.class.getName());

	// Constructors //

	/**
	 * Default constructor. No instances of this class are allowed.
	 * From outside calls must be directed to the static methods.
	 */
	private WorkbenchExtensions() {
	}

	///////////////////////////////////////////////////////////////
	//	PUBLIC METHODS
	////////////////////////////////////////////////////////////////

	/**
	 * Called to create a new object.
	 * 
	 * @param btk
	 *            the beans-toolkit of this context.
	 * @param beanClass
	 *            the bean-class.
	 * @param constr
	 *            the constructor.
	 * @param params
	 *            the parameters of the constructor as <code>Object[]</code>
	 * @param target
	 *            the target to add the new object to.
	 * @param projectView
	 *            the project-view.
	 */
	public static void actionObjectNew(BeansToolkit btk, Class beanClass,
			Constructor constr, Object[] params, TypeContext target,
			BeanTreeView projectView) {
		try {
			// invoke constructor

			// new instance of bean
			Object instance = constr.newInstance(params);
			// A constructor yielding null leaves the target unchanged, with no error.
			if (instance == null) {
				return;
			}
			logger.fine("Adding new bean into bean-context: " + instance);

			// Now add the object into the target
			if (!target.add(instance)) {
				// A target that refuses the new object is reported through handleError rather than
				// thrown to the caller.
				throw new Exception("Unable to add object into context: "
						+ instance);
			}

			Vector added = new Vector();
			added.add(instance);

		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Create action to create a new object.
	 * 
	 * @param wb
	 *            the workbench to invoke the action with.
	 * @param classRegistry
	 *            the class-registry of this action.
	 * @param btk
	 *            the beans-toolkit for this action.
	 * @param projectView
	 *            the project-view.
	 * @param dialog
	 *            the object-dialog.
	 * @param icon
	 *            the icon of the action.
	 * @param tooltip
	 *            the tooltip of the action.
	 */
	public static void actionObjectNewOther(Workbench wb,
			ClassRegistry classRegistry, BeansToolkit btk,
			ProjectTreeView projectView, NewObjectDialog dialog, Icon icon,
			String tooltip) {
		try {
			// typeContext
			TypeContext typeContext = getSelectionTypeContext(projectView);
			logger.fine("Selection-TypeContext = " + typeContext);

			ConstructorView conv = new ConstructorView();
			conv.setBeansToolkit(btk);
			conv.setClassRegistry(btk.getClassRegistry());
			conv.setTitle("Constructor");
			conv.setIcon(icon);
			conv.setTooltip(tooltip);

			Perspective pers = wb.getPerspective();
			pers.addView(conv);
		}
		catch (Throwable e) {
			handleError(e);
		}
	}

	/**
	 * Returns the plugin-contributed "new" actions for one selected object, a separator if there
	 * were any, and always "Object..." last. A null workbench gives null.
	 */
	protected static Tool[] getObjectCreateActions(Workbench wb,
			Collection objs) throws Exception {
		if (wb == null) {
			return null;
		}

		ArrayList tools = new ArrayList();

		// add new-object actions here.
		Iterator iter = objs.iterator();
		// The plugin is asked only when exactly one object is selected. It must be registered
		// under this id.
		if (iter.hasNext() && objs.size() == 1) {
			Platform platform = Platform.getInstance();
			WorkbenchPlugin plugin = (WorkbenchPlugin) platform
					.getPlugin("com.dravivik.util.workbench.WorkbenchPlugin");

			Object obj = iter.next();
			if (obj != null) {
				List actions = plugin.getNewObjectActions(obj);
				Iterator i = actions.iterator();
				while (i.hasNext()) {
					tools.add((Tool) i.next());
				}
			}
		}

		// add separator, if required.
		if (!tools.isEmpty()) {
			// separator between
			TSeparator sep = new TSeparator();
			tools.add(sep);
		}

		// add the new-other object.
		ObjectNewAction action = new ObjectNewAction();
		action.setText("Object...");
		action.setIcon(null);
		action.setTooltip("Create other object..");
		tools.add(action);

		Tool[] rc = new Tool[tools.size()];
		rc = (Tool[]) tools.toArray(rc);
		return rc;
	}

	/**
	 * Opens the specified collection of objects
	 * in the specified workbench.
	 * 
	 * @param wb
	 *            the workbench.
	 * @param beans
	 *            the collection of objects to open.
	 */
	public static void actionObjectOpen(Workbench wb, Collection beans) {
		logger.fine("DEBUG: actionObjectOpen: wb=" + wb + ", beans=" + beans);
		if (wb == null) {
			// cannot open objects in null-workbench
			return;
		}
		if (beans == null) {
			return;
		}
		if (beans.isEmpty()) {
			return;
		}

		Object[] array = beans.toArray();
		if (array.length < 1) {
			return;
		}

		// The objects are wrapped in a SimpleSelection and a dummy selection context, so opening
		// follows the same path as the menu action. A null workbench and null or empty input do
		// nothing.
		SimpleSelection sel = new SimpleSelection(wb, array);
		DummySelectionToolContext context = new DummySelectionToolContext(wb,
				sel);

		actionObjectOpen(context);
	}

	/**
	 * @param stc
	 *            <code>SelectionToolContext</code>
	 */
	public static void actionObjectOpen(SelectionToolContext stc) {
		// A null context, selection manager, selection or workbench ends the action quietly with a
		// debug log.
		if (stc == null) {
			logger.fine("DEBUG: actionObjectOpen: stc=" + stc);
			return;
		}

		SelectionManager sm = stc.getSelectionManager();
		if (sm == null) {
			logger.fine("DEBUG: actionObjectOpen: sm=" + sm);
			return;
		}

		Selection sel = sm.getSelection();
		if (sel == null) {
			logger.fine("DEBUG: actionObjectOpen: sel=" + sel);
			return;
		}

		Workbench wb = sm.getWorkbench();
		if (wb == null) {
			logger.fine("DEBUG: actionObjectOpen: wb=" + wb);
			return;
		}

		// get objects from selection
		ArrayList list = new ArrayList();
		sel.getSelectedObjects(list);
		if (list.isEmpty()) {
			logger.fine("DEBUG: actionObjectOpen: empty selection: " + sel);
			return;
		}

		// Only the first selected object that has an open action is opened. Null objects and
		// objects without an open action are passed over.
		Iterator i = list.iterator();
		while (i.hasNext()) {
			Object bean = i.next();
			if (bean == null) {
				// NO BEAN
				continue;
			}

			// get open-action from bean,
			// and execute the open-action, if possible.
			Tool tool = getObjectOpenAction(wb, bean);
			if (tool == null) {
				// NO TOOL FOR BEAN
				continue;
			}

			// now invoke the tool with this context.
			if (tool instanceof TAction) {
				TAction action = (TAction) tool;

				Object instance = action.createInstance(stc);

				// The instance is created for this same selection context, so the open action's
				// invoke finds it through getToolContext.
				action.invoke(instance);

				// only the first object of the selection is opened.
				return;
			}
			else {
				// An open action that is not a TAction cannot be invoked here, and the whole
				// action fails with this exception.
				throw new RuntimeException("DEBUG open: bean=" + bean
						+ ", tool=" + tool);
			}
		} // while
	}

	/**
	 * Open in this workbench using the specified customizer-class.
	 * 
	 * @param wb
	 *            the workbench to open a view into.
	 * @param customizerClass
	 *            the customizer-class.
	 * @param bean
	 *            the bean to open.
	 * @param beanContextOfBean
	 *            the beancontext of the bean.
	 */
	public static void actionObjectOpen(Workbench wb, Class customizerClass,
			Object bean, BeanContext beanContextOfBean) throws Exception {
		// Requires a workbench with a perspective and a non-null bean. The customizer comes from
		// the toolkit and is placed in a new customizer bean context built without filter, list
		// listener or selection context.
		Perspective pers = wb.getPerspective();

		// customizer
		BeansToolkit btk = wb.getBeansToolkit();
		Customizer custom = btk.getCustomizer(customizerClass);

		// create customizer bean context and add the customizer to it.
		FeatureDescriptorFilter filter = null;
		ListSelectionListener listSelectionListener = null;
		BeanSelectionContext beanSelectionContext = null;
		BeanContextServicesSupport customContext = AbstractCustomizer
				.createCustomizerBeanContext(btk, filter,
						listSelectionListener, beanSelectionContext);
		customContext.add(custom);

		logger.fine("Trying to open '" + bean + "' in '" + beanContextOfBean
				+ "' with '" + custom + "'");

		// set beans-toolkit in customizer
		if (custom instanceof BeanEditor) {
			// set bean-context-of-bean.
			logger.fine("Customizer is a BeanEditor: "
					+ "setBeanContextOfBean = " + beanContextOfBean);
			// A BeanEditor receives the toolkit and the bean's own context before the bean itself.
			// Any other customizer only gets setObject(bean).
			BeanEditor be = (BeanEditor) custom;

			be.setBeansToolkit(btk);
			be.setBeanContextOfBean(beanContextOfBean);
			be.setBean(bean);
		}
		else {
			custom.setObject(bean);
		}

		String title = null;
		Icon icon = null;
		String tooltip = null;
		if (btk != null) {
			BeanInfo info = btk.getBeanInfo(bean.getClass());
			if (info != null) {
				BeanDescriptor descr = info.getBeanDescriptor();
				if (descr != null) {
					title = descr.getDisplayName();
					tooltip = descr.getShortDescription();
				}
			}

			icon = btk.getIcon(bean);

			// Title, tooltip and icon come from the bean's descriptor first. The customizer's
			// descriptor and icon fill only what is still null.
			info = btk.getBeanInfo(custom.getClass());
			if (info != null) {
				BeanDescriptor descr = info.getBeanDescriptor();
				if (descr != null) {
					if (title == null) {
						title = descr.getDisplayName();
					}
					if (tooltip == null) {
						tooltip = descr.getShortDescription();
					}
				}
			}

			if (icon == null) {
				icon = btk.getIcon(custom);
			}
		}

		// Last fallbacks: the customizer's toString() for the title and its class name for the
		// tooltip.
		if (title == null) {
			title = custom.toString();
			if (title == null) {
				title = custom.getClass().getName();
			}
		}
		if (tooltip == null) {
			tooltip = custom.getClass().getName();
		}

		// Only customizers that are AWT components can be shown in a view. Anything else fails
		// with an exception, after it has already been given the bean.
		if (custom instanceof Component) {
			Component comp = (Component) custom;

			EditorView editor = new EditorView(comp);
			editor.setTitle(title);
			editor.setIcon(icon);
			editor.setTooltip(tooltip);

			pers.addView(editor);
		}
		else {
			throw new Exception("Unsupported Customizer: " + custom);
		}
	}

	/**
	 * @param sel
	 *            <code>Selection</code>
	 * @param customizerClass
	 *            <code>Class</code>
	 */
	public static void actionObjectOpenWith(Workbench wb, Selection sel,
			Class customizerClass) {
		if (wb == null) {
			logger.fine("DEBUG: actionObjectOpenWith: wb=" + wb);
			return;
		}

		if (sel == null) {
			logger.fine("DEBUG: actionObjectOpenWith: sel=" + sel);
			return;
		}

		int count = sel.getSelectionCount();
		if (count < 1) {
			logger.fine("DEBUG: actionObjectOpenWith: empty selection: " + sel);
			return;
		}

		// Every non-null selected object is opened in its own editor view with the same customizer
		// class.
		for (int c = 0; c < count; c++) {
			Object bean = sel.getSelectedObjectAt(c);
			if (bean == null) {
				// no bean
				continue;
			}

			try {
				BeanContext beanContextOfBean = null;
				// Only beans implementing BeanContextChild pass their context on. Other beans are
				// opened with a null bean context.
				if (bean instanceof BeanContextChild) {
					beanContextOfBean = ((BeanContextChild) bean)
							.getBeanContext();
				}

				actionObjectOpen(wb, customizerClass, bean, beanContextOfBean);

			}
			catch (Exception e) {
				// A failure for one object is reported, and the loop goes on with the next.
				handleError(e);
			}
		}
	}

	/**
	 * Open in this workbench using any other customizer.
	 * 
	 * @param wb
	 *            the workbench to open a view into.
	 */
	public static void actionObjectOpenWithOther(Workbench wb) {
		// get customizer-class.
		NewObjectDialog dialog = new NewObjectDialog();
		NewObjectPanel panel = dialog.getNewObjectPanel();
		BeansToolkit btk = wb.getBeansToolkit();
		ClassRegistry reg = btk.getClassRegistry();
		panel.setBeansToolkit(btk);
		panel.setClassRegistry(reg);
		boolean rc = dialog.showDialog();
		if (!rc) {
			return;
		}

		logger.fine("TODO actionObjectOpenWithOther");
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 * @param objs
	 *            <code>Collection</code>
	 * @return <code>Tool[]</code>
	 */
	protected static Tool[] getObjectOpenWithActions(Workbench wb,
			Collection objs) {
		// Builds the "Open with" list in this order: preferred customizers, then normal
		// customizers together with file-type actions, then expert customizers, then a separator
		// and the default customizer, then a separator and "Other...". Each group is sorted by
		// toolComparator. A null workbench gives null, and objs must not be null.
		if (wb == null) {
			return null;
		}

		// tools by category
		TreeSet preferredTools = new TreeSet(toolComparator);
		// All four sets sort with toolComparator. A TreeSet keeps only one of two elements that
		// compare as 0, so two tools with the same priority and the same label (ignoring case)
		// collapse into whichever was added first. For example, two file-type actions both
		// labelled "Edit" at priority 0 give one menu entry.
		TreeSet normalTools = new TreeSet(toolComparator);
		TreeSet defaultTools = new TreeSet(toolComparator);
		TreeSet expertTools = new TreeSet(toolComparator);

		// -- file-actions ----------------------------

		// if there is one object, and it is a FileContext
		// or a File then try to get actions registered
		// for that file-type.
		if (objs.size() == 1) {
			// File-type actions are looked up only when exactly one object is given, and only if
			// it is a File or a FileContext with a file. With two or more objects, only
			// customizers shared by all of them are offered.
			Object obj = objs.iterator().next();
			if (obj != null) {
				// file
				File file = null;

				// determine file
				if (obj instanceof File) {
					file = (File) obj;
				}
				else if (obj instanceof FileContext) {
					file = ((FileContext) obj).getFile();
				}

				// file-actions
				if (file != null) {
					FileTypeRegistry fileTypeRegistry = getFileTypeRegistry();
					if (fileTypeRegistry != null) {
						FileType[] fileTypes = fileTypeRegistry
								.getFileTypes(file);
						if (fileTypes != null) {

							for (int i = 0; i < fileTypes.length; i++) {
								FileType fileType = fileTypes[i];
								if (fileType != null) {
									Iterator fileActions = fileType
											.getOpenWithActions(file);
									if (fileActions != null) {
										while (fileActions.hasNext()) {
											Object actionObj = fileActions
													.next();
											if (actionObj != null
													&& actionObj instanceof Tool) {
												Tool tool = (Tool) actionObj;
												// File-type actions share the normal group with
												// ordinary customizers and are sorted with them by
												// priority and label.
												normalTools.add(tool);
											}

										} // while file-actions
									}
								}
							} // for i
						}
					}
				}
			}
		}

		BeansToolkit btk = wb.getBeansToolkit();

		// intersection of all customizer-classes
		// of all selected objects.
		Set customizers = new HashSet();

		// customizers can only be applied if ALL objects support
		// the use of this customizer.
		if (!objs.isEmpty() && btk != null) {
			// apply intersection
			boolean first = true;

			// The set ends as the intersection of the customizer classes of all objects. The first
			// object's classes seed it, and each further object's classes are retained. Example:
			// {A, B, C} followed by {B, C, D} leaves {B, C}.
			Iterator ci = objs.iterator();
			while (ci.hasNext()) {
				Object obj = ci.next();

				// customizer-classes
				Iterator i = btk.getCustomizerClasses(obj);
				// An object without customizer classes empties the intersection at once, and the
				// loop stops, so no later object can add any back.
				if (i == null) {
					// current object has no customizer,
					// therefore the intersection is empty.
					customizers.clear();
					break;
				}

				if (first) {
					first = false;

					// copy into set.
					while (i.hasNext()) {
						Class customizerClass = (Class) i.next();
						customizers.add(customizerClass);
					}
				}
				// normal object
				// intersect customizers
				else {
					// apply intersection
					HashSet objCustomizers = new HashSet();
					while (i.hasNext()) {
						objCustomizers.add(i.next());
					}

					// apply intersection
					customizers.retainAll(objCustomizers);
				}
			} // while
		}

		// do not use the standard-customizer within "Open with.."
		// since it is presented always separately.
		customizers.remove(DEFAULT_CUSTOMIZER_CLASS);

		// The default customizer was removed from the intersection and is appended exactly once
		// here. It is therefore offered even when the objects share no other customizer, and it
		// never appears twice.
		ArrayList list = new ArrayList();
		list.addAll(customizers);
		// add default customizer.
		list.add(DEFAULT_CUSTOMIZER_CLASS);

		int count = list.size();
		for (int c = 0; c < count; c++) {
			Class customClass = (Class) list.get(c);

			// label-text
			String title = null;

			// tooltip of action
			String tooltip = null;

			// treat an action as preferred if the
			// bean-descriptor says it is preferred
			boolean preferred = false;

			// mark as expert
			boolean expert = false;

			// icon of action
			Icon icon = null;

			// priority
			double priority = 0.0;

			// bean-info of current customizer.
			if (btk != null) {
				try {
					// customizer-icon
					icon = btk.getIcon(customClass);

					BeanInfo info = btk.getBeanInfo(customClass);
					if (info != null) {
						// bean-descriptor of customizer.
						BeanDescriptor descr = info.getBeanDescriptor();
						// Title and tooltip are read before the hidden check. A hidden customizer
						// still skips the rest of this iteration and gets no action at all, and
						// this applies to the default customizer too.
						if (descr != null) {
							// title
							title = descr.getDisplayName();

							// tooltip
							tooltip = descr.getShortDescription();

							// customizer is hidden.
							if (descr.isHidden()) {
								// don't add this customizer to the actions.
								continue;
							}

							// customizer is preferred.
							if (descr.isPreferred()) {
								// add preferred.
								preferred = true;
							}

							// customizer is expert.
							if (descr.isExpert()) {
								// add expert.
								expert = true;
							}

							// read "priority".
							Object objPriority = descr
									.getValue(BEAN_PROPERTY_PRIORITY);
							// The "priority" value may be any object. Its string form is trimmed
							// and parsed, so " 2.5 " gives 2.5, and a non-numeric value leaves the
							// priority at 0.0.
							if (objPriority != null) {
								try {
									String strPriority = String
											.valueOf(objPriority).trim();
									priority = Double
											.parseDouble(strPriority);
								}
								catch (NumberFormatException nfe) {
									// no valid priority.
								}
							}
						}
					}
				}
				catch (Throwable e) {
					// A failure while reading the customizer's icon or bean-info is only logged.
					// The action is still created from whatever was read before the failure.
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}

			// use classname of customizer as default name.
			if (title == null) {
				// Without a display name, the customizer's fully qualified class name becomes the
				// label. The tooltip may stay null.
				title = customClass.getName();
			}
			if (icon == null) {
				icon = null;
			}

			// create the action.
			ObjectOpenWithAction action = new ObjectOpenWithAction();
			action.setCustomizerClass(customClass);
			action.setText(title);
			action.setIcon(icon);
			action.setTooltip(tooltip);
			action.setPriority(priority);

			// create resulting tools.
			if (customClass == DEFAULT_CUSTOMIZER_CLASS) {
				// The default customizer always goes into its own group, whatever its descriptor
				// flags say. For other customizers, preferred wins over expert.
				defaultTools.add(action);
			}
			else if (preferred) {
				preferredTools.add(action);
			}
			else if (expert) {
				// add expert.
				expertTools.add(action);
			}
			else {
				// default.
				normalTools.add(action);
			}
		} // for c

		// The groups are concatenated in a fixed order. The first entry is therefore the top
		// preferred customizer if there is one, else the top of the normal group, else the top
		// expert one, else the default customizer.
		LinkedList tools = new LinkedList();

		// preferred
		if (!preferredTools.isEmpty()) {
			Iterator i = preferredTools.iterator();
			while (i.hasNext()) {
				tools.add(i.next());
			}
		}
		// normal
		if (!normalTools.isEmpty()) {
			Iterator i = normalTools.iterator();
			while (i.hasNext()) {
				tools.add(i.next());
			}
		}
		// expert
		if (!expertTools.isEmpty()) {
			Iterator i = expertTools.iterator();
			while (i.hasNext()) {
				tools.add(i.next());
			}
		}
		// default
		if (!defaultTools.isEmpty()) {
			// The separator before the default customizer is added only when an earlier group put
			// something into the list.
			if (!tools.isEmpty()) {
				TSeparator sep = new TSeparator();
				tools.add(sep);
			}
			// add default tools
			Iterator i = defaultTools.iterator();
			while (i.hasNext()) {
				tools.add(i.next());
			}
		}
		// Likewise, the separator before "Other..." appears only when at least one tool precedes
		// it.
		if (!tools.isEmpty()) {
			// separator between
			TSeparator sep = new TSeparator();
			tools.add(sep);
		}

		// add the Open-with-other action.
		ObjectOpenWithAnotherAction action = new ObjectOpenWithAnotherAction();
		// "Other..." is always the last entry, so the returned array is never empty for a non-null
		// workbench.
		action.setText("Other...");
		action.setIcon(null);
		action.setTooltip("Choose another customizer..");
		tools.add(action);

		Tool[] rc = new Tool[tools.size()];
		rc = (Tool[]) tools.toArray(rc);
		return rc;
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 * @param bean
	 *            <code>Object</code>
	 * @return <code>Tool</code>
	 */
	protected static Tool getObjectOpenAction(Workbench wb, Object bean) {
		if (bean == null || wb == null) {
			return null;
		}

		// get list of available customizers.
		ArrayList beans = new ArrayList();
		beans.add(bean);
		Tool[] tools = getObjectOpenWithActions(wb, beans);
		if (tools == null) {
			// no tool found
			return null;
		}
		else if (tools.length < 1) {
			// no tool found
			return null;
		}

		// The open action is the first entry of the "Open with" list for this single bean,
		// following that list's ordering. When every customizer is hidden and there are no
		// file-type actions, it is the "Other..." entry.
		return tools[0];
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 * @param objs
	 *            <code>Collection</code>
	 * @return <code>Tool[]</code>
	 */
	protected static Tool[] getObjectInvokeActions(Workbench wb, Collection objs) {
		if (objs == null || wb == null) {
			return null;
		}

		// Each distinct runtime class is enumerated once, however many selected objects share it.
		// Null objects are skipped.
		HashSet classes = new HashSet();

		Iterator i = objs.iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (o == null) {
				continue;
			}
			classes.add(o.getClass());
		}

		HashSet methods = new HashSet();
		Iterator iter = classes.iterator();
		// With no non-null objects there is nothing to offer, and null is returned rather than an
		// array holding only "Method...".
		if (!iter.hasNext()) {
			return null;
		}

		Class clazz = (Class) iter.next();
		if (clazz == null) {
			return null;
		}

		// enumerate methods
		try {
			// Method.equals compares declaring class, name and parameter types. The intersection
			// therefore keeps only methods declared in a class shared by all selected types. An
			// override declared separately in each subclass drops out, while a method inherited
			// unchanged from a common superclass stays.
			enumeratePreferredMethods(clazz, methods);

			HashSet temp = new HashSet();
			while (iter.hasNext()) {
				clazz = (Class) iter.next();
				temp.clear();
				enumeratePreferredMethods(clazz, temp);

				// intersection
				methods.retainAll(temp);
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}

		// create actions.
		TreeMap actions = new TreeMap();

		iter = methods.iterator();
		while (iter.hasNext()) {
			Method meth = (Method) iter.next();

			// A method is hidden if it is declared by Object, if it is toString(), hashCode() or
			// equals(x), or if it looks like a property accessor. Every other method that survived
			// the intersection becomes an action.
			String methName = meth.getName();
			Class[] paramTypes = meth.getParameterTypes();

			// number of parameters.
			int paramCount = (paramTypes == null) ? 0 : paramTypes.length;

			// declaring class
			clazz = meth.getDeclaringClass();

			////
			//// HIDE SOME METHODS
			////
			if (clazz == Object.class) {
				//
				// do not show methods of class Object.
				//
				continue;
			}
			else if ((methName.equals("toString")) && (paramCount == 0)) {
				continue;
			}
			else if ((methName.equals("hashCode")) && (paramCount == 0)) {
				continue;
			}
			else if ((methName.equals("equals")) && (paramCount == 1)) {
				continue;
			}

			// do not show any get*-methods
			else if ((methName.startsWith("get")) && (paramCount == 0)) {
				// Accessors are recognised by prefix and parameter count alone. Any no-argument
				// method whose name starts with "get" or "is" is hidden, and so is any
				// one-argument method starting with "set". An indexed getter such as getItem(int)
				// still gets an action.
				continue;
			}
			// do not show any is*-methods
			else if ((methName.startsWith("is")) && (paramCount == 0)) {
				continue;
			}
			// do not show set* - methods
			else if ((methName.startsWith("set")) && (paramCount == 1)) {
				continue;
			}

			// check if action already exists.
			ObjectInvokeAction action = (ObjectInvokeAction) actions
					.get(methName);
			// Overloads share one action keyed by name. When a second method with the same name
			// turns up, the action drops its Method. The invoke panel then preselects by name only
			// and leaves the choice of overload to the user.
			if (action != null) {
				// there already is a method.
				// remove previous method from action.
				action.setMethod(null);
				continue;
			}

			String text = methName;
			if (paramCount > 0) {
				// The "..." suffix is decided by whichever overload is met first in the set's
				// iteration order.
				text = text + "...";
			}
			String tip = meth.toString();
			Icon icon = null;

			action = new ObjectInvokeAction(methName, meth);
			action.setText(text);
			action.setTooltip(tip);
			action.setIcon(icon);

			actions.put(methName, action);
		}

		// The TreeMap keeps the actions sorted by method name, ahead of the separator and the
		// generic entry.
		ArrayList list = new ArrayList();
		list.addAll(actions.values());

		if (!list.isEmpty()) {
			// add separator
			TSeparator sep = new TSeparator();
			list.add(sep);
		}

		// add other-method action.
		ObjectInvokeAction oia = new ObjectInvokeAction(null, null);
		// The generic entry carries neither a name nor a Method, so the invoke panel opens without
		// a preselection.
		oia.setText("Method...");
		oia.setTooltip("Invoke other method...");
		list.add(oia);

		Tool[] tools = new Tool[list.size()];
		tools = (Tool[]) list.toArray(tools);
		return tools;
	}

	/**
	 * Add the preferred methods of the specified class
	 * into the specified set.
	 * 
	 * @param clazz
	 *            <code>Class</code>
	 * @param dstMethods
	 *            <code>Set</code>
	 */
	protected static void enumeratePreferredMethods(Class clazz,
			Set dstMethods) throws Exception {
		// Methods are looked up through the platform's beans toolkit, not the workbench's. Without
		// that toolkit nothing is added.
		BeansToolkit btk = Platform.getInstance().getBeansToolkit();
		if (btk == null) {
			return;
		}

		// bean-info of class.
		BeanInfo info = btk.getBeanInfo(clazz);
		if (info == null) {
			return;
		}

		// methods
		MethodDescriptor[] meths = info.getMethodDescriptors();
		if (meths == null) {
			return;
		}
		for (int i = 0; i < meths.length; i++) {
			MethodDescriptor md = meths[i];
			if (md == null) {
				continue;
			}

			// Only descriptors marked preferred contribute, and descriptors without a Method are
			// ignored.
			if (md.isPreferred()) {
				// add preferred method
				Method m = md.getMethod();
				if (m != null) {
					dstMethods.add(m);
				}
			}
		} // for
	}

	/**
	 * Invoke the specified object and request a new method
	 * name and parameters.
	 * 
	 * @param wb
	 *            <code>Workbench</code>
	 * @param methodName
	 *            <code>String</code>
	 * @param method
	 *            <code>Method</code>
	 */
	protected static void actionObjectInvoke(Workbench wb, String methodName,
			Method method) {
		Perspective pers = wb.getPerspective();
		if (pers == null) {
			return;
		}

		SelectionManager sm = wb.getSelectionManager();
		if (sm == null) {
			return;
		}

		Selection sel = sm.getSelection();
		if (sel == null) {
			return;
		}

		// selected objects
		ArrayList objs = new ArrayList();
		sel.getSelectedObjects(objs);
		if (objs.isEmpty()) {
			return;
		}

		// use first object.
		Object obj = objs.get(0);
		// Only the first selected object is passed to the invoke panel, even though the action
		// list was built from all selected objects. The workbench must not be null.
		Class clazz = obj.getClass();

		// create view
		InvokeMethodPanel panel = new InvokeMethodPanel();
		// set prefferred size.
		panel.setPreferredSize(new Dimension(300, 300));
		panel.setBeansToolkit(wb.getBeansToolkit());
		panel.setType(clazz);
		panel.setObject(obj);

		// set preselected method.
		if (method != null) {
			// A concrete Method takes precedence over the name. The name is used when overloads
			// left the Method null, and when both are null the panel has no preselection.
			panel.setSelectedMethod(method);
		}
		else if (methodName != null) {
			panel.setSelectedMethodName(methodName);
		}

		// component-view.
		ComponentView view = new ComponentView(panel);
		view.setTitle("Invoke");
		view.setIcon(new ImageIcon(WorkbenchExtensions.class
				.getResource("/com/dravivik/util/workbench/icons/invoke_method.gif")));

		pers.addView(view);
	}

	/**
	 * @param stc
	 *            <code>SelectionToolContext</code>
	 */
	public static void actionObjectRemove(SelectionToolContext stc) {
		// The tool context must not be null. A null selection manager or selection does nothing,
		// and copy, cut and paste follow the same rule.
		SelectionManager sm = stc.getSelectionManager();
		if (sm == null) {
			return;
		}

		Selection sel = sm.getSelection();
		if (sel == null) {
			return;
		}

		// remove objects-
		sel.removeSelectedObjects();
	}

	/**
	 * Copy the selected objects of the specified context.
	 * 
	 * @param stc
	 *            <code>SelectionToolContext</code>
	 */
	public static void actionObjectCopy(SelectionToolContext stc) {
		SelectionManager sm = stc.getSelectionManager();
		if (sm == null) {
			return;
		}

		Selection sel = sm.getSelection();
		if (sel == null) {
			return;
		}

		// copy objects
		sel.copySelectedObjects();
	}

	/**
	 * Cut the selected objects of the specified context.
	 * 
	 * @param stc
	 *            <code>SelectionToolContext</code>
	 */
	public static void actionObjectCut(SelectionToolContext stc) {
		SelectionManager sm = stc.getSelectionManager();
		if (sm == null) {
			return;
		}

		Selection sel = sm.getSelection();
		if (sel == null) {
			return;
		}

		// cut objects.
		sel.cutSelectedObjects();
	}

	/**
	 * Paste the existing clipboard contents into the selected object.
	 * 
	 * @param stc
	 *            <code>SelectionToolContext</code>
	 */
	public static void actionObjectPaste(SelectionToolContext stc) {
		SelectionManager sm = stc.getSelectionManager();
		if (sm == null) {
			return;
		}

		Selection sel = sm.getSelection();
		if (sel == null) {
			return;
		}

		// paste objects.
		sel.pasteObjects();
	}

	/**
	 * @param projectView
	 *            <code>ProjectTreeView</code>
	 */
	public static void actionProjectClose(Workbench wb,
			ProjectTreeView projectView) {
		logger.fine("actionProjectClose: view=" + projectView);
		logger.fine("workbench: " + wb);

		if (projectView == null) {
			return;
		}

		ArrayList projects = new ArrayList();
		getSelectedProjects(projectView, projects);

		logger.fine("Close projects: " + projects.size());
		if (projects.isEmpty()) {
			return;
		}

		wb.closeProjects(projects);
	}

	/**
	 * @param projectView
	 *            <code>ProjectTreeView</code>
	 */
	public static void actionProjectDelete(Workbench wb,
			ProjectTreeView projectView) {
		logger.fine("actionProjectDelete: view=" + projectView);
		logger.fine("workbench: " + wb);

		if (projectView == null) {
			return;
		}

		ArrayList projects = new ArrayList();
		getSelectedProjects(projectView, projects);

		logger.fine("Delete projects: " + projects.size());
		if (projects.isEmpty()) {
			return;
		}

		try {
			wb.deleteProjects(projects);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * @param workbench
	 *            <code>Workbench</code>
	 * @param dialog
	 *            <code>NewProjectDialog</code>
	 */
	public static void actionProjectNew(Workbench workbench,
			NewProjectDialog dialog) {
		try {
			// workspace
			Workspace workspace = workbench.getWorkspace();
			dialog.setWorkspace(workspace);

			boolean okay = dialog.showDialog();
			if (!okay) {
				// cancelled
				return;
			}

			// project project-reference.
			String projectName = dialog.getProjectName();
			// The reference carries only the chosen name and project type. Class name and path are
			// left null.
			String projectClassName = null;
			String projectTypeName = dialog.getProjectType().getName();
			Object projectPath = null;
			DefaultProjectReference newRef = new DefaultProjectReference(
					projectName, projectClassName, projectTypeName, projectPath);

			// create new project.
			ProjectLoader loader = createProjectLoader(workspace);

			Project newProject = loader.getProject(newRef);

			showProject(workbench, newProject);
		}
		catch (Exception e) {
			handleError(e);
			return;
		}
	}

	/**
	 * Show the specified project in a project-tree-view, opening
	 * such a view if necessary, and select it there.
	 * 
	 * @param workbench
	 *            <code>Workbench</code>
	 * @param project
	 *            <code>Project</code>
	 */
	public static void showProject(Workbench workbench, Project project)
			throws Exception {
		// try to get existing view
		ProjectTreeView ptv = getProjectTreeView(workbench);

		// if necessary open project-tree-view
		if (ptv == null) {
			// When no project-tree-view exists, one is opened. If the provider creates none, the
			// project is not shown.
			ptv = openProjectTreeView(workbench);
			if (ptv == null) {
				return;
			}
		}
		// The anonymous Runnable needs a final copy of the view. The selection is queued with
		// invokeLater, so it runs on the event-dispatch thread after the current event has been
		// handled.
		final ProjectTreeView view = ptv;

		// select the project later on the event-dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// then select new project.
					view.setSelectedProject(project);
				}
				catch (Exception e) {
					// A selection failure can only be logged, because it happens after this method
					// has returned.
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * @param workbench
	 *            <code>Workbench</code>
	 * @return <code>ProjectTreeView</code>
	 */
	public static ProjectTreeView openProjectTreeView(Workbench workbench)
			throws Exception {
		// open new project-tree-view.
		ProjectTreeViewProvider provider = (ProjectTreeViewProvider) workbench
				.getViewProvider(PROJECTTREE_VIEW_PROVIDER);
		// The provider registered under PROJECTTREE_VIEW_PROVIDER must exist and be a
		// ProjectTreeViewProvider. A null view from it returns null without touching the
		// perspective.
		ProjectTreeView ptv = (ProjectTreeView) provider.createView();
		if (ptv == null) {
			return null;
		}

		// set root-context
		Workspace ws = workbench.getWorkspace();
		// Without a workspace, the view keeps its own root context.
		if (ws != null) {
			ptv.setRootContext(ws);
		}

		// add view into perspective.
		Perspective pers = workbench.getPerspective();
		pers.addView(ptv);

		return ptv;
	}

	/**
	 * @param workbench
	 *            <code>Workbench</code>
	 * @return <code>ProjectTreeView</code>
	 */
	public static ProjectTreeView getProjectTreeView(Workbench workbench)
			throws Exception {
		// get currently selected project-tree-view.
		Perspective pers = workbench.getPerspective();
		if (pers == null) {
			return null;
		}

		// try to get the selected view.
		View selectedView = pers.getSelectedView();
		// The selected view or any of its ancestors counts, so a view nested inside a
		// project-tree-view still finds it.
		while (selectedView != null) {
			if (selectedView instanceof ProjectTreeView) {
				return (ProjectTreeView) selectedView;
			}
			selectedView = selectedView.getParent();
		} // while

		// try to get the first project-tree-view.
		int num = pers.getViewCount();
		// Unlike getSelectedProjectTreeView, this falls back to the first project-tree-view in the
		// perspective.
		for (int i = 0; i < num; i++) {
			View v = pers.getViewAt(i);
			if (v != null && (v instanceof ProjectTreeView)) {
				// use first project-tree-view
				return (ProjectTreeView) v;
			}
		}
		return null;
	}

	/**
	 * @param workbench
	 *            <code>Workbench</code>
	 * @return <code>ProjectTreeView</code>
	 */
	public static ProjectTreeView getSelectedProjectTreeView(Workbench workbench)
			throws Exception {
		// get currently selected project-tree-view.
		Perspective pers = workbench.getPerspective();
		if (pers == null) {
			return null;
		}

		// try to get the selected view.
		View selectedView = pers.getSelectedView();
		while (selectedView != null) {
			if (selectedView instanceof ProjectTreeView) {
				return (ProjectTreeView) selectedView;
			}
			selectedView = selectedView.getParent();
		} // while

		// No fallback here. Project actions act only on a project-tree-view that is selected or
		// encloses the selected view.
		return null;
	}

	/**
	 * Create a default new project-loader.
	 * 
	 * @param workspace
	 *            <code>Workspace</code>
	 * @return <code>ProjectLoader</code>
	 */
	static ProjectLoader createProjectLoader(Workspace workspace) {
		// Project classes are loaded through the system class loader.
		ClassLoader projectClassLoader = ClassLoader.getSystemClassLoader();
		return new DefaultProjectLoader(workspace,
				projectClassLoader);
	}

	/**
	 * @param classRegistry
	 *            <code>ClassRegistry</code>
	 * @param type
	 *            <code>Type</code>
	 * @param dstClasses
	 *            <code>Collection</code>
	 */
	public static void enumerateSubClasses(ClassRegistry classRegistry,
			Class type, Collection dstClasses) {
		logger.fine(" - enumerateSubClasses -> ClassRegistry: "
				+ classRegistry);

		Class[] subs = classRegistry.getSubClasses(type.getName());
		if (subs != null) {
			for (int c = 0; c < subs.length; c++) {
				Class clazz = subs[c];
				// Classes already in dstClasses are skipped, so repeated calls can fill one
				// collection without duplicates. A null result from the registry adds nothing.
				if (clazz != null && !dstClasses.contains(clazz)) {
					dstClasses.add(clazz);
				}
			}
		}
	}

	/**
	 * Get bean-context from the last bean-tree-node that is contained
	 * within the specified tree-path.
	 * 
	 * @param path
	 *            <code>TreePath</code>
	 * @return <code>BeanContext</code>
	 */
	public static BeanContext getBeanContext(TreePath path) {
		// selected bean-context.
		if (path != null) {
			// The search runs from the last path element toward the root, so the innermost
			// BeanContext wins. Elements that are not BeanTreeNodes are skipped, and a null path
			// gives null.
			for (int i = path.getPathCount() - 1; i >= 0; i--) {
				Object o = path.getPathComponent(i);
				if (o == null) {
					// no tree-node
					continue;
				}

				if (o instanceof BeanTreeNode) {
					BeanTreeNode node = (BeanTreeNode) o;
					o = node.getBean();
					if (o != null && (o instanceof BeanContext)) {
						// use first bean-context
						return (BeanContext) o;
					}
				}
			} // for i
		}
		return null;
	}

	/**
	 * Get projects from selection. Projects are identified by their
	 * position on the selection-path.
	 * 
	 * @param projectView
	 *            <code>ProjectTreeView</code>
	 * @param dstProjects
	 *            <code>Collection</code>
	 */
	public static void getSelectedProjects(ProjectTreeView projectView,
			Collection dstProjects) {
		// The view must not be null. Projects are appended to dstProjects, which is not cleared
		// first.
		Selection sel = projectView.getSelection();
		int count = sel.getSelectionCount();
		for (int c = 0; c < count; c++) {
			TreePath tp = sel.getSelectionPathAt(c);
			Object[] path = ((tp == null) ? null : tp.getPath());
			// Only paths of exactly two elements count: the root and one direct child. [root,
			// project] yields the project, but [root, project, folder] is ignored even though it
			// lies inside a project.
			if (path == null || path.length != 2/* not root, but child */) {
				continue;
			}

			Object treeNode = path[1];
			if (treeNode == null || !(treeNode instanceof BeanTreeNode)) {
				continue;
			}

			BeanTreeNode beanNode = (BeanTreeNode) treeNode;
			Object bean = beanNode.getBean();
			if (bean != null && (bean instanceof Project)) {
				dstProjects.add(bean);
			}
		}
	}

	/**
	 * Get the type-context for the specified view. Finds the type-context
	 * that is used for looking up types of the selection. If there are
	 * objects from different type-contexts selected, then no global
	 * type-context can be found and <code>null</code> is returned.
	 * 
	 * @param projectView
	 *            <code>ProjectTreeView</code>
	 * @return <code>TypeContext</code>
	 */
	public static TypeContext getSelectionTypeContext(
			ProjectTreeView projectView) {
		TypeContext rc = null;
		logger.fine("ProjectView: " + projectView);
		if (projectView == null) {
			return null;
		}

		Selection sel = projectView.getSelection();
		int count = sel.getSelectionCount();
		for (int c = 0; c < count; c++) {
			Object path[] = sel.getSelectionPathAt(c).getPath();
			if (path == null) {
				continue;
			}
			// Each selection path is walked from leaf to root, stopping at the nearest node whose
			// bean is a TypeContext. Every path element is cast to BeanTreeNode.
			for (int i = path.length - 1; i >= 0; i--) {
				BeanTreeNode node = (BeanTreeNode) path[i];
				if (node == null) {
					continue;
				}
				Object bean = node.getBean();
				if (bean == null || !(bean instanceof TypeContext)) {
					continue;
				}

				// Agreement is checked by identity: every path that reaches a TypeContext must
				// reach the same instance. Two paths with different contexts give null. Paths
				// without any TypeContext are ignored, and an empty selection gives null.
				if (rc == null) {
					// first type-context
					rc = (TypeContext) bean;
				}
				else if (rc == bean) {
					// terminate at first context of same type-context.
				}
				else {
					// global type-context not unifiable.
					return null;
				}
				break;
			} // for i
		} // for c
		return rc;
	}

	/**
	 * @param exception
	 *            <code>Throwable</code>
	 */
	private static void handleError(Throwable exception) {
		// Every error is logged at WARNING level first. The runtime context, when present, is then
		// notified with no source.
		logger.log(Level.WARNING, "" + exception, exception);

		RuntimeContext rc = getRuntimeContext();
		if (rc != null) {
			Object source = null;
			String message = exception.getMessage();
			if (message == null) {
				message = "" + exception;
			}
			rc.notifyError(source, exception);
		}
	}

	/**
	 * @param workbench
	 *            <code>Workbench</code>
	 * @param projects
	 *            <code>Project[]</code>
	 * @param dialog
	 *            <code>ExportProjectDialog</code>
	 */
	public static void actionProjectExport(Workbench workbench,
			Project[] projects, ExportProjectDialog dialog) {
		// check parameters
		if (projects == null || projects.length < 1) {
			// A null or empty array returns before the dialog is shown.
			return;
		}

		// workspace
		Workspace workspace = workbench.getWorkspace();
		dialog.setWorkspace(workspace);

		boolean okay = dialog.showDialog();
		if (!okay) {
			// cancelled
			return;
		}

		ProjectSource source = dialog.getProjectSource();
		ProjectReference ref = dialog.getProjectReference();
		// A confirmed dialog that yields no source or no reference exports nothing.
		if (source == null || ref == null) {
			return;
		}

		try {
			// annotating project(s) before saving.

			// create project-persistences
			int num = projects.length;
			ProjectPersistence[] persistences = new ProjectPersistence[num];
			// Each project is annotated by its own project type into the persistence at the same
			// index. A project without a type aborts the export before saveProjects is called, so
			// nothing is saved.
			for (int c = 0; c < num; c++) {
				Project project = projects[c];

				// project-type
				ProjectType projectType = project.getProjectType();
				if (projectType == null) {
					throw new Exception("Invalid project type: " + projectType);
				}
				persistences[c] = projectType.annotateProject(project);
			}

			// persistences, now to be saved by the
			// selected source.

			source.saveProjects(ref, persistences);
		}
		catch (Throwable e) {
			handleError(e);
		}
	}

	/**
	 * @param workbench
	 *            <code>Workbench</code>
	 * @param dialog
	 *            <code>ImportProjectDialog</code>
	 */
	public static void actionProjectImport(Workbench workbench,
			ImportProjectDialog dialog) {
		// workspace
		Workspace workspace = workbench.getWorkspace();
		dialog.setWorkspace(workspace);

		boolean okay = dialog.showDialog();
		if (!okay) {
			// cancelled
			return;
		}

		ProjectSource source = dialog.getProjectSource();
		ProjectReference ref = dialog.getProjectReference();
		if (source == null || ref == null) {
			return;
		}

		try {
			// create new project.
			ProjectLoader loader = createProjectLoader(workspace);

			Project newProject = loader.getProject(ref);
			logger.fine("newProject=" + newProject);
		}
		catch (Throwable e) {
			handleError(e);
		}
	}

	/**
	 * @param workbench
	 *            <code>Workbench</code>
	 * @param dialog
	 *            <code>LoadProjectDialog</code>
	 */
	public static void actionProjectLoad(Workbench workbench,
			LoadProjectDialog dialog) {
		// workspace
		Workspace workspace = workbench.getWorkspace();
		dialog.setWorkspace(workspace);

		boolean okay = dialog.showDialog();
		if (!okay) {
			// cancelled
			return;
		}

		ProjectReference[] refs = dialog.getSelectedProjects();
		if (refs == null || refs.length < 1) {
			return;
		}

		try {
			logger.fine("Loading projects: " + refs.length);

			// create new project.
			ProjectLoader loader = createProjectLoader(workspace);

			Project[] projects = loader.getProjects(refs, 0, refs.length);
			logger.fine("Projects: " + projects);
		}
		catch (Throwable e) {
			handleError(e);
		}
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 */
	public static void actionWorkbenchRefresh(Workbench wb) {
		try {
			logger.fine("Refresh: " + wb);

			// before refreshing, trigger garbage-collector.
			Runtime.getRuntime().gc();

			if (wb != null) {
				wb.refresh();
			}
		}
		catch (Throwable e) {
			handleError(e);
		}
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 */
	public static void actionWorkspaceSwitch(Workbench wb) {
		try {
			wb.switchWorkspace();
		}
		catch (Throwable e) {
			handleError(e);
		}
	}

	/**
	 * Emit a save-all command with the specified workbench
	 * and its workspace.
	 * 
	 * @param wb
	 *            the workbench-instance.
	 */
	public static void actionProjectSave(Workbench wb) {
		// Any failure, including a workspace or sync manager that is null, is reported through
		// handleError.
		try {
			Workspace ws = wb.getWorkspace();
			SyncManager sync = ws.getSyncManager();
			int count = sync.saveAll();

			RuntimeContext rc = getRuntimeContext();
			if (rc != null) {
				Object source = null;
				String message = null;
				// The message depends on saveAll(): 3 gives "Saved changes: 3", and 0 gives "No
				// changes found".
				if (count > 0) {
					message = "Saved changes: " + count;
				}
				else {
					message = "No changes found";
				}
				rc.notify(source, message);
			}
		}
		catch (Throwable e) {
			handleError(e);
		}
	}

	/**
	 * Call a synchronize command with the specified workbench-object.
	 * 
	 * @param wb
	 *            the workbench-object.
	 */
	public static void actionProjectSynchronize(Workbench wb) {
		try {
			Workspace ws = wb.getWorkspace();
			SyncManager syncMan = ws.getSyncManager();

			// get synchronization (change-list).
			AllResyncManager resyncManager = new AllResyncManager(syncMan);
			// Synchronizing through AllResyncManager lets the same object be handed to the view,
			// which can then re-run a full synchronizeAll().
			Synchronization sync = resyncManager.resynchronize();

			int nChanges = sync.getChangeCount();
			int nUpdates = sync.getUpdateCount();
			int nConflicts = sync.getConflictCount();
			logger.fine("Number of changes:   " + nChanges);
			logger.fine("Number of updates:   " + nUpdates);
			logger.fine("Number of conflicts: " + nConflicts);

			// Changes, updates and conflicts are summed. Only when all three are 0 is "No changes
			// found" reported and no view opened, so a single conflict still opens the view.
			int nTotal = (nChanges + nUpdates + nConflicts);
			if (nTotal == 0) {
				// no need for opening a view showing no changes.
				RuntimeContext rc = getRuntimeContext();
				if (rc != null) {
					Object source = null;
					String message = "No changes found";
					rc.notify(source, message);
				}

				return;
			}

			SynchronizationView syncView = new SynchronizationView();
			syncView.setTitle("Synchronize");
			syncView.setTooltip("Synchronize changes with repository...");
			syncView.setIcon(new ImageIcon(WorkbenchExtensions.class
					.getResource("/com/dravivik/util/workbench/icons/synchronize.gif")));
			BeansToolkit btk = wb.getBeansToolkit();

			// display tree of projects and its containers.
			FeatureDescriptorFilter filter = new FeatureDescriptorFilter_OnlyBeans();
			syncView.setBeansToolkit(btk);
			syncView.setFeatureDescriptorFilter(filter);
			syncView.setSyncManager(syncMan);
			syncView.setResyncManager(resyncManager);
			syncView.setSynchronization(sync);

			// add synchronization-view into perspective.
			Perspective pers = wb.getPerspective();
			pers.addView(syncView);
		}
		catch (Throwable e) {
			handleError(e);
		}
	}

	/**
	 * Call a commit command with the specified workbench-object.
	 * 
	 * @param wb
	 *            the workbench-object.
	 */
	public static void actionProjectCommit(Workbench wb) {
		try {
			Workspace ws = wb.getWorkspace();
			SyncManager sync = ws.getSyncManager();
			sync.commit();

			RuntimeContext rc = getRuntimeContext();
			if (rc != null) {
				Object source = null;
				String message = "Transaction committed";
				rc.notify(source, message);
			}
		}
		catch (Throwable e) {
			handleError(e);
		}
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 */
	public static void actionProjectUpdate(Workbench wb) {
		// Update runs the same full synchronization as the synchronize action.
		actionProjectSynchronize(wb);
	}

	/**
	 * Call a rollback command with the specified workbench-object.
	 * 
	 * @param wb
	 *            the workbench-object.
	 */
	public static void actionProjectRollback(Workbench wb) {
		try {
			SavepointView view = new SavepointView();
			view.setTitle("Transaction");
			view.setTooltip("Commit/Rollback changes...");
			view.setIcon(new ImageIcon(WorkbenchExtensions.class
					.getResource("/com/dravivik/util/workbench/icons/rollback.gif")));
			view.setWorkbench(wb);
			view.setWorkspace(wb.getWorkspace());

			// add savepoint-view into perspective.
			Perspective pers = wb.getPerspective();
			pers.addView(view);
		}
		catch (Throwable e) {
			handleError(e);
		}
	}

	/**
	 * Emit a maximize-view command on the specified workbench.
	 * Maximize the currently selected view.
	 * 
	 * @param wb
	 *            the workbench.
	 */
	public static void actionViewMaximize(Workbench wb) {
		Perspective pers = wb.getPerspective();
		if (pers == null) {
			return;
		}

		View view = pers.getSelectedView();
		if (view == null) {
			return;
		}

		pers.maximizeView(view);
	}

	/**
	 * Emit a minimize-view command on the specified workbench.
	 * Minimize the currently selected view.
	 * 
	 * @param wb
	 *            the workbench.
	 */
	public static void actionViewMinimize(Workbench wb) {
		Perspective pers = wb.getPerspective();
		if (pers == null) {
			return;
		}

		View view = pers.getSelectedView();
		if (view == null) {
			return;
		}

		pers.minimizeView(view);
	}

	/**
	 * Emit a detach-view command for the specified workbench.
	 * Detaches the currently selected view.
	 * 
	 * @param wb
	 *            the workbench-to detach the active view from.
	 */
	public static void actionViewDetach(Workbench wb) {
		Perspective pers = wb.getPerspective();
		if (pers == null) {
			return;
		}

		View view = pers.getSelectedView();
		if (view == null) {
			return;
		}

		pers.detachView(view);
	}

	/**
	 * Emit a restore-view command for the specified workbench.
	 * Restores the currently selected view.
	 * 
	 * @param wb
	 *            the workbench-to restore the active view within.
	 */
	public static void actionViewRestore(Workbench wb) {
		Perspective pers = wb.getPerspective();
		if (pers == null) {
			return;
		}

		View view = pers.getSelectedView();
		if (view == null) {
			return;
		}

		pers.restoreView(view);
	}

	/**
	 * Emit an close-view command for the specified workbench.
	 * Closes the currently selected view.
	 * 
	 * @param wb
	 *            the workbench-to close the active view within.
	 */
	public static boolean actionViewClose(Workbench wb) throws Exception {
		Perspective pers = wb.getPerspective();
		if (pers == null) {
			return false;
		}

		View view = pers.getSelectedView();
		if (view == null) {
			return false;
		}

		// The view may veto closing through promptClose(). The result tells whether the view was
		// closed.
		if (view.promptClose()) {
			view.close();
			return true;
		}

		return false;
	}

	/**
	 * Emit a show-preferences command to the specified workbench.
	 * 
	 * @param wb
	 *            the workbench-to show preferences from.
	 */
	public static void actionShowPreferences(Workbench wb) {
		try {
			PreferencesView prefView = new PreferencesView();

			// view-name to identify view within perspective.
			prefView.setName("Preferences");
			// view-title to display on title
			prefView.setTitle("Preferences");
			// view-tooltip to display on mouse-over.
			prefView.setTooltip("Preferences");
			// view-icon
			prefView.setIcon(Tools.getIcon(
					WorkbenchExtensions.class,
					"/com/dravivik/util/workbench/icons/preferences_view.gif"));

			// view-preferences-page-id
			prefView
					.setSelectedPreferencesPageId(DEFAULT_PREFERENCES_PAGE_ID);

			logger.fine("Open PreferencesView: " + prefView);

			// add preferences-view into perspective.
			Perspective pers = wb.getPerspective();
			pers.addView(prefView);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * @return <code>RuntimeContext</code>
	 */
	protected static RuntimeContext getRuntimeContext() {
		return Platform.getInstance().getRuntimeContext();
	}

	/**
	 * @return <code>FileTypeRegistry</code>
	 */
	protected static FileTypeRegistry getFileTypeRegistry() {
		Platform plat = Platform.getInstance();
		if (plat != null) {
			return plat.getFileTypeRegistry();
		}
		return null;
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 * @return <code>ScratchpadView</code>
	 * @throws Exception
	 */
	public static ScratchpadView getDefaultScratchpadView(Workbench wb)
			throws Exception {
		Perspective pers = wb.getPerspective();
		if (pers == null) {
			return null;
		}

		int num = pers.getViewCount();
		// The first scratchpad view already in the perspective is reused, so repeated calls do not
		// open new ones.
		for (int c = 0; c < num; c++) {
			View v = pers.getViewAt(c);
			if (v != null && (v instanceof ScratchpadView)) {
				// use first scratchpad-view.
				return (ScratchpadView) v;
			}
		}

		// otherwise create scratchpad-view, if view-provider
		// is accessible from local workbench-plugin.
		WorkbenchPlugin plugin = WorkbenchUtilities.getWorkbenchPlugin();
		// Otherwise a view is created through the workbench plugin's provider and added, and null
		// is returned when no provider is registered. The provider must be a
		// ScratchpadViewProvider whose views are ScratchpadViews.
		ViewProvider vp = plugin.getViewProvider(SCRATCHPAD_VIEW_PROVIDER);
		if (vp == null) {
			return null;
		}

		ScratchpadViewProvider provider = (ScratchpadViewProvider) vp;
		View newView = provider.createView();
		pers.addView(newView);
		return (ScratchpadView) newView;
	}

	/**
	 * @param pers
	 *            <code>Perspective</code>
	 * @return <code>ScratchpadView</code>
	 */
	public static ScratchpadView getDefaultScratchpadView(Perspective pers)
			throws Exception {
		// A perspective without a workbench gives null.
		Workbench wb = pers.getWorkbench();
		if (wb == null) {
			return null;
		}
		return getDefaultScratchpadView(wb);
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 * @param classRegistry
	 *            <code>ClassRegistry</code>
	 * @param btk
	 *            <code>BeansToolkit</code>
	 * @param icon
	 *            <code>Icon</code>
	 * @param tooltip
	 *            <code>String</code>
	 */
	public static void actionTextWizard(Workbench wb,
			ClassRegistry classRegistry, BeansToolkit btk, Icon icon,
			String tooltip) {
		TextWizardView view = new TextWizardView();
		view.setTitle("Text Wizard");
		view.setIcon(icon);
		view.setTooltip(tooltip);

		Perspective pers = wb.getPerspective();
		pers.addView(view);
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 * @param classRegistry
	 *            <code>ClassRegistry</code>
	 * @param btk
	 *            <code>BeansToolkit</code>
	 * @param icon
	 *            <code>Icon</code>
	 * @param tooltip
	 *            <code>String</code>
	 */
	public static void actionCollectionWizard(Workbench wb,
			ClassRegistry classRegistry, BeansToolkit btk, Icon icon,
			String tooltip) {
		ConstructorView conv = new ConstructorView();
		conv.setBeansToolkit(btk);
		conv.setClassRegistry(classRegistry);
		conv.setTitle("New Collection");
		conv.setIcon(icon);
		conv.setTooltip(tooltip);
		conv.setEmptySearchAction(ClassChooser.EMPTY_SEARCH_ALL);
		// Only concrete classes assignable to Collection are offered. The Map wizard does the same
		// for Map.
		conv.setClassFilter(new TypeClassFilter(classRegistry, Collection.class
				.getName()));
		conv.refresh();

		Perspective pers = wb.getPerspective();
		pers.addView(conv);
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 * @param classRegistry
	 *            <code>ClassRegistry</code>
	 * @param btk
	 *            <code>BeansToolkit</code>
	 * @param icon
	 *            <code>Icon</code>
	 * @param tooltip
	 *            <code>String</code>
	 */
	public static void actionMapWizard(Workbench wb,
			ClassRegistry classRegistry, BeansToolkit btk, Icon icon,
			String tooltip) {
		ConstructorView conv = new ConstructorView();
		conv.setBeansToolkit(btk);
		conv.setClassRegistry(classRegistry);
		conv.setTitle("Create Map");
		conv.setIcon(icon);
		conv.setTooltip(tooltip);
		conv.setEmptySearchAction(ClassChooser.EMPTY_SEARCH_ALL);
		conv.setClassFilter(new TypeClassFilter(classRegistry, Map.class
				.getName()));
		conv.refresh();

		Perspective pers = wb.getPerspective();
		pers.addView(conv);
	}

	/**
	 * @param wb
	 *            <code>Workbench</code>
	 * @param classRegistry
	 *            <code>ClassRegistry</code>
	 * @param btk
	 *            <code>BeansToolkit</code>
	 * @param icon
	 *            <code>Icon</code>
	 * @param tooltip
	 *            <code>String</code>
	 */
	public static void actionArrayWizard(Workbench wb,
			ClassRegistry classRegistry, BeansToolkit btk, Icon icon,
			String tooltip) {
		ArrayConstructorView conv = new ArrayConstructorView();
		conv.setBeansToolkit(btk);
		conv.setClassRegistry(classRegistry);
		conv.setTitle("Create Array");
		conv.setIcon(icon);
		conv.setTooltip(tooltip);
		conv.setEmptySearchAction(ClassChooser.EMPTY_SEARCH_ALL);
		// The array wizard offers every class, with no type filter.
		conv.setClassFilter(null);
		conv.refresh();

		Perspective pers = wb.getPerspective();
		pers.addView(conv);
	}
} // class WorkbenchExtensions
