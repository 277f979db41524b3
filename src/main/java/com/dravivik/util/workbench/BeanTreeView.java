/*
 * Presents a bean context hierarchy as a Swing tree and turns tree gestures into changes on the
 * underlying beans and collections. Tree selection events feed an inner selection object that
 * keeps tree paths and selected beans at matching indices. Cut, copy, paste, delete and
 * drag-and-drop read that selection or the tree's own selection, change the parent collection or
 * bean context, and push undoable edits onto the view's undo manager. The tree, its model, the
 * selection object and the selection manager are built lazily on first access, while the listener
 * objects exist from construction and are attached only when the tree is built. close detaches the
 * listeners, installs an empty root context and drops the tree and model, so a later getter builds
 * fresh ones.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.FileContext;
import com.dravivik.util.Sys;
import com.dravivik.util.beans.AbstractSelection;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.BeanObserver;
import com.dravivik.util.beans.ClipSource;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.beans.DefaultBeanContext;
import com.dravivik.util.beans.DefaultDragSourceHandler;
import com.dravivik.util.beans.FeatureDescriptorFilter;
import com.dravivik.util.beans.Selectable;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.beans.components.BeanTree;
import com.dravivik.util.beans.components.BeanTreeCellRenderer;
import com.dravivik.util.beans.model.BeanTreeComparator;
import com.dravivik.util.beans.model.BeanTreeNode;
import com.dravivik.util.beans.model.DefaultBeanTreeModel;
import com.dravivik.util.tooling.AbstractToolContext;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.tooling.ToolGroup;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.BeanDescriptor;
import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.beancontext.BeanContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * A view that shows java beans in a {@link BeanTree}.
 */
public class BeanTreeView 
	extends View 
	implements BeanObserver, Selectable
{
	
	/**
	 * Tracks the selection state of the {@link BeanTree}
	 */
	public class BeanTreeSelection
		extends AbstractSelection
	{
		
		/**
		 * TreePaths of the selected elements
		 */
		private List selectionPaths = new ArrayList();
		
		
		/** Constructor */
		public BeanTreeSelection() {
			// Hands the enclosing view to the base selection as its owner.
			super(BeanTreeView.this);
		}
		
		
		/**
		 * Returns the selected TreePath object at a certain index
		 * @param selectionIndex A selected item index ranging from 0 to (selection count - 1)
		 * @return A TreePath object, or null
		 */
		public TreePath getSelectionPathAt(int selectionIndex) {
			// Positions follow the order in which paths were appended by
			// handleSelectionModelValueChanged; an index outside the list raises the list's
			// IndexOutOfBoundsException.
			return (TreePath)selectionPaths.get(selectionIndex);
		}
		
		/**
		 * Keeps selectionPaths and the base selection's object list in lockstep, so the same index
		 * names the same item in both. Each added path is appended to both lists; each removed
		 * path is found through its bean's index and taken out of both at that index. For example,
		 * selecting A then B gives paths [pA, pB] and objects [A, B]; deselecting A finds index 0
		 * and leaves [pB] and [B]. Paths whose getBeanAt result is null are ignored. Synchronized
		 * so that two events cannot interleave updates to the two lists.
		 */
		protected synchronized void handleSelectionModelValueChanged(TreeSelectionEvent e) {
			TreePath [] paths = e.getPaths();
			if ( paths != null ) {
				int count = paths.length;
				for ( int c=0; c < count; c++) {
					Object bean = BeanTreeView.this.getBeanAt(paths[c]);
					if ( bean != null ) {
						if ( e.isAddedPath(paths[c]) ) {
							/* add new path */
							int index = getSelectedObjectCount();
							selectionPaths.add(index, paths[c]);
							insertSelectedObjectAt(bean, index);
						}
						else {
							/* remove an old path */
							int index = getSelectedObjectIndex(bean);
							if ( index >= 0 ) {
								selectionPaths.remove(index);
								removeSelectedObjectAt(index);
							}
						}
					}
				}
			}
		}
		
		/** @see com.dravivik.util.beans.Selection#removeSelectedObjects() */
		public int removeSelectedObjects() {
			int num = this.getSelectionCount();
			ArrayList list = new ArrayList();
			/*
			 * create copy of selected paths
			 */
			for ( int c=0; c < num; c++ ) {
				TreePath path = this.getSelectionPathAt(c);
				if ( path != null ) {
					list.add(path);
				}
			}
			// All removals go into one CompoundEdit so a single undo restores every deleted bean.
			// Only paths that produced an edit are counted: with three selected beans, one of them
			// under an unsupported parent type, the result is 2. A FileContext parent makes
			// removeBeanAtPath throw, which leaves this method before the compound edit is ended
			// or registered.
			CompoundEdit edits = new CompoundEdit();
			int rc = 0;
			Iterator i = list.iterator();
			while ( i.hasNext() ) {
				TreePath path = (TreePath)i.next();
				RemoveEdit edit = BeanTreeView.this.removeBeanAtPath(path);
				if ( edit != null ) {
					rc++;
					edits.addEdit(edit);
				}
			}
			edits.end();
			BeanTreeView.this.getUndoManager().addEdit(edits);
			return rc;
		}
		
		/** @see com.dravivik.util.beans.Selection#copySelectedObjects() */
		public int copySelectedObjects() {
			// A COPY source ignores later transfer reports, so the originals stay in the tree
			// after a paste.
			return clipSelectedObjects(ClipSource.COPY);
		}
		
		/** @see com.dravivik.util.beans.Selection#cutSelectedObjects() */
		public int cutSelectedObjects() {
			// The beans are not removed here; they are removed from the tree only when a paste
			// reports the transfer through objectTransferred.
			int num = clipSelectedObjects(ClipSource.CUT);
			// Returns the number of beans put on the clipboard, which is zero when no clipboard
			// manager is reachable or nothing eligible is selected.
			BeanTreeView.this.refresh();
			return num;
		}
		
		/**
		 * Walks view, perspective, workbench and clipboard manager, and returns 0 as soon as one
		 * is missing. Only paths with at least two components, ending in a BeanTreeNode with a
		 * non-null bean, are clipped. The node's getBean() is used directly, so the property-value
		 * lookup that getBeanAt performs is not applied here.
		 */
		protected int clipSelectedObjects(int action) { 
			Perspective pers = BeanTreeView.this.getPerspective();
			if ( pers == null ) return 0;
			Workbench wb = pers.getWorkbench();
			if ( wb == null ) return 0;
			ClipboardManager cm = wb.getClipboardManager();
			if ( cm == null ) return 0;
			
			ArrayList beans = new ArrayList();
			// Identity keys keep two equal but distinct beans apart. The clip source uses this map
			// to find each bean's original path when a later paste reports the bean as
			// transferred.
			Map mapBean2Path = new IdentityHashMap();
			
			int num = getSelectionCount();
			for ( int c=0; c < num; c++ ) {
				TreePath path = getSelectionPathAt(c);
				if ( path != null ) {
					int pathCount = path.getPathCount();
					if ( pathCount >= 2 ) {
						Object child = path.getLastPathComponent();
						if ( child != null && child instanceof BeanTreeNode ) {
							BeanTreeNode childNode = ( BeanTreeNode )child;
							Object bean = childNode.getBean();
							if ( bean != null ) {
								/* copy bean's to collection */
								beans.add(bean);
								mapBean2Path.put(bean, path);
							}
						}
					}
				}
			}
			if ( beans.isEmpty() ) return 0;
			// When this owner is told it has lost clipboard ownership, the tree is refreshed.
			ClipboardOwner owner = new ClipboardOwner() {
				public void lostOwnership(Clipboard clipboard, Transferable contents) {
					BeanTreeView.this.refresh();
				}
			};
			ClipSource source = new ClipSourceImpl(action,mapBean2Path);
			// The count is taken before handing the list to the clipboard manager.
			int rc = beans.size();
			cm.setContents(beans,owner,source);
			return rc;
		}
		
		/** @see com.dravivik.util.beans.Selection#isPasteSupported() */
		public boolean isPasteSupported() {
			// Paste is always offered; whether each object actually lands is decided by addBean.
			return true;
		}
		
		/** @see com.dravivik.util.beans.Selection#pasteObjects() */
		public int pasteObjects() {
			// Each clipboard object goes through addBean, which targets the single selected
			// collection or else the root context. For each accepted object the clipboard manager
			// is told, together with the clip action, so a CUT source can remove the original.
			// Null and rejected objects are skipped: a clipboard of [A, null, B] with B rejected
			// returns 1. An exception ends the loop, is passed to handleException, and the count
			// reached so far is returned.
			int rc = 0;
			try {
				Sys.println("paste objects..");
				Sys.println("View: "+BeanTreeView.this);
				Sys.println("Parent: "+BeanTreeView.this.getParent());
				Perspective pers = BeanTreeView.this.getPerspective();
				if ( pers == null ) return rc;
				Workbench wb = pers.getWorkbench();
				if ( wb == null ) return rc;
				ClipboardManager cm = wb.getClipboardManager();
				if ( cm == null ) return rc;
				Collection beans = cm.getObjects();
				if ( beans == null ) return rc;
				// The clip action is read once and reported unchanged for every object.
				int action = cm.getClipAction();
				Iterator i = beans.iterator();
				while ( i.hasNext() ) {
					Object o = i.next();
					if ( o == null ) continue;
					// addBean records its own AddObjectEdit, so each pasted bean is a separate
					// undo step, unlike deletion, which uses one compound edit.
					if ( BeanTreeView.this.addBean(o) ) {
						cm.objectTransferred(o,action);
						rc++;
					}
					else {
						Sys.println("DEBUG: bean rejected: "+o);
					}
				}
			}
			catch (Exception e) {
				BeanTreeView.this.handleException(e);
			}
			return rc;
		}
		
	}
	
	
	/**
	 * The clip source of the beans clipped from this view.
	 */
	protected class ClipSourceImpl
		implements ClipSource
	{
		
		/**
		 * The clip action, CUT or COPY
		 */
		private int clipAction;
		
		/* maps objects to TreePath's */
		private Map map;
		
		/** Constructor */
		public ClipSourceImpl(int clipAction, Map mapBean2Path) {
			this.clipAction = clipAction;
			// The map is kept by reference; entries are removed from it as beans are reported
			// transferred.
			this.map = mapBean2Path;
		}
		
		/** Returns the clip action that is declared by the clip source */
		public int getClipAction() {
			return clipAction;
		}
		
		/** Returns true if the specified clip action is supported by the source */
		public boolean isClipActionSupported(int clipAction) {
			// Only the action this source was created with is supported; a COPY source answers
			// false for CUT.
			return (clipAction == this.clipAction);
		}
		
		/** 
		 * Invoked when a beans clipped from this source has been transferred by the specified clip action.
		 * The ClipSource needs to remove the beans from it's internal structure if the action was CUT.
		 */
		public void objectTransferred(Object object, int clipAction) {
			// The original is removed only when the source was created for CUT and the transfer
			// also reports CUT. The map entry is dropped after that first CUT transfer, so pasting
			// the same cut bean a second time finds no path and removes nothing.
			if ( this.clipAction == CUT ) {
				if ( clipAction == CUT ) {
					TreePath path = (TreePath)map.get(object);
					if ( path != null ) {
						// Each transferred bean becomes its own undo step on the view's undo
						// manager.
						RemoveEdit edit = removeBeanAtPath(path);
						if ( edit != null ) {
							getUndoManager().addEdit(edit);
						}
					}
					map.remove(object);
				}
			}
		}
		
	}
	
	/**
	 * @see com.dravivik.util.beans.BeanDropSupport
	 * @see java.awt.dnd.DropTargetListener
	 */
	protected class DropTargetHandler 
		implements DropTargetListener
	{
		
		/**
		 * Holds the beans from the last successful enumeration; it is shared by dragEnter,
		 * dragOver and drop and is cleared on exit and at the end of every drop.
		 */
		private Collection dropBeans = new ArrayList();
		
		public void dragEnter(DropTargetDragEvent dtde) {
			// Without drop support, every drag callback returns without accepting or rejecting the
			// drag.
			if ( beanDropSupport == null ) return;
			
			Point pos = dtde.getLocation();
			// Over empty tree space the target is the root context; over a node whose bean is not
			// a BeanContext it is null.
			BeanContext target = getTargetBeanContext(pos.x,pos.y);
			dropBeans.clear();
			beanDropSupport.enumerateDropBeans(target,dtde,dropBeans);
		}
		public void dragExit(DropTargetEvent dte) {
			dropBeans.clear();
		}
		
		/**
		 * The target is recomputed on every pointer move. If the target is null or enumeration
		 * fails, the drag is accepted with its current action and dropBeans keeps its previous
		 * contents. Otherwise the drag is accepted as soon as any enumerated bean is accepted by
		 * the drop support, and rejected if none is. For example, over empty space with enumerated
		 * beans [X, Y] and only Y acceptable, the drag is accepted.
		 */
		public void dragOver(DropTargetDragEvent dtde) {
			
			if ( beanDropSupport == null ) return;
			
			Point pos = dtde.getLocation();
			BeanContext target = getTargetBeanContext(pos.x,pos.y);
			ArrayList temp = new ArrayList();
			boolean searchSuccess = beanDropSupport.enumerateDropBeans(target,dtde, temp);
			
			if ( target == null || ! searchSuccess ) {
				dtde.acceptDrag(dtde.getDropAction());
				return;
			}
			
			dropBeans.clear();
			dropBeans.addAll(temp);
			
			boolean accepted = false;
			Iterator i = dropBeans.iterator();
			while ( i.hasNext() ) {
				Object o = i.next();
				if ( o == null ) continue;
				if ( beanDropSupport.acceptDropBean(target,o) ) {
					accepted = true;
					break;
				}
			}
			if ( accepted ) {
				dtde.acceptDrag(dtde.getDropAction());
			}
			else {
				dtde.rejectDrag();
			}
		}
		
		public void dropActionChanged(DropTargetDragEvent dtde) {
		}
		
		/**
		 * At drop time the beans are enumerated again from the transferable; if that fails, the
		 * beans gathered during the drag are used instead. The drop is accepted before the target
		 * is checked. Success hands all beans to the drop support and registers one PasteEdit;
		 * every other path falls through to rejection.
		 */
		public void drop(DropTargetDropEvent dtde) {
			
			if ( beanDropSupport == null ) return;
			
			Transferable trans = dtde.getTransferable();
			int dropAction = dtde.getDropAction();
			Sys.println(" - Drop action: "+getDragActionString(dropAction));
			
			Point pos = dtde.getLocation();
			BeanContext target = getTargetBeanContext(pos.x,pos.y);
			Sys.println(" - Drop target context: "+target);
			
			ArrayList temp = new ArrayList();
			boolean enumSuccess = beanDropSupport.enumerateDropBeans(target,trans, temp);
			if ( enumSuccess ) {
				this.dropBeans.clear();
				this.dropBeans.addAll(temp);
			}
			
			Sys.println(" - Drop beans: "+this.dropBeans.size());
			
			if ( ! this.dropBeans.isEmpty() ) {
				
				dtde.acceptDrop(dropAction);
				
				if ( target != null ) {
					try {
						beanDropSupport.dropBeans(this.dropBeans,target,dropAction);
						// The edit gets its own copy of the bean list because dropBeans is cleared
						// on the next line.
						getUndoManager().addEdit(new PasteEdit(target,new ArrayList(this.dropBeans)));
						dtde.dropComplete(true);
						this.dropBeans.clear();
						return;
					}
					catch (Exception e) {
						handleException(e);
					}
				}
				else {
					Sys.println("DEBUG: drop target is null!");
				}
			}
			
			Sys.println(" - Drop failed!");
			
			// An InvalidDnDOperationException from rejectDrop is ignored so that
			// dropComplete(false) and the clearing of dropBeans still run.
			try {
				dtde.rejectDrop();
			}
			catch (InvalidDnDOperationException e) {}
			dtde.dropComplete(false);
			this.dropBeans.clear();
		}
		
	}
	
	/**
	 * @see java.awt.dnd.DragGestureRecognizer
	 * @see java.awt.dnd.DragGestureEvent
	 * @see java.awt.dnd.DragGestureListener
	 */
	protected class DragGestureHandler 
		implements DragGestureListener
	{
		
		/**
		 * Reads the tree's own selection paths rather than the BeanTreeSelection and collects the
		 * non-null node beans. The current drop support is copied to the drag source handler on
		 * every gesture, so a later setBeanDropSupport call applies to the next drag.
		 */
		public void dragGestureRecognized(DragGestureEvent dge) {
			TreePath [] paths = getBeanTree().getSelectionPaths();
			if ( paths == null ) return;
			if ( paths.length < 1 ) return;
			ArrayList beans = new ArrayList();
			for ( int c=0; c < paths.length; c++ ) {
				Object node = paths[c].getLastPathComponent();
				if ( node != null && node instanceof BeanTreeNode ) {
					BeanTreeNode beanNode = (BeanTreeNode)node;
					Object bean = beanNode.getBean();
					if ( bean != null ) {
						beans.add(bean);
					}
				}
			}
			if ( beans.isEmpty() ) return;
			
			dragSourceHandler.setBeanDropSupport(getBeanDropSupport());
			dragSourceHandler.startDrag(dge,beans);
		}
		
	}
	
	/**
	 * @see javax.swing.event.TreeWillExpandListener
	 */
	protected class TreeWillExpandHandler
		implements TreeWillExpandListener
	{
		
		/**
		 * Shows a wait cursor while a node expands; TreeExpansionHandler.treeExpanded restores the
		 * default cursor.
		 */
		public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
			if ( beanTree != null ) {
				Cursor wait = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
				if ( wait != null ) {
					beanTree.setCursor(wait);
				}
			}
		}
		public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {}
		
	}
	
	/**
	 * @see javax.swing.event.TreeExpansionListener
	 */
	protected class TreeExpansionHandler 
		implements TreeExpansionListener 
	{
		
		/**
		 * Restores the default cursor set before expansion by TreeWillExpandHandler.
		 */
		public void treeExpanded(TreeExpansionEvent event) {
			if ( beanTree != null ) {
					beanTree.setCursor(Cursor.getDefaultCursor());
			}
		}
		public void treeCollapsed(TreeExpansionEvent event) {}
		
	}
	
	/**
	 * @see javax.swing.event.TreeSelectionListener
	 */
	protected class TreeSelectionHandler
		implements TreeSelectionListener
	{
		
		/**
		 * Goes through the lazy getter, so the selection object exists by the time the first
		 * selection event arrives.
		 */
		public void valueChanged(TreeSelectionEvent e) {
			getBeanContextTreeSelection().handleSelectionModelValueChanged(e);
		}
		
	}
	
	protected class MouseHandler 
		extends MouseAdapter
	{
		
		/**
		 * Only a click count of exactly 2 opens objects, so a triple click does not open them
		 * again. The current selection is opened, not necessarily the node under the pointer.
		 */
		public void mouseClicked(MouseEvent e) {
			int clicks = e.getClickCount();
			if ( clicks == 2 ) {
				openSelectedObjects();
			}
		}
		
		/**
		 * The popup trigger is checked on both press and release because platforms differ in which
		 * of the two events carries it.
		 */
		public void mousePressed(MouseEvent ev) {
			if ( ev.isPopupTrigger() ) {
				showContextPopupMenu(ev.getX(),ev.getY());
			}
		}
		public void mouseReleased(MouseEvent ev) {
			if ( ev.isPopupTrigger() ) {
				showContextPopupMenu(ev.getX(),ev.getY());
			}
		}
		
	}
	
	/* THE TOOL SUPPORT FOR THIS VIEW */
	
	/**
	 * A tool context implementation used by this view/select tools.
	 */
	protected class BeanTreeToolContextImpl
		extends AbstractToolContext
		implements ViewToolContext, SelectionToolContext
	{
		
		/**
		 * Tools run from the popup menu reach this view, its perspective, workbench and selection
		 * manager through these delegates; getWorkbench dereferences the perspective without a
		 * null check.
		 */
		public View getView() {
			return BeanTreeView.this;
		}
		
		public Perspective getPerspective() {
			return BeanTreeView.this.getPerspective();
		}
		
		public Workbench getWorkbench() {
			return getPerspective().getWorkbench();
		}
		
		public SelectionManager getSelectionManager() {
			return BeanTreeView.this.getSelectionManager();
		}
		
	}
	
	/**
	 * Selection manager bound to this view; adding a view focus condition throws
	 * UnsupportedOperationException, while removing one does nothing.
	 */
	protected class SelectionManagerImpl 
		extends AbstractSelectionManager
	{
		
		public View getView() {
			return BeanTreeView.this;
		}
		
		public Perspective getPerspective() {
			return BeanTreeView.this.getPerspective();
		}
		
		public Workbench getWorkbench() {
			return getPerspective().getWorkbench();
		}
		
		public void addViewFocusCondition( ViewFocusCondition condition ) {
			throw new UnsupportedOperationException();
		}
		
		public void removeViewFocusCondition( ViewFocusCondition condition ) {}
		
	}
	
	/**
	 * An undoable edit to reverse remove() operations.
	 */
	protected class RemoveEdit
		extends AbstractUndoableEdit
	{
		
		/** Constructor */
		public RemoveEdit(Collection target, Object bean) {
			// undo puts the bean back into the collection or bean context it was removed from, and
			// redo removes it again; the super calls enforce the undo and redo order through
			// AbstractUndoableEdit's state checks.
			this.target = target;
			this.bean = bean;
		}
		
		private static final long serialVersionUID = -9042306443792891805L;
		private Collection target;
		private Object bean;
		
		
		public void undo() throws CannotUndoException {
			super.undo();
			target.add(bean);
		}
		
		public void redo() throws CannotRedoException {
			super.redo();
			target.remove(bean);
		}
		
	}
	
	
	/**
	 * An undoable edit to reverse any add operations.
	 */
	protected class AddObjectEdit
		extends AbstractUndoableEdit
	{
		
		/** Constructor */
		public AddObjectEdit(Collection target, Object bean) {
			// The inverse of RemoveEdit: undo removes the added bean from the target collection,
			// and redo adds it again.
			this.target = target;
			this.bean = bean;
		}
		
		/** Serial ID */
		private static final long serialVersionUID = -4147761927095136004L;
		private Collection target;
		private Object bean;
		
		public void undo() throws CannotUndoException {
			super.undo();
			target.remove(bean);
		}
		
		public void redo() throws CannotRedoException {
			super.redo();
			target.add(bean);
		}
		
	}
	
	/* THE PASTE EDIT FOR THE DropTargetHandler */
	
	protected class PasteEdit
		extends AbstractUndoableEdit
	{
		
		/** Constructor */
		public PasteEdit(BeanContext target, Collection beans) {
			// undo removes each non-null dropped bean from the target context, and redo adds each
			// one back.
			this.target = target;
			this.beans = beans;
		}
		
		/** Serial ID */
		private static final long serialVersionUID = -7653548876674319412L;
		private BeanContext target;
		private Collection beans;
		
		public void undo() throws CannotUndoException {
			super.undo();
			Iterator i = beans.iterator();
			while ( i.hasNext() ) {
				Object o = i.next();
				if ( o != null ) {
					target.remove(o);
				}
			}
		}
		
		public void redo() throws CannotRedoException {
			super.redo();
			Iterator i = beans.iterator();
			while ( i.hasNext() ) {
				Object o = i.next();
				if ( o != null ) {
					target.add(o);
				}
			}
		}
		
	}
	
	/**
	 * The logger used by this class.
	 */
	private static final Logger logger = Logger.getLogger(BeanTreeView.class.getName());
	
	
	/* THIS CLASS */
	
	/** Constructor */
	public BeanTreeView() {
		super();
		// Only sets the name, title and tooltip; the tree and model are built later, on first
		// access.
		initBeanTreeView();
	}
	
	public void addTreeMouseListener(MouseListener l) {
		// Builds the tree first if it does not exist yet.
		getBeanTree().addMouseListener(l);
	}
	
	protected BeanTreeSelection createBeanContextTreeSelection() {
		return new BeanTreeSelection();
	}
	
	protected BeanTree createBeanTree() {
		
		// Built with the toolkit and root context current at this moment, since the cell renderer
		// receives them here; set both before the tree is first requested.
		BeanTree beanTree = new BeanTree();
		beanTree.setOpaque(false);
		beanTree.setEditable(false);
		// The root is hidden but root handles are shown, so the root context's children appear as
		// top-level nodes that can be expanded.
		beanTree.setRootVisible(false);
		beanTree.setShowsRootHandles(true);
		beanTree.setCellRenderer(new BeanTreeCellRenderer(getBeansToolkit(),beanTree,getRootContext()));
		
		// Registered so the renderer's tooltips appear; close unregisters it.
		ToolTipManager.sharedInstance().registerComponent(beanTree);
		beanTree.addMouseListener(mouseHandler); 
		beanTree.addTreeSelectionListener(treeSelectionHandler);
		try {
			beanTree.addTreeWillExpandListener(treeWillExpandHandler);
			beanTree.addTreeExpansionListener(treeExpansionHandler);
		}
		catch (Exception e) {
			logger.fine(""+e);
		}
		// Drops are routed to the drop target handler, and drag gestures for copy, move and link
		// are routed to the drag gesture handler, which starts drags through dragSourceHandler.
		DropTarget dt = new DropTarget(beanTree,dropTargetHandler);
		beanTree.setDropTarget(dt);
		DragSource ds = new DragSource();
		ds.addDragSourceListener(dragSourceHandler);
		int actions = DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE | DnDConstants.ACTION_LINK;
		DragGestureRecognizer dgr = ds.createDefaultDragGestureRecognizer(beanTree, actions, dragGestureHandler);
		dgr.getComponent();
		
		return beanTree;
	}
	
	protected Component createComponent() {
		// The model is created here if needed, from the current toolkit, filter, comparator and
		// root context.
		this.getBeanTree().setModel(getDefaultBeanTreeModel());
		JScrollPane scrollPane = new JScrollPane(this.getBeanTree());
		scrollPane.setOpaque(false);
		scrollPane.setMinimumSize(new Dimension(100,100));
		scrollPane.setPreferredSize(new Dimension(150,150));
		JPanel panel = new JPanel();
		// A 1x1 GridLayout makes the scroll pane fill the whole panel.
		panel.setLayout(new GridLayout(1,1));
		panel.add(scrollPane);
		return panel;
	}
	
	/**
	 * The comparator, filter and toolkit are read only when the model is created; later calls to
	 * setBeanTreeComparator or setFeatureDescriptorFilter do not reach an existing model, while
	 * setRootContext does.
	 */
	protected DefaultBeanTreeModel createDefaultBeanTreeModel() {
		BeanContext ctx = getRootContext();
		BeansToolkit btk = getBeansToolkit();
		FeatureDescriptorFilter filter = getFeatureDescriptorFilter();
		BeanTreeComparator comp = getBeanTreeComparator();
		DefaultBeanTreeModel model = new DefaultBeanTreeModel(btk,filter);
		model.setBeanTreeComparator(comp);
		model.setRootBean(ctx);
		return model;
	}
	
	/**
	 * A node described by a BeanDescriptor yields its bean, and a node described by a
	 * PropertyDescriptor yields that property's value, read through the toolkit. Any other node or
	 * descriptor gives null. A failed property read, including one with no toolkit set, is passed
	 * to handleException and also gives null.
	 */
	public Object getBeanAt(TreePath path) {
		BeansToolkit btk = getBeansToolkit();
		if ( path == null ) return null;
		Object node = path.getLastPathComponent();
		if ( node == null ) return null;
		if ( node instanceof BeanTreeNode ) {
			BeanTreeNode beanNode = (BeanTreeNode)node;
			FeatureDescriptor feature = beanNode.getFeatureDescriptor();
			Object bean = beanNode.getBean();
			if ( feature == null || bean == null ) return null;
			if ( feature instanceof BeanDescriptor ) {
				return bean;
			}
			else if ( feature instanceof PropertyDescriptor ) {
				try {
					return btk.getValue((PropertyDescriptor)feature,bean);
				}
				catch (Exception e) {
					handleException(e);
					return null;
				}
			}
		}
		return null;
	}
	
	protected BeanTreeSelection getBeanContextTreeSelection() {
		if ( beanContextTreeSelection == null ) {
			// Lazily created on first use; getSelection and getBeanSelection return this same
			// object.
			setBeanContextTreeSelection(createBeanContextTreeSelection());
		}
		return beanContextTreeSelection;
	}
	
	public Selection getBeanSelection() {
		return getBeanContextTreeSelection();
	}
	
	public Selection getSelection() {
		return getBeanContextTreeSelection();
	}
	
	public BeansToolkit getBeansToolkit() {
		return beansToolkit;
	}
	
	protected BeanTree getBeanTree() {
		// Lazily built; building also attaches every listener and the drag-and-drop support.
		if ( beanTree == null ) {
			setBeanTree(createBeanTree());
		}
		return beanTree;
	}
	
	public BeanTreeComparator getBeanTreeComparator() {
		return beanTreeComparator;
	}
	
	protected DefaultBeanTreeModel getDefaultBeanTreeModel() {
		if ( defaultBeanTreeModel == null ) {
			setDefaultBeanTreeModel(createDefaultBeanTreeModel());
		}
		return defaultBeanTreeModel;
	}
	
	public FeatureDescriptorFilter getFeatureDescriptorFilter() {
		return featureDescriptorFilter;
	}
	
	public TreePath getPathForLocation(int x, int y) {
		return getBeanTree().getPathForLocation(x, y);
	}
	
	public BeanContext getRootContext() {
		return rootContext;
	}
	
	
	/**
	 * Asks the model for the bean's node and builds the path from the root down to it; returns
	 * null when the model holds no node for the bean.
	 */
	protected TreePath getTreePath(Object bean)
	{
		BeanTreeNode node =
			getDefaultBeanTreeModel().findNode( bean );
		
		if( node != null )
		{
			Object[] path =
				getDefaultBeanTreeModel().getPathToRoot( node );
			
			return new TreePath( path );
		}
		else
		{
			return null;
		}
	}
	
	protected void handleMouseClick(MouseEvent ev) {
		if ( ev.getClickCount() == 2 ) {
			TreePath path = getBeanTree().getPathForLocation(ev.getX(),ev.getY());
			if ( path != null ) {
				logger.fine("OPEN properties: expanded="+getBeanTree().isExpanded(path));
				ev.consume();
			}
		}
	}
	
	protected void initBeanTreeView() {
		setName("BeanTreeView");
		setTitle("Beans");
		setTooltip("Bean tree");
	}
	
	protected void installChildComponent(View child, Component childComponent) {}
	
	public void removeTreeMouseListener(MouseListener l) {
		getBeanTree().removeMouseListener(l);
	}
	
	protected void setBeanContextTreeSelection(BeanTreeSelection newBeanContextTreeSelection) {
		beanContextTreeSelection = newBeanContextTreeSelection;
	}
	
	public void setBeansToolkit(BeansToolkit newBeansToolkit) {
		beansToolkit = newBeansToolkit;
	}
	
	protected void setBeanTree(BeanTree newBeanTree) {
		beanTree = newBeanTree;
	}
	
	public void setBeanTreeComparator(BeanTreeComparator newBeanTreeComparator) {
		beanTreeComparator = newBeanTreeComparator;
	}
	
	protected void setDefaultBeanTreeModel(
		DefaultBeanTreeModel newDefaultBeanTreeModel) {
		defaultBeanTreeModel = newDefaultBeanTreeModel;
	}
	
	public void setFeatureDescriptorFilter(FeatureDescriptorFilter newFeatureDescriptorFilter) {
		featureDescriptorFilter = newFeatureDescriptorFilter;
	}
	
	/**
	 * If no model exists yet, the getter builds one from the new root, which is then set on it
	 * again.
	 */
	public void setRootContext(BeanContext newRootContext) {
		rootContext = newRootContext;
		getDefaultBeanTreeModel().setRootBean(newRootContext);
	}
	
	/**
	 * Right-clicking a node that is not selected replaces the selection with that node;
	 * right-clicking an already selected node keeps a multi-selection intact; right-clicking empty
	 * space clears the selection. The menu is built from the tool group with this view's tool
	 * context. Nothing is shown when there is no group, the group has no children, or it does not
	 * yield a JPopupMenu.
	 */
	protected void showContextPopupMenu(int x, int y) {
		getComponent().requestFocus();
		TreePath path = getBeanTree().getPathForLocation(x,y);
		if ( path != null ) {
			if ( ! getBeanTree().isPathSelected(path) ) {
				getBeanTree().setSelectionPath(path);
			}
		}
		else {
			getBeanTree().clearSelection();
		}
		ToolGroup group = getPopupMenuToolGroup();
		logger.fine("PopupMenuToolGroup: "+group);
		if ( group == null ) return;
		int num = group.getChildCount();
		logger.fine("PopupMenu-Tools: "+num);
		if ( num <= 0 ) return;
		ToolContext ctx = beanTreeToolContext;
		Object instance = group.createInstance(ctx, JPopupMenu.class);
		if ( instance == null || ! (instance instanceof JPopupMenu) ) return;
		JPopupMenu menu = (JPopupMenu)instance;
		menu.show(getBeanTree(),x,y);
	}
	
	protected void uninstallChildComponent(View child,Component childComponent) {}
	
	public void refresh() {
		// Reads the field rather than the getter so that a refresh never builds the tree.
		if ( this.beanTree != null ) {
			beanTree.refresh();
		}
		super.refresh();
	}
	
	/**
	 * Returns the target bean context of a drop at a certain location of the tree.
	 * @return The bean context at the location, or null if the node there is not a bean context.
	 * The root context is returned if there is no tree node at the location.
	 */
	protected BeanContext getTargetBeanContext(int x, int y) {
		// A location on a BeanContext node gives that context; a location on any other node gives
		// null; a location with no node gives the root context.
		TreePath treePath = getBeanTree().getPathForLocation(x, y);
		if ( treePath != null ) {
			Object treeNode = treePath.getLastPathComponent();
			if ( treeNode != null && treeNode instanceof BeanTreeNode ) {
				BeanTreeNode btn = (BeanTreeNode)treeNode;
				Object bean = btn.getBean();
				if ( bean != null && bean instanceof BeanContext ) {
					return (BeanContext)bean;
				}
			}
			return null;
		}
		return rootContext;
	}
	
	/**
	 * Joins the matching labels, each followed by a space; COPY together with MOVE gives "copy
	 * move ".
	 */
	private String getDragActionString(int action) {
		String s = "";
		if ( (action & DnDConstants.ACTION_COPY) != 0 ) {
			s = s + "copy ";
		}
		if ( (action & DnDConstants.ACTION_MOVE) != 0 ) {
			s = s + "move ";
		}
		if ( (action & DnDConstants.ACTION_LINK) != 0 ) {
			s = s + "link ";
		}
		return s;
	}
	
	/**
	 * Returns {@link BeanDropSupport} that supports this tree. This method may return null if no drop
	 * support has been set.
	 * 
	 * @see com.dravivik.util.beans.BeanDropSupport
	 * @see #setBeanDropSupport(BeanDropSupport)
	 */
	public BeanDropSupport getBeanDropSupport() {
		return beanDropSupport;
	}
	
	/**
	 * Attaches a {@link BeanDropSupport} object to support this tree. This method accepts null values, but in 
	 * most cases you should provide a valid object.
	 * 
	 * @param beanDropSupport The drop support that will be used to support this tree.
	 * 
	 * @see com.dravivik.util.beans.BeanDropSupport
	 * @see #getBeanDropSupport()
	 */
	public void setBeanDropSupport(BeanDropSupport beanDropSupport) {
		this.beanDropSupport = beanDropSupport;
	}
	
	/**
	 * Returns the tool group that is used to build the context menu which is popuped on mouse
	 * press and release events in the tree. This method may return null if no ToolGroup is used
	 * for the popup-menu. 
	 * 
	 * @see com.dravivik.util.tooling.ToolGroup
	 * @see #setPopupMenuToolGroup(ToolGroup)
	 */
	public ToolGroup getPopupMenuToolGroup() {
		return popupMenuToolGroup;
	}
	
	/**
	 * Sets the tool group that is to be used to build the context/popupmenu on the mouse event.
	 * 
	 * @param popupMenuToolGroup The tool group that will be used to build the context menu.
	 * 
	 * @see com.dravivik.util.tooling.ToolGroup
	 * @see #getPopupMenuToolGroup()
	 */
	public void setPopupMenuToolGroup(ToolGroup popupMenuToolGroup) {
		this.popupMenuToolGroup = popupMenuToolGroup;
	}
	
	/**
	 * Removes the listeners and the tooltip registration that createBeanTree installed.
	 */
	public synchronized void close() {
		super.close();
		if ( this.beanTree != null ) {
			ToolTipManager.sharedInstance().unregisterComponent(beanTree);
			beanTree.removeMouseListener(mouseHandler); 
			beanTree.removeTreeSelectionListener(treeSelectionHandler);
			try {
				beanTree.removeTreeWillExpandListener(treeWillExpandHandler);
				beanTree.removeTreeExpansionListener(treeExpansionHandler);
			}
			catch (Exception e) {
				logger.fine(""+e);
			}
			// Runs while the model is still set, so the model switches to an empty context before
			// its beans are removed below.
			setRootContext(new DefaultBeanContext());
			beanTree = null;
		}
		if ( this.defaultBeanTreeModel != null ) {
			defaultBeanTreeModel.removeAllBeans();
			defaultBeanTreeModel = null;
		}
		logger.fine("close: "+this);
	}
	
	protected void finalize() throws Throwable {
		logger.fine("finalize: "+this);
		super.finalize();
	}
	
	/**
	 * Adds an object to the current user selection in the tree. This method tries to insert
	 * the object into the selected collection or bean context, or into the root context if
	 * nothing is selected.
	 * 
	 * @see com.dravivik.util.beans.BeanObserver#addBean(Object)
	 * @see java.beans.beancontext.BeanContext
	 */
	public boolean addBean(Object o) throws Exception {
		// A null object gives false. With exactly one selected object that is a Collection, the
		// object is added there; BeanContext extends Collection, so a selected bean context
		// qualifies. One selected object that is not a collection gives false, and so does a
		// selection of two or more. With nothing selected, the object goes into the root context.
		if ( o == null ) return false;
		Selection sel = getBeanSelection();
		if ( sel != null ) {
			int num = sel.getSelectedObjectCount();
			if ( num == 1 ) {
				Object target = sel.getSelectedObjectAt(0);
				if ( target != null && target instanceof Collection ) {
					Collection coll = (Collection)target;
					return addBean(o,coll);
				}
				return false;
			}
			if ( num > 1 ) {
				return false;
			}
		}
		BeanContext root = getRootContext();
		if ( root != null ) {
			return addBean(o,root);
		}
		return false;
	}
	
	/**
	 * Tries to insert an object into another collection.
	 * 
	 * @param o The object to insert in the collection
	 * @param target The target collection
	 * 
	 * @return True if the bean has been added to the supplied collection, or false if the object could not
	 * be added.
	 * @throws Exception 
	 */
	protected boolean addBean(Object o, Collection target) throws Exception {
		// An edit is recorded only when add reports a change, so a collection that refuses a
		// duplicate leaves no undo step; it is skipped when there is no undo manager.
		if ( target.add(o) ) {
			UndoManager undoManager = getUndoManager();
			if ( undoManager != null ) {
				undoManager.addEdit( new AddObjectEdit(target,o) );
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Copies the selected objects into a list and passes them to the workbench's open action; it
	 * returns silently when the perspective, workbench or selection is missing or the list is
	 * empty, and exceptions go to handleException.
	 */
	protected void openSelectedObjects() {
		try {
			
			Perspective pers = getPerspective();
			if ( pers == null ) return;
			
			Workbench wb = pers.getWorkbench();
			if ( wb == null ) return;
			
			Selection sel = getSelection();
			if ( sel == null ) return;
			
			ArrayList array = new ArrayList();
			sel.getSelectedObjects(array);
			if ( array.isEmpty() ) return;
			
			WorkbenchExtensions.actionObjectOpen(wb,array);
			
		}
		catch (Exception e) {
			handleException(e);
		}
	}
	
	/**
	 * The parent is the path component just before the last one; for a path of [root, ctx, bean]
	 * the bean is removed from ctx. A RemoveEdit is returned only when the removal succeeded, and
	 * the caller must register it. A FileContext parent throws UnsupportedOperationException, and
	 * other parent types are logged and give null.
	 */
	protected RemoveEdit removeBeanAtPath( TreePath path ) {
		int pathCount = path.getPathCount();
		if ( pathCount < 2 ) return null;
		Object child = path.getLastPathComponent();
		if ( child == null ) return null;
		if ( ! (child instanceof BeanTreeNode) ) return null;
		BeanTreeNode childNode = ( BeanTreeNode )child;
		Object bean = childNode.getBean();
		if ( bean == null ) return null;
		Object parent = path.getPathComponent(pathCount-2);
		if ( parent == null ) return null;
		if ( parent instanceof BeanTreeNode ) {
			BeanTreeNode parentNode = ( BeanTreeNode )parent;
			Object parentBean = parentNode.getBean();
			if ( parentBean == null ) return null;
			if ( parentBean instanceof FileContext ) {
				throw new UnsupportedOperationException("TODO remove file: "+bean);
			}
			if ( parentBean instanceof BeanContext ) {
				BeanContext bc = (BeanContext)parentBean;
				if ( bc.remove(bean) ) {
					return new RemoveEdit(bc,bean);
				}
				return null;
			}
			if ( parentBean instanceof Collection ) {
				Collection coll = (Collection)parentBean;
				if ( coll.remove(bean) ) {
					return new RemoveEdit(coll,bean);
				}
				return null;
			}
			logger.fine("DEBUG: unsupported parent object: "+parent+" >> "+parent.getClass());
		}
		return null;
	}
	
	protected SelectionManager createSelectionManager() {
		// The manager is bound to the lazily created selection when it is first requested.
		SelectionManagerImpl impl = new SelectionManagerImpl();
		impl.setSelection(getSelection());
		return impl;
	}
	
	public SelectionManager getSelectionManager() {
		if ( selectionManager == null ) {
			setSelectionManager(createSelectionManager());
		}
		return selectionManager;
	}
	
	private void setSelectionManager(SelectionManager selectionManager) {
		this.selectionManager = selectionManager;
	}
	
	public void setSelectedObject(Object object) throws Exception {
		// When the object is null or not in the model, a null path is passed to the tree.
		BeanTree tree = getBeanTree();
		TreePath path = null;
		if ( object != null ) {
			path = getTreePath(object);
		}
		logger.fine("DEBUG: setSelectedObject: object="+object+" => path="+path);
		tree.setSelectionPath(path);
	}
	
	public void setSelectedObjects(Object[] objects) throws Exception {
		BeanTree tree = getBeanTree();
		// The array must not be null; objects the model does not contain leave null entries in the
		// path array.
		TreePath[] paths = new TreePath[objects.length]; 
		for ( int i = 0; i < objects.length; i++ )
		{
			Object obj = objects[i];
			paths[i] = getTreePath(obj);
		}
		tree.setSelectionPaths(paths);
	}
		
	/**
	 * The {@link com.dravivik.util.BeansToolkit} used by this tree
	 */
	private BeansToolkit beansToolkit;
	/**
	 * The feature descriptor filter passed to the tree model
	 */
	private FeatureDescriptorFilter featureDescriptorFilter;
	/**
	 * The bean context which is the main context of the tree.
	 */
	private BeanContext rootContext;
	/**
	 * The model of the bean tree
	 */
	private DefaultBeanTreeModel defaultBeanTreeModel;
	/**
	 * The bean tree
	 */
	private BeanTree beanTree;
	/**
	 * Selection mechanism of the {@link BeanTree}.
	 */
	private BeanTreeSelection beanContextTreeSelection;
	/**
	 * The bean tree comparator which is used by the bean tree to sort the tree objects
	 */
	private BeanTreeComparator beanTreeComparator;
	
	/**
	 * Created with the view and attached as the tree's drop target in createBeanTree.
	 */
	private DropTargetHandler dropTargetHandler = new DropTargetHandler();
	/**
	 * Shared by the DragSource, which reports drag events to it, and by the gesture handler, which
	 * starts drags through it.
	 */
	private DefaultDragSourceHandler dragSourceHandler =  new DefaultDragSourceHandler();
	private DragGestureHandler dragGestureHandler = new DragGestureHandler();
	
	/**
	 * While null, every drop target callback returns without acting.
	 */
	private BeanDropSupport beanDropSupport;
	private ToolGroup popupMenuToolGroup;
	
	private TreeWillExpandHandler treeWillExpandHandler = new TreeWillExpandHandler(); 
	private TreeExpansionHandler treeExpansionHandler = new TreeExpansionHandler();
	private TreeSelectionHandler treeSelectionHandler = new TreeSelectionHandler();
	
	private MouseHandler mouseHandler = new MouseHandler();
	/**
	 * The tool context handed to popup menu tools in showContextPopupMenu.
	 */
	private BeanTreeToolContextImpl beanTreeToolContext = new BeanTreeToolContextImpl();
	/**
	 * Built lazily by getSelectionManager.
	 */
	private SelectionManager selectionManager;
	
}
