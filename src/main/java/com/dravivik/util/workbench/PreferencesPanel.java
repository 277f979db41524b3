/*
 * Shows a preferences dialog body: a tree of registered pages on the left, the selected page's
 * editor component on the right, and Save and Cancel buttons below. Pages are stored by id through
 * addPreferencesPage, and refresh rebuilds the tree from them, nesting by parent id and ordering
 * siblings by priority. Selecting a node makes the page's view on first use, caches it in
 * pageViews, attaches it to the owning view given by setView and lets the page load its values
 * into it. Save passes every cached view back to its page and closes the owning view if none
 * failed. Callers add pages, then call refresh, then select by id, since selection searches the
 * current tree.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.swing.TransTreeCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This is the default implementation of a JPanel for a "Preferences / Configuration" panel.
 * It consists of a (split-)side panel on the left side containing a JTree for selecting the
 * page to edit and a second panel on the right side to edit the configuration.
 * Additionaly there is a save and cancel button on the bottom.
 * 
 */
public class PreferencesPanel extends JPanel {

	/**
	 * This is the property &quot;serialVersionUID&quot;	
	 */

	private static final long serialVersionUID = 6421657148077246248L;
	/**
	 * The property &quot;pages&quot;	
	 */
	private Map pages;
	/**
	 * The property &quot;view&quot;	
	 */
	private View view;
	/**
	 * The property &quot;pageViews&quot;	
	 */
	private Map pageViews;
	/**
	 * The property &quot;pagesTreeModel&quot;	
	 */
	private DefaultTreeModel pagesTreeModel;
	/**
	 * This is the property &quot;jPanelPrefs&quot;	
	 */
	private JPanel jPanelPrefs = null;
	/**
	 * This is the property &quot;jPanel&quot;	
	 */
	private JPanel jPanel = null;
	/**
	 * This is the property &quot;jButtonSave&quot;	
	 */
	private JButton jButtonSave = null;
	/**
	 * This is the property &quot;jButtonCancel&quot;	
	 */
	private JButton jButtonCancel = null;
	/**
	 * This is the property &quot;jSplitPane&quot;	
	 */
	private JSplitPane jSplitPane = null;
	/**
	 * This is the property &quot;jPanel1&quot;	
	 */
	private JPanel jPanel1 = null;
	/**
	 * This is the property &quot;jPanelPrefPage&quot;	
	 */
	private JPanel jPanelPrefPage = null;
	/**
	 * This is the property &quot;jScrollPane&quot;	
	 */
	private JScrollPane jScrollPane = null;
	/**
	 * This is the property &quot;jTreePages&quot;	
	 */
	private JTree jTreePages = null;
	/**
	 * This is the property &quot;jScrollPanePrefPage&quot;	
	 */
	private JScrollPane jScrollPanePrefPage = null;

	/**
	 * Logs page counts and selection lookups at FINE level; handleException logs failures at
	 * SEVERE.
	 */
	private static final Logger logger = Logger.getLogger(PreferencesPanel.class.getName());
	
	/**
	 * The class &quot;PreferencesTreeCellRenderer&quot;	
	 * 
	 */
	protected class PreferencesTreeCellRenderer extends TransTreeCellRenderer {

		/**
		 * This is the property &quot;serialVersionUID&quot;	
		 */
		private static final long serialVersionUID = -1495638178330863556L;

		public PreferencesTreeCellRenderer() {
		}
		/* (non-Javadoc)
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		public Component getTreeCellRendererComponent(JTree tree,
				Object value, boolean sel, boolean expanded, boolean leaf,
				int row, boolean hasFocus) {
			// The base renderer prepares the component first, and the text, icon and tooltip set
			// below overwrite what it chose.
			Component rc = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			String text = null;
			Icon icon = null;
			String tooltip = null;
			// Only nodes carrying a PreferencesPage get the page's name, icon and tooltip; any
			// other value keeps text, icon and tooltip null until the fallback below.
			if(value != null && value instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
				Object obj = node.getUserObject();
				if(obj != null && obj instanceof PreferencesPage) {
					PreferencesPage page = (PreferencesPage)obj;
					text = page.getName();
					icon = page.getIcon();
					tooltip = page.getTooltip();
				}
			}
			// Also covers a page whose name is null; String.valueOf turns a null value into the
			// text "null".
			if(text == null) {
				text = String.valueOf(value);
			}
			setText(text);
			// Icon and tooltip are set even when null, so a row never keeps the values of the row
			// drawn before it.
			setIcon(icon);
			setToolTipText(tooltip);
			return rc;
		}
		
		
	}

	/**
	 * This is the default constructor
	 */
	public PreferencesPanel() {
		super();
		// initialize creates the tree through getJTree, so the renderer installed by
		// initPreferencesPanel goes onto that same tree.
		initialize();
		initPreferencesPanel();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Buttons sit in grid row 2, anchored right; the content in row 1 takes all extra width
		// and height because of its weights and BOTH fill.
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.gridx = 0;
		buttonConstraints.anchor = GridBagConstraints.EAST;
		buttonConstraints.gridy = 2;
		GridBagConstraints contentConstraints = new GridBagConstraints();
		contentConstraints.gridx = 0;
		contentConstraints.weightx = 1.0D;
		contentConstraints.weighty = 1.0D;
		contentConstraints.fill = GridBagConstraints.BOTH;
		contentConstraints.gridy = 1;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(413, 298));
		this.add(getJPanelPrefs(), contentConstraints);
		this.add(getJPanel(), buttonConstraints);
	}

	/**
	 * Creates the page and view maps and installs the renderer; it is protected so a subclass can
	 * extend this setup.
	 */
	protected void initPreferencesPanel() {
		pages = new HashMap();
		pageViews = new HashMap();
		getJTree().setCellRenderer(new PreferencesTreeCellRenderer());
	}
	
	/**
	 * Pages are keyed by id, so adding a second page with the same id replaces the first; a null
	 * page or a null id is ignored. The tree only changes on the next refresh.
	 */
	public void addPreferencesPage(PreferencesPage page) {
		if(page == null) { return; }
		String pid = page.getId();
		if(pid == null) { return; }
		pages.put(pid, page);
	}
	
	/**
	 * Removes whatever page is stored under this id, even a different instance; views already
	 * cached in pageViews are kept.
	 */
	public void removePreferencesPage(PreferencesPage page) {
		if(page == null) { return; }
		String pid = page.getId();
		if(pid !=null) {
			pages.remove(pid);
		}
	}
	
	public void refresh() {
		logger.fine("Refresh preferences: pages=" + pages.size());
		// The root carries no user object and stays hidden because the tree sets root visibility
		// off.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		DefaultTreeModel model = new DefaultTreeModel(root);
		Map nodeMap = new HashMap();
		// First pass: one node per page, indexed by id, so parents can be looked up regardless of
		// iteration order.
		Iterator i = pages.values().iterator();
		while(i.hasNext()) {
			PreferencesPage page = (PreferencesPage)i.next();
			String id = page.getId();
			if(id == null) { continue; }
			DefaultMutableTreeNode node = new DefaultMutableTreeNode();
			node.setUserObject(page);
			nodeMap.put(id, node);
		}
		// Second pass: attach each node under its parent or the root. Parents may still be
		// detached when children go in; they are linked into the tree when their own turn comes.
		Iterator nodeIterator = nodeMap.values().iterator();
		while(nodeIterator.hasNext()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodeIterator.next();
			PreferencesPage page = (PreferencesPage)node.getUserObject();
			String parentId = page.getParentId();
			DefaultMutableTreeNode parentNode = null;
			// A null or empty parent id, or one naming no known page, leaves parentNode null, and
			// the node goes under the root.
			if(parentId != null && parentId.length() > 0) {
				parentNode = (DefaultMutableTreeNode)nodeMap.get(parentId);
			}
			// A page naming itself as parent is put under the root, since a node cannot be
			// inserted into itself.
			if(parentNode == node) { parentNode = null; }
			if(parentNode == null) {
				parentNode = root;
			}
			// Inserts before the first sibling with lower priority, so siblings run from high to
			// low and equal priorities stay in arrival order. Example: siblings 5,3 and a new 4
			// gives index 1 (5,4,3); a new 3 matches nothing and is appended (5,3,3).
			int insertIndex = -1;
			double prio = page.getPriority();
			int n = parentNode.getChildCount();
			for(int k=0; k<n; k++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)parentNode.getChildAt(k);
				PreferencesPage other = (PreferencesPage)child.getUserObject();
				if(prio > other.getPriority()) {
					insertIndex = k;
					break;
				}
			}
			if(insertIndex < 0) { insertIndex = n; }
			model.insertNodeInto(node, parentNode, insertIndex);
		}
		// Replacing the model drops the old selection, so callers reselect afterwards, as
		// PreferencesView does with setSelectedPreferencesPageId.
		pagesTreeModel = model;
		getJTree().setModel(model);
		// Expands only the top-level pages, so their direct children are visible while deeper
		// levels stay collapsed.
		int childCount = root.getChildCount();
		for(int childIndex=0; childIndex<childCount; childIndex++) {
			TreeNode node = root.getChildAt(childIndex);
			TreePath path = new TreePath(new Object[]{root, node});
			getJTree().expandPath(path);
		}
	}
	
	/**
	 * This method initializes jPanelPrefs	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelPrefs() {
		// Each getJ… method below builds its component on first call and returns the cached one
		// afterwards, which lets initialize and later code share one instance.
		if (jPanelPrefs == null) {
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			constraints.gridy = 0;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.gridx = 0;
			jPanelPrefs = new JPanel();
			jPanelPrefs.setLayout(new GridBagLayout());
			jPanelPrefs.setOpaque(false);
			jPanelPrefs.add(getJSplitPane(), constraints);
		}
		return jPanelPrefs;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints cancelConstraints = new GridBagConstraints();
			cancelConstraints.gridx = 1;
			// Cancel sits right of Save with no left inset, because Save's right inset of 4
			// already makes the gap.
			cancelConstraints.insets = new Insets(4, 0, 4, 4);
			cancelConstraints.gridy = 0;
			GridBagConstraints saveConstraints = new GridBagConstraints();
			saveConstraints.insets = new Insets(4, 4, 4, 4);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButtonSave(), saveConstraints);
			jPanel.add(getJButtonCancel(), cancelConstraints);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButtonSave	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonSave() {
		if (jButtonSave == null) {
			jButtonSave = new JButton();
			jButtonSave.setText("Save");
			jButtonSave.setMargin(new Insets(2, 4, 2, 4));
			// Save and Cancel only delegate, so subclasses can change the behaviour by overriding
			// actionSave and actionCancel.
			jButtonSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionSave();
				}
			});
		}
		return jButtonSave;
	}

	/**
	 * This method initializes jButtonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setMargin(new Insets(2, 4, 2, 4));
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionCancel();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOpaque(false);
			// Page tree on the left, scrollable page editor on the right.
			jSplitPane.setLeftComponent(getJPanel1());
			jSplitPane.setRightComponent(getJPanelPrefPage());
		}
		return jSplitPane;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weighty = 1.0D;
			constraints.weightx = 1.0D;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.setOpaque(false);
			jPanel1.add(getJScrollPane(), constraints);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanelPrefPage	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelPrefPage() {
		if (jPanelPrefPage == null) {
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			constraints.gridy = 0;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.gridx = 0;
			jPanelPrefPage = new JPanel();
			jPanelPrefPage.setLayout(new GridBagLayout());
			jPanelPrefPage.setOpaque(false);
			jPanelPrefPage.add(getJScrollPanePrefPage(), constraints);
		}
		return jPanelPrefPage;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setOpaque(false);
			jScrollPane.setViewportView(getJTree());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTreePages	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JTree getJTree() {
		if (jTreePages == null) {
			jTreePages = new JTree();
			jTreePages.setOpaque(false);
			// The hidden root makes top-level pages look like roots, and root handles let them
			// still be collapsed.
			jTreePages.setRootVisible(false);
			jTreePages.setShowsRootHandles(true);
			// Every selection change, including a cleared selection, swaps the editor through
			// actionPageSelected.
			jTreePages.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					actionPageSelected();
				}
			});
		}
		return jTreePages;
	}

	/**
	 * This method initializes jScrollPanePrefPage	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPanePrefPage() {
		if (jScrollPanePrefPage == null) {
			jScrollPanePrefPage = new JScrollPane();
			// Left empty here; actionPageSelected sets or clears its viewport.
			jScrollPanePrefPage.setOpaque(false);
		}
		return jScrollPanePrefPage;
	}

	protected void actionPageSelected() {
		PreferencesPage sel = getSelectedPreferencesPage();
		Component comp = null;
		if(sel != null) {
			try {
				// At most one view per page is made; reselecting a page reuses it, so edits stay
				// in place while switching pages until Save or Cancel.
				View view = (View)pageViews.get(sel);
				if(view == null) {
					// If createView returns null nothing is cached, the next selection tries
					// again, and the editor area shows nothing.
					view = sel.createView();
					if(view != null) {
						pageViews.put(sel, view);
						// The new view becomes a child of the owning view before the page fills in
						// its current values.
						this.view.addChild(view);
						sel.refreshPreferences(view);
					}
				}
				comp = (view == null)? null : view.getComponent();
			} catch(Exception e) {
				// Any failure is logged and comp stays null, so the editor area is emptied rather
				// than showing a half-built page.
				handleException(e);
			}
		}
		// A null component clears the viewport; validate and repaint are needed because the swap
		// happens after layout.
		getJScrollPanePrefPage().setViewportView(comp);
		getJScrollPanePrefPage().validate();
		getJScrollPanePrefPage().repaint();
	}
	
	/**
	 * Only pages the user opened have a cached view, so only those pages are saved.
	 */
	protected void actionSave() {
		int errors = 0;
		Iterator i = pageViews.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry entry = (Map.Entry)i.next();
			PreferencesPage page = (PreferencesPage)entry.getKey();
			View view = (View)entry.getValue();
			if(page != null && view != null) {
				try {
					page.savePreferences(view);
				} catch(Exception e) {
					// A failing page does not stop the loop; the rest are still saved and the
					// failure is counted.
					errors ++;
					handleException(e);
				}
			}
		}

		// The dialog closes only when every save succeeded, leaving it open after any failure.
		if(view != null && errors <= 0){
			view.close();
		}
	}
	
	/**
	 * Closes the owning view without calling savePreferences on any page.
	 */
	protected void actionCancel() {
		if(view != null){
			view.close();
		}
	}
	/**
	 * Getter for property view.	
	 * @return Value of property view.	
	 */
	public View getView() { return view; }
	/**
	 * Setter for property view.	
	 * @param view New value of property view.	
	 */
	public void setView(View view) { this.view = view; }
	/**
	 * Protected so a subclass can report errors another way; the default just logs with the stack
	 * trace.
	 */
	protected void handleException(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}
	
	public PreferencesPage getSelectedPreferencesPage() {
		PreferencesPage sel = null;
		TreePath path = getJTree().getSelectionPath();
		if(path != null) {
			// The hidden root cannot be selected, so a selected node holds a PreferencesPage put
			// there by refresh.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			if(node != null) {
				sel = (PreferencesPage)node.getUserObject();
			}
		}
		return sel;
	}
	public String getSelectedPreferencesPageId() {
		PreferencesPage page = getSelectedPreferencesPage();
		return (page == null)? null : page.getId();
	}
	/**
	 * A null or unknown id finds no page and clears the selection; a found page is selected, which
	 * fires the listener and shows its editor.
	 */
	public void setSelectedPreferencesPageId(String selectedPreferencesPageId) {
		TreePath path = null;
		PreferencesPage page = (PreferencesPage)pages.get(selectedPreferencesPageId);
		logger.fine("setSelectedPreferencesPageId: " + selectedPreferencesPageId + " = " + page);
		if(page != null) {
			// Searches the current tree, so a page added since the last refresh is not found and
			// the selection is cleared.
			path = findTreePath(page);
		}
		logger.fine("select path: " + path);
		if(path != null) {
			getJTree().setSelectionPath(path);
		} else {
			getJTree().clearSelection();
		}
	}
	/**
	 * Helper method to find the TreePath for a certain PreferencesPage.	
	 * @param page
	 * @return the TreePath, or null if not found.	
	 */
	private TreePath findTreePath(PreferencesPage page) {
		TreeModel model = getJTree().getModel();
		TreeNode root = (TreeNode)model.getRoot();
		if(root == null) { return null;}
		TreeNode node = findTreeNode(root, page);
		if(node == null) { return null; }
		DefaultTreeModel defModel = (DefaultTreeModel)model;
		return new TreePath(defModel.getPathToRoot(node));
	}
	
	/**
	 * Helper method to find the TreeNode for a certain PreferencesPage.	
	 * @param node
	 * @param page
	 * @return the TreeNode, or null if not found.	
	 */
	private TreeNode findTreeNode(TreeNode node, PreferencesPage page) {
		// Depth-first search in preorder that compares pages by identity and returns the first
		// node holding this exact instance.
		if(node instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode def = (DefaultMutableTreeNode)node;
			if(page == def.getUserObject()) {
				return node;
			}
		}
		int n = node.getChildCount();
		for(int i=0; i<n; i++) {
			TreeNode child = node.getChildAt(i);
			child = findTreeNode(child, page);
			if(child != null) {
				return child;
			}
		}
		return null;
	}
	
}
