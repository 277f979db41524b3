/*
 * A Swing panel that lists the objects of a Synchronization in one of three modes: local changes,
 * incoming updates or conflicts. The panel picks a mode from the counts of the synchronization it
 * is given. It rebuilds the matching list sorted, selects every entry and swaps that list's panel
 * into a shared content area. The Save and Update buttons pass the selected objects to the
 * SyncManager, and every button path then calls actionResync, which asks the ResyncManager for a
 * new Synchronization. That result either closes the owning view or is fed back through
 * setSynchronization. The mode field, the current sync and the lazily built components are state
 * that all of these methods share.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.FeatureDescriptorFilter;
import com.dravivik.util.swing.AbstractCellRenderer;
import com.dravivik.util.workspace.ResyncManager;
import com.dravivik.util.workspace.SyncManager;
import com.dravivik.util.workspace.Synchronization;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeNode;

/**
 * The components are created on first call to their private getters and then reused, so each list,
 * button and panel exists once per instance. The sync, syncManager and resyncManager collaborators
 * are supplied through setters after construction.
 */
public class SynchronizationPanel extends JPanel {
	private static final long serialVersionUID = 8528599910338878666L;
	/**
	 * The three values accepted by setMode; each one selects one toggle button and one content
	 * panel in refresh.
	 */
	public static final int MODE_OUTGOING = 0;
	public static final int MODE_INCOMING = 1;
	public static final int MODE_CONFLICTS = 2;

	/**
	 * The current mode, read by refresh and by the toggle listeners to decide whether a click
	 * needs a rebuild.
	 */
	private int mode = MODE_OUTGOING;
	/**
	 * Closed by actionResync when an automatic resync finds nothing left to show; while it is null
	 * the panel is never closed from here.
	 */
	private SynchronizationView syncView;

	private BeansToolkit beansToolkit;
	private FeatureDescriptorFilter featureDescriptorFilter;

	private SyncManager syncManager;
	/**
	 * The synchronization being displayed; the refresh methods read its iterators and actionSave
	 * and actionUpdate read its conflict count.
	 */
	private Synchronization sync;
	private ResyncManager resyncManager;
	private Icon defaultIcon;
	private Icon arrayIcon;
	/**
	 * Orders the items of every list before they are placed in a model; it is set in
	 * initSyncPanel, which the constructor runs before any refresh can happen.
	 */
	private Comparator changeComparator;

	private JPanel jPanelModes = null;

	private JPanel jPanelContent = null;

	private JToggleButton jToggleButtonConflicts = null;

	private JToggleButton jToggleButtonOutgoing = null;

	private JToggleButton jToggleButtonIncoming = null;

	private JPanel jPanelHead = null;

	private JLabel jLabelInfo = null;

	private JPanel jPanelOut = null;

	private JPanel jPanelOutButtons = null;

	private JButton jButtonSave = null;

	private JButton jButtonResync = null;

	private JPanel jPanelUpdate = null;

	private JPanel jPanelUpdateButtons = null;

	private JButton jButtonUpdate = null;

	private JButton jButtonRefresh = null;

	private JScrollPane jScrollPaneUpdate = null;

	private JPanel jPanelConflicts = null;

	private JPanel jPanelConflictButtons = null;

	private JButton jButtonConflictAction = null;

	private JButton jButtonConflictRefresh = null;

	private static final Logger logger = Logger.getLogger(SynchronizationPanel.class.getName());

	private JScrollPane jScrollPaneOut = null;

	private JList jListOut = null;

	private JList jListUpdate = null;

	private JScrollPane jScrollPaneConflict = null;

	private JList jListConflict = null;

	/**
	 * Orders objects first by class name, ignoring case, then by their toString text, ignoring
	 * case, so objects of one type are grouped together in the lists.
	 */
	protected class DefaultComparator implements Comparator {
		public int compare(Object first, Object second) {
			Class firstClass = first.getClass();
			Class secondClass = second.getClass();
			// For example, a java.lang.Integer sorts before a java.lang.String because
			// "java.lang.integer" is smaller than "java.lang.string" when case is ignored.
			if (firstClass != secondClass) {
				return firstClass.getName().compareToIgnoreCase(secondClass.getName());
			}

			// Objects of the same class that are equal, or whose texts match ignoring case, fall
			// through to the final return of -1. No pair ever compares as 0, so a TreeSet built on
			// this comparator keeps every item that is added, equal ones included.
			if (!first.equals(second)) {
				int rc = String.valueOf(first).compareToIgnoreCase(String.valueOf(second));
				if (rc != 0) {
					return rc;
				}
			}

			// Anything works, as long as we get an order
			return -1;
		}
	}

	/**
	 * One instance of this renderer is shared by all three lists. It shows each value's text and
	 * an icon in a single label and answers tooltip requests for the value it last rendered.
	 */
	protected class SyncListCellRenderer extends AbstractCellRenderer implements ListCellRenderer {
		private static final long serialVersionUID = 6832799008281174379L;

		private JLabel label = new JLabel();

		/**
		 * Points at the last rendered value without keeping it alive; it is replaced whenever a
		 * different value is rendered and set to null for a null value.
		 */
		private WeakReference ref;

		/**
		 * The tooltip computed for the value held in ref, kept until a different value is
		 * rendered.
		 */
		private String tooltip;

		public SyncListCellRenderer() {
			super();
			setOpaque(false);
			// A 1 by 1 grid makes the only child, the label, fill the whole cell.
			setLayout(new GridLayout(1, 1));
			add(label);
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean sel,
			boolean cellHasFocus) {
			// Selection and focus are handed to the base renderer; the text and icon are set on
			// the label below.
			setSelected(sel);
			setFocus(cellHasFocus);

			String text = null;
			Icon icon = null;
			Class type = null;
			if (value != null) {
				type = value.getClass();
				// toString is caught with Throwable so that one failing value does not break
				// painting of the whole list.
				try {
					text = value.toString();
				}
				catch (Throwable e) {
					// The fallback text is the class name, "@", the identity hash in hex and the
					// exception in brackets, for example "Foo@1b6d3586
					// [java.lang.RuntimeException]".
					text =
						type.getName()
							+ "@"
							+ Integer.toHexString(System.identityHashCode(value))
							+ " ["
							+ e
							+ "]";
				}

				// The cached tooltip belongs to the previous value, so it is dropped as soon as a
				// different object is rendered; rendering the same object again keeps it.
				if ((ref == null) || (ref.get() != value)) {
					ref = new WeakReference(value);
					tooltip = null;
				}
			}
			else {
				// A null value has no tooltip; the label then shows empty text and the icon
				// getDefaultIcon gives for a null type.
				ref = null;
				tooltip = null;
			}

			if (text == null) {
				text = "";
			}

			// icon is still null at this point, so the icon always comes from getDefaultIcon,
			// chosen by the value's class.
			if (icon == null) {
				icon = SynchronizationPanel.this.getDefaultIcon(type);
			}

			label.setText(text);
			label.setIcon(icon);

			// The renderer itself is returned, so every cell of the three lists is painted by this
			// one component with the label just set.
			return this;
		}

		public String getToolTipText() {
			return getToolTipText(null);
		}

		/**
		 * The tooltip is built lazily on first request through getOutgoingTooltip and then reused
		 * until another value is rendered; when no value or a collected value is held, no tooltip
		 * is shown.
		 */
		public String getToolTipText(MouseEvent event) {
			if (tooltip != null) {
				return tooltip;
			}

			Reference r = ref;
			if (r == null) {
				return null;
			}

			Object o = r.get();
			if (o == null) {
				return null;
			}

			// getOutgoingTooltip may ask the SyncManager for an object id, which is why the result
			// is cached instead of being rebuilt on each request.
			tooltip = SynchronizationPanel.this.getOutgoingTooltip(o);
			return tooltip;
		}

	};

	/**
	 * This is the default constructor
	 */
	public SynchronizationPanel() {
		// initialize builds the layout and initSyncPanel then wires the lists, icons and
		// comparator that the refresh methods depend on.
		super();
		initialize();
		initSyncPanel();
	}

	protected void initSyncPanel() {
		// Must be set before the first refresh, because each refresh method builds its TreeSet
		// with this comparator.
		changeComparator = new DefaultComparator();
		// The group keeps the three toggle buttons mutually exclusive, so setMode only needs to
		// select one button and the others are cleared.
		ButtonGroup group = new ButtonGroup();
		group.add(getJToggleButtonOutgoing());
		group.add(getJToggleButtonIncoming());
		group.add(getJToggleButtonConflicts());
		setDefaultIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/workbench/icons/bean.gif")));
		setArrayIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/workbench/icons/array.gif")));

		// Registering each list with the shared ToolTipManager is what makes Swing ask for
		// tooltips while the mouse rests on the lists.
		ToolTipManager tooltipManager = ToolTipManager.sharedInstance();
		// A single renderer serves all three lists, so the tooltip cache inside it follows
		// whichever list rendered last.
		SyncListCellRenderer syncListCellRenderer = new SyncListCellRenderer();

		tooltipManager.registerComponent(getJListOut());
		getJListOut().setCellRenderer(syncListCellRenderer);

		tooltipManager.registerComponent(getJListUpdate());
		getJListUpdate().setCellRenderer(syncListCellRenderer);

		tooltipManager.registerComponent(getJListConflict());
		getJListConflict().setCellRenderer(syncListCellRenderer);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The head panel goes in row 0 with no vertical weight, and the content panel in row 2
		// takes all extra height; row 1 is empty and GridBagLayout gives it no space.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.weighty = 0.0D;
		gridBagConstraints1.weightx = 1.0D;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridy = 0;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.gridy = 2;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(368, 122));
		// The order of the add calls has no effect on placement, because each component's gridy
		// fixes its row.
		this.add(getJPanelContent(), gridBagConstraints);
		this.add(getJPanelHead(), gridBagConstraints1);
	}

	protected Synchronization getSynchronization() {
		return sync;
	}

	/**
	 * The mode is chosen by priority: conflicts first, then incoming updates, then local changes.
	 * A null synchronization is stored, but the mode and display are left as they were.
	 */
	public void setSynchronization(Synchronization sync) {
		this.sync = sync;
		if (sync != null) {
			int oldMode = mode;
			int newMode;
			// For example, 0 conflicts and 4 updates select MODE_INCOMING, while 1 conflict and 4
			// updates select MODE_CONFLICTS.
			if (sync.getConflictCount() > 0) {
				newMode = MODE_CONFLICTS;
			}
			else if (sync.getUpdateCount() > 0) {
				newMode = MODE_INCOMING;
			}
			else {
				newMode = MODE_OUTGOING;
			}

			// setMode is only called on a change, which keeps the toggle buttons in step with the
			// mode without selecting them again.
			if (oldMode != newMode) {
				setMode(newMode);
			}

			// refresh runs whether or not the mode changed, so new counts and items are shown in
			// the current mode too.
			refresh();
		}
	}
	/**
	 * @return Returns the mode.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param mode The mode to set.
	 */
	public synchronized void setMode(int mode) {
		// Stores the mode and selects the matching toggle button; it does not rebuild the display,
		// so callers follow it with refresh.
		this.mode = mode;
		switch (mode) {
			case SynchronizationPanel.MODE_OUTGOING: {
				getJToggleButtonOutgoing().setSelected(true);
			}
			break;

			case SynchronizationPanel.MODE_INCOMING: {
				getJToggleButtonIncoming().setSelected(true);
			}
			break;

			case SynchronizationPanel.MODE_CONFLICTS: {
				getJToggleButtonConflicts().setSelected(true);
			}
			break;

			// A value outside the three constants is stored but selects no button, and refresh
			// then leaves the content panel empty.
			default:
				break;
		}
	}

	/**
	 * Clears the content area and refills it with the panel for the current mode. The refresh
	 * methods it calls all read the sync field, so the null check must come first.
	 */
	public synchronized void refresh() {
		getJPanelContent().removeAll();
		// With no synchronization the content stays empty and is laid out and repainted so the old
		// list disappears.
		if (sync == null) {
			getJPanelContent().validate();
			getJPanelContent().repaint();
			return;
		}

		if (mode == MODE_OUTGOING) {
			refreshOutgoing();
			return;
		}

		if (mode == MODE_INCOMING) {
			refreshIncoming();
			return;
		}

		if (mode == MODE_CONFLICTS) {
			refreshConflicts();
			return;
		}
	}

	/**
	 * Copies the local changes into a new list model in comparator order, selects all of them and
	 * shows the outgoing panel with a count in the info label.
	 */
	protected void refreshOutgoing() {
		DefaultListModel model = new DefaultListModel();
		Iterator i = sync.getChanges();
		// A null iterator is treated as no changes: the model stays empty and the label reads
		// "Local changes: 0".
		if (i != null) {
			// The TreeSet only serves to sort; since the comparator never returns 0, no item is
			// dropped as a duplicate.
			TreeSet sorted = new TreeSet(changeComparator);
			while (i.hasNext()) {
				sorted.add(i.next());
			}

			Iterator s = sorted.iterator();
			while (s.hasNext()) {
				model.addElement(s.next());
			}
		}

		getJListOut().setModel(model);
		int num = model.getSize();
		// Every item starts selected, so Save acts on all changes by default; with 3 items the
		// interval is 0 to 2.
		if (num > 0) {
			getJListOut().setSelectionInterval(0, num - 1);
		}

		// Setting the model clears any selection, and an empty list fires no further selection
		// event, so the Save button state is set directly here as well.
		handleOutSelected();
		jLabelInfo.setText("Local changes: " + num);
		jLabelInfo.setIcon(getJToggleButtonOutgoing().getIcon());
		// The content panel was emptied by refresh, so this add makes the outgoing panel its only
		// child; validate and repaint then show it.
		getJPanelContent().add(getJPanelOut());
		getJPanelContent().validate();
		getJPanelContent().repaint();
	}

	/**
	 * Builds the incoming list the same way as refreshOutgoing, from the synchronization's
	 * updates, and sets the Update button from the selection.
	 */
	protected void refreshIncoming() {
		DefaultListModel model = new DefaultListModel();
		Iterator i = sync.getUpdates();
		if (i != null) {
			TreeSet sorted = new TreeSet(changeComparator);
			while (i.hasNext()) {
				sorted.add(i.next());
			}

			Iterator s = sorted.iterator();
			while (s.hasNext()) {
				model.addElement(s.next());
			}
		}

		getJListUpdate().setModel(model);
		int num = model.getSize();
		if (num > 0) {
			getJListUpdate().setSelectionInterval(0, num - 1);
		}

		handleIncomingSelected();
		jLabelInfo.setText("Incoming updates: " + num);
		jLabelInfo.setIcon(getJToggleButtonIncoming().getIcon());
		getJPanelContent().add(getJPanelUpdate());
		getJPanelContent().validate();
		getJPanelContent().repaint();
	}

	/**
	 * Builds the conflict list the same way from the synchronization's conflicts and selects every
	 * entry.
	 */
	protected void refreshConflicts() {
		DefaultListModel model = new DefaultListModel();
		Iterator i = sync.getConflicts();
		if (i != null) {
			TreeSet sorted = new TreeSet(changeComparator);
			while (i.hasNext()) {
				sorted.add(i.next());
			}

			Iterator s = sorted.iterator();
			while (s.hasNext()) {
				model.addElement(s.next());
			}
		}

		getJListConflict().setModel(model);
		int num = model.getSize();
		if (num > 0) {
			getJListConflict().setSelectionInterval(0, num - 1);
		}

		// The conflict action button is disabled each time the conflict list is rebuilt, whatever
		// the selection.
		getJButtonConflictAction().setEnabled(false);
		jLabelInfo.setText("Conflicts: " + num);
		jLabelInfo.setIcon(getJToggleButtonConflicts().getIcon());

		getJPanelContent().add(getJPanelConflicts());
		getJPanelContent().validate();
		getJPanelContent().repaint();
	}

	/**
	 * Counts every descendant of the node, not just its direct children. For a node with 2
	 * children where one child has 3 children of its own, num is 2 and the result is 2 + 3 = 5.
	 */
	private int computeChildCount(TreeNode node) {
		int num = node.getChildCount();
		int rc = num;
		for (int c = 0; c < num; c++) {
			TreeNode child = node.getChildAt(c);
			rc += computeChildCount(child);
		}

		return rc;
	}

	/**
	 * Adds every descendant to dst in depth-first order, each child before its own children; the
	 * node itself is not added.
	 */
	private void enumerateChildNodes(TreeNode node, Collection dst) {
		int num = node.getChildCount();
		for (int c = 0; c < num; c++) {
			TreeNode child = node.getChildAt(c);
			dst.add(child);
			enumerateChildNodes(child, dst);
		}
	}

	/**
	 * This method initializes jPanelModes
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelModes() {
		// The buttons are placed by gridx, not by add order, so they appear left to right as
		// outgoing, incoming, conflicts.
		if (jPanelModes == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 3;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridy = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.insets = new Insets(2, 0, 2, 0);
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 0;
			jPanelModes = new JPanel();
			jPanelModes.setLayout(new GridBagLayout());
			jPanelModes.setOpaque(false);
			jPanelModes.add(getJToggleButtonConflicts(), gridBagConstraints4);
			jPanelModes.add(getJToggleButtonOutgoing(), gridBagConstraints2);
			jPanelModes.add(getJToggleButtonIncoming(), gridBagConstraints3);
		}

		return jPanelModes;
	}

	/**
	 * This method initializes jPanelContent
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelContent() {
		// A grid of one row makes the single mode panel that refresh adds fill the whole content
		// area.
		if (jPanelContent == null) {
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			jPanelContent = new JPanel();
			jPanelContent.setLayout(gridLayout);
			jPanelContent.setOpaque(false);
		}

		return jPanelContent;
	}

	/**
	 * This method initializes jToggleButtonConflicts
	 * 
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getJToggleButtonConflicts() {
		if (jToggleButtonConflicts == null) {
			jToggleButtonConflicts = new JToggleButton();
			jToggleButtonConflicts.setMargin(new Insets(0, 0, 0, 0));
			jToggleButtonConflicts.setToolTipText("Show conflicts..");
			jToggleButtonConflicts.setIcon(
				new ImageIcon(
					getClass().getResource(
						"/com/dravivik/util/workbench/icons/conflict_synch.gif")));
			// Clicking the already active mode does nothing; otherwise the mode is switched and
			// the list is rebuilt from the current synchronization.
			jToggleButtonConflicts.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (mode != MODE_CONFLICTS) {
						setMode(MODE_CONFLICTS);
						refresh();
					}
				}
			});
		}

		return jToggleButtonConflicts;
	}

	/**
	 * This method initializes jToggleButtonOutgoing
	 * 
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getJToggleButtonOutgoing() {
		if (jToggleButtonOutgoing == null) {
			jToggleButtonOutgoing = new JToggleButton();
			jToggleButtonOutgoing.setIcon(
				new ImageIcon(
					getClass().getResource("/com/dravivik/util/workbench/icons/outgo_synch.gif")));
			jToggleButtonOutgoing.setToolTipText("Show local changes..");
			jToggleButtonOutgoing.setMargin(new Insets(0, 0, 0, 0));
			jToggleButtonOutgoing.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (mode != MODE_OUTGOING) {
						setMode(MODE_OUTGOING);
						refresh();
					}
				}
			});
		}

		return jToggleButtonOutgoing;
	}

	/**
	 * This method initializes jToggleButtonIncoming
	 * 
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getJToggleButtonIncoming() {
		if (jToggleButtonIncoming == null) {
			jToggleButtonIncoming = new JToggleButton();
			jToggleButtonIncoming.setIcon(
				new ImageIcon(
					getClass().getResource("/com/dravivik/util/workbench/icons/incom_synch.gif")));
			jToggleButtonIncoming.setToolTipText("Show remote changes..");
			jToggleButtonIncoming.setMargin(new Insets(0, 0, 0, 0));
			jToggleButtonIncoming.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (mode != MODE_INCOMING) {
						setMode(MODE_INCOMING);
						refresh();
					}
				}
			});
		}

		return jToggleButtonIncoming;
	}

	/**
	 * This method initializes jPanelHead
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelHead() {
		// The info label in column 0 takes the extra width, and the mode buttons in column 1 keep
		// their preferred size at the right edge.
		if (jPanelHead == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			jLabelInfo = new JLabel();
			jLabelInfo.setText("Info..");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.anchor = GridBagConstraints.EAST;
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.gridy = 0;
			gridBagConstraints5.weightx = 0.0;
			gridBagConstraints5.weighty = 0.0;
			gridBagConstraints5.fill = GridBagConstraints.NONE;
			jPanelHead = new JPanel();
			jPanelHead.setLayout(new GridBagLayout());
			jPanelHead.setOpaque(false);
			jPanelHead.add(getJPanelModes(), gridBagConstraints5);
			jPanelHead.add(jLabelInfo, gridBagConstraints);
		}

		return jPanelHead;
	}

	/**
	 * This method initializes jPanelOut
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelOut() {
		// The list sits in row 0 and takes all extra space; the button bar sits below it in row 1
		// and only stretches horizontally.
		if (jPanelOut == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.weighty = 1.0D;
			gridBagConstraints7.gridx = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.weightx = 1.0D;
			gridBagConstraints6.weighty = 0.0D;
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.anchor = GridBagConstraints.EAST;
			gridBagConstraints6.gridy = 1;
			jPanelOut = new JPanel();
			jPanelOut.setLayout(new GridBagLayout());
			jPanelOut.setSize(new Dimension(418, 251));
			jPanelOut.add(getJPanelOutButtons(), gridBagConstraints6);
			jPanelOut.add(getJScrollPaneOut(), gridBagConstraints7);
		}

		return jPanelOut;
	}

	/**
	 * This method initializes jPanelOutButtons
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelOutButtons() {
		// Save sits in column 1 with weight and east anchor, so it is pushed to the right while
		// Refresh stays at the left in column 0.
		if (jPanelOutButtons == null) {
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints10.gridy = 1;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints9.weightx = 1.0D;
			gridBagConstraints9.anchor = GridBagConstraints.EAST;
			gridBagConstraints9.gridy = 1;
			jPanelOutButtons = new JPanel();
			jPanelOutButtons.setLayout(new GridBagLayout());
			jPanelOutButtons.setOpaque(false);
			jPanelOutButtons.add(getJButtonSave(), gridBagConstraints9);
			jPanelOutButtons.add(getJButtonResync(), gridBagConstraints10);
		}

		return jPanelOutButtons;
	}

	public BeansToolkit getBeansToolkit() {
		return beansToolkit;
	}

	public void setBeansToolkit(BeansToolkit beansToolkit) {
		this.beansToolkit = beansToolkit;
	}

	public FeatureDescriptorFilter getFeatureDescriptorFilter() {
		return featureDescriptorFilter;
	}

	public void setFeatureDescriptorFilter(FeatureDescriptorFilter featureDescriptorFilter) {
		this.featureDescriptorFilter = featureDescriptorFilter;
	}

	public Icon getArrayIcon() {
		return arrayIcon;
	}

	public void setArrayIcon(Icon arrayIcon) {
		this.arrayIcon = arrayIcon;
	}

	public Icon getDefaultIcon() {
		return defaultIcon;
	}

	public void setDefaultIcon(Icon defaultIcon) {
		this.defaultIcon = defaultIcon;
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
			jButtonSave.setToolTipText("Save selected objects (recursive)");
			jButtonSave.setIcon(
				new ImageIcon(
					getClass().getResource("/com/dravivik/util/workbench/icons/outgo_synch.gif")));
			jButtonSave.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionSave();
				}
			});
		}

		return jButtonSave;
	}

	/**
	 * Saves the selected local changes through the SyncManager and then resynchronizes with
	 * autoClose set, so the view can close once nothing is left.
	 */
	protected void actionSave() {
		Object[] objects = getJListOut().getSelectedValues();
		int num = objects.length;
		logger.fine("Number of selected objects: " + num);
		// With no selection nothing is saved and no resync happens.
		if (num < 1) {
			return;
		}

		if (logger.isLoggable(Level.FINER)) {
			for (int i = 0; i < num; i++) {
				logger.finer("Object: " + objects[i]);
			}
		}

		int conflicts = 0;
		try {
			// The whole selection is passed as the range from 0 to num of the array. The returned
			// count and the conflict count are only logged.
			int saved = syncManager.save(objects, 0, num);
			logger.fine("Number of objects saved: " + saved);
			conflicts = sync.getConflictCount();
			if (conflicts > 0) {
				logger.fine("Conflicts: " + conflicts);
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		// The resync runs after both success and failure, so the lists always show the state the
		// ResyncManager reports after the save attempt.
		actionResync(true);
	}

	/**
	 * Applies the selected incoming updates through SyncManager.refresh and then resynchronizes
	 * with autoClose set, in the same way as actionSave.
	 */
	protected void actionUpdate() {
		Object[] objects = getJListUpdate().getSelectedValues();
		int num = objects.length;
		logger.fine("Number of selected objects: " + num);
		if (num < 1) {
			return;
		}

		if (logger.isLoggable(Level.FINER)) {
			for (int i = 0; i < num; i++) {
				logger.finer("Object: " + objects[i]);
			}
		}

		int conflicts = 0;
		try {
			// The selected objects are passed as the range 0 to num; a failure is logged and the
			// resync below still runs.
			int updated = syncManager.refresh(objects, 0, num);
			logger.fine("Number of objects updated: " + updated);
			conflicts = sync.getConflictCount();
			if (conflicts > 0) {
				logger.fine("Conflicts: " + conflicts);
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		actionResync(true);
	}

	/**
	 * Fetches a new Synchronization from the ResyncManager. With autoClose set and a view present,
	 * a result with no changes, updates or conflicts closes the view; any other result is
	 * displayed through setSynchronization.
	 */
	protected void actionResync(boolean autoClose) {
		try {
			Synchronization sync;
			ResyncManager manager = getResyncManager();
			logger.finer("ResyncManager: " + manager);
			// Without a ResyncManager the method returns and the display stays as it is.
			if (manager == null) {
				return;
			}

			// The local variable hides the sync field, so the field only changes when
			// setSynchronization is called below.
			sync = manager.resynchronize();
			// All three counts must be below 1 for the view to close; a single remaining conflict
			// keeps it open and displayed.
			if (autoClose
				&& (syncView != null)
				&& (sync.getChangeCount() < 1)
				&& (sync.getUpdateCount() < 1)
				&& (sync.getConflictCount() < 1)) {
				syncView.close();
				return;
			}

			// setSynchronization may switch the mode, for example to conflicts when the save
			// produced any, and then refreshes.
			setSynchronization(sync);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Save is enabled only while at least one outgoing item is selected; this runs on every
	 * selection change and after each rebuild.
	 */
	protected void handleOutSelected() {
		getJButtonSave().setEnabled(!getJListOut().isSelectionEmpty());
	}

	/**
	 * Update follows the selection of the incoming list in the same way.
	 */
	protected void handleIncomingSelected() {
		getJButtonUpdate().setEnabled(!getJListUpdate().isSelectionEmpty());
	}

	/**
	 * This method initializes jButtonResync
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonResync() {
		// Triggers a resync without autoClose, so the view stays open even when everything is in
		// sync.
		if (jButtonResync == null) {
			jButtonResync = new JButton();
			jButtonResync.setToolTipText("Resynchronize..");
			jButtonResync.setMargin(new Insets(2, 4, 2, 4));
			jButtonResync.setText("Refresh");
			jButtonResync.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jButtonResync.setIcon(
				new ImageIcon(
					getClass().getResource(
						"/com/dravivik/util/workbench/icons/synchronize.gif")));
			jButtonResync.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionResync(false);
				}
			});
		}

		return jButtonResync;
	}

	/**
	 * Selects every row the tree currently shows; getRowCount counts only visible rows, so
	 * children of collapsed nodes are not selected. An empty tree is left untouched.
	 */
	protected void selectAll(JTree tree) {
		int rows = tree.getRowCount();
		if (rows > 0) {
			tree.setSelectionInterval(0, rows - 1);
		}
	}

	/**
	 * This method initializes jPanelUpdate
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelUpdate() {
		// The same layout as the outgoing panel: list in row 0 taking the extra space, button bar
		// in row 1.
		if (jPanelUpdate == null) {
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.gridy = 0;
			gridBagConstraints12.weightx = 1.0D;
			gridBagConstraints12.weighty = 1.0D;
			gridBagConstraints12.gridx = 0;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.weightx = 1.0D;
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.gridy = 1;
			jPanelUpdate = new JPanel();
			jPanelUpdate.setLayout(new GridBagLayout());
			jPanelUpdate.setSize(new Dimension(414, 247));
			jPanelUpdate.add(getJPanelUpdateButtons(), gridBagConstraints11);
			jPanelUpdate.add(getJScrollPaneUpdate(), gridBagConstraints12);
		}

		return jPanelUpdate;
	}

	/**
	 * This method initializes jPanelUpdateButtons
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelUpdateButtons() {
		// Update is pushed to the right in column 1, and Refresh stays at the left in column 0.
		if (jPanelUpdateButtons == null) {
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints14.gridy = 1;
			gridBagConstraints14.gridx = 0;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.anchor = GridBagConstraints.EAST;
			gridBagConstraints13.gridx = 1;
			gridBagConstraints13.gridy = 1;
			gridBagConstraints13.weightx = 1.0;
			gridBagConstraints13.insets = new Insets(2, 2, 2, 2);
			jPanelUpdateButtons = new JPanel();
			jPanelUpdateButtons.setLayout(new GridBagLayout());
			jPanelUpdateButtons.setOpaque(false);
			jPanelUpdateButtons.add(getJButtonUpdate(), gridBagConstraints13);
			jPanelUpdateButtons.add(getJButtonRefresh(), gridBagConstraints14);
		}

		return jPanelUpdateButtons;
	}

	/**
	 * This method initializes jButtonUpdate
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonUpdate() {
		if (jButtonUpdate == null) {
			jButtonUpdate = new JButton();
			jButtonUpdate.setToolTipText("Update selected objects with incoming changes..");
			jButtonUpdate.setMargin(new Insets(2, 4, 2, 4));
			jButtonUpdate.setText("Update");
			jButtonUpdate.setIcon(
				new ImageIcon(
					getClass().getResource("/com/dravivik/util/workbench/icons/incom_synch.gif")));
			jButtonUpdate.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionUpdate();
				}
			});
		}

		return jButtonUpdate;
	}

	/**
	 * This method initializes jButtonRefresh
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonRefresh() {
		// Like the outgoing Refresh button, this resyncs without autoClose.
		if (jButtonRefresh == null) {
			jButtonRefresh = new JButton();
			jButtonRefresh.setIcon(
				new ImageIcon(
					getClass().getResource(
						"/com/dravivik/util/workbench/icons/synchronize.gif")));
			jButtonRefresh.setMargin(new Insets(2, 4, 2, 4));
			jButtonRefresh.setText("Refresh");
			jButtonRefresh.setToolTipText("Resynchronize..");
			jButtonRefresh.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionResync(false);
				}
			});
		}

		return jButtonRefresh;
	}

	/**
	 * This method initializes jScrollPaneUpdate
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneUpdate() {
		if (jScrollPaneUpdate == null) {
			jScrollPaneUpdate = new JScrollPane();
			jScrollPaneUpdate.setOpaque(false);
			jScrollPaneUpdate.setViewportView(getJListUpdate());
		}

		return jScrollPaneUpdate;
	}

	/**
	 * This method initializes jPanelConflicts
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelConflicts() {
		// List in row 0 taking the extra space and the button bar in row 1, as in the other two
		// mode panels.
		if (jPanelConflicts == null) {
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.fill = GridBagConstraints.BOTH;
			gridBagConstraints17.gridy = 0;
			gridBagConstraints17.weightx = 1.0D;
			gridBagConstraints17.weighty = 1.0D;
			gridBagConstraints17.gridx = 0;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.fill = GridBagConstraints.BOTH;
			gridBagConstraints16.gridy = 0;
			gridBagConstraints16.weightx = 1.0D;
			gridBagConstraints16.weighty = 1.0D;
			gridBagConstraints16.gridx = 0;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints15.gridy = 1;
			gridBagConstraints15.weightx = 1.0D;
			gridBagConstraints15.gridx = 0;
			jPanelConflicts = new JPanel();
			jPanelConflicts.setLayout(new GridBagLayout());
			jPanelConflicts.setSize(new Dimension(416, 268));
			jPanelConflicts.add(getJPanelConflictButtons(), gridBagConstraints15);
			jPanelConflicts.add(getJScrollPaneConflict(), gridBagConstraints16);
		}

		return jPanelConflicts;
	}

	/**
	 * This method initializes jPanelConflictButtons
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelConflictButtons() {
		if (jPanelConflictButtons == null) {
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints20.gridy = 1;
			gridBagConstraints20.gridx = 0;
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.anchor = GridBagConstraints.EAST;
			gridBagConstraints19.gridx = 1;
			gridBagConstraints19.gridy = 1;
			gridBagConstraints19.weightx = 1.0D;
			gridBagConstraints19.insets = new Insets(2, 2, 2, 2);
			jPanelConflictButtons = new JPanel();
			jPanelConflictButtons.setLayout(new GridBagLayout());
			jPanelConflictButtons.setOpaque(false);
			jPanelConflictButtons.add(getJButtonConflictAction(), gridBagConstraints19);
			jPanelConflictButtons.add(getJButtonConflictRefresh(), gridBagConstraints20);
		}

		return jPanelConflictButtons;
	}

	/**
	 * This method initializes jButtonConflictAction
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonConflictAction() {
		if (jButtonConflictAction == null) {
			jButtonConflictAction = new JButton();
			jButtonConflictAction.setToolTipText("Update selected objects with incoming changes..");
			jButtonConflictAction.setMargin(new Insets(2, 4, 2, 4));
			jButtonConflictAction.setText("?TODO?");
			jButtonConflictAction.setIcon(
				new ImageIcon(
					getClass().getResource("/com/dravivik/util/workbench/icons/incom_synch.gif")));
		}

		return jButtonConflictAction;
	}

	/**
	 * This method initializes jButtonConflictRefresh
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonConflictRefresh() {
		// Resyncs without autoClose, like the other Refresh buttons.
		if (jButtonConflictRefresh == null) {
			jButtonConflictRefresh = new JButton();
			jButtonConflictRefresh.setIcon(
				new ImageIcon(
					getClass().getResource(
						"/com/dravivik/util/workbench/icons/synchronize.gif")));
			jButtonConflictRefresh.setMargin(new Insets(2, 4, 2, 4));
			jButtonConflictRefresh.setText("Refresh");
			jButtonConflictRefresh.setToolTipText("Resynchronize..");
			jButtonConflictRefresh.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionResync(false);
				}
			});
		}

		return jButtonConflictRefresh;
	}

	/**
	 * Chooses the list icon by the value's class: a null type gives defaultIcon, an array type
	 * gives arrayIcon, any other type asks beansToolkit. For example an Object[] value shows
	 * arrayIcon whatever the toolkit holds.
	 */
	protected Icon getDefaultIcon(Class type) {
		if (type == null) {
			return defaultIcon;
		}

		if (type.isArray()) {
			return arrayIcon;
		}

		if (beansToolkit != null) {
			return beansToolkit.getIcon(type);
		}

		// Without a BeansToolkit, non-array values get no icon at all, not the default one.
		return null;
	}

	/**
	 * This method initializes jScrollPaneOut
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneOut() {
		if (jScrollPaneOut == null) {
			jScrollPaneOut = new JScrollPane();
			jScrollPaneOut.setViewportView(getJListOut());
		}

		return jScrollPaneOut;
	}

	/**
	 * This method initializes jListOut
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJListOut() {
		// Every selection change updates the Save button, so it is disabled whenever the user
		// clears the selection.
		if (jListOut == null) {
			jListOut = new JList();
			jListOut.setOpaque(false);
			jListOut.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					handleOutSelected();
				}
			});
		}

		return jListOut;
	}

	/**
	 * Builds the tooltip text from the class name and the id the SyncManager reports, for example
	 * "Foo#42". When there is no id or the lookup fails, the identity hash in hex is used instead,
	 * for example "Foo@1b6d3586".
	 */
	protected String getOutgoingTooltip(Object obj) {
		if (obj == null) {
			return null;
		}

		String typeName = obj.getClass().getName();
		try {
			Object id = getSyncManager().getObjectId(obj);
			if (id != null) {
				return typeName + "#" + id;
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return typeName + "@" + Integer.toHexString(System.identityHashCode(obj));
	}

	protected SyncManager getSyncManager() {
		return syncManager;
	}

	public void setSyncManager(SyncManager syncManager) {
		this.syncManager = syncManager;
	}

	protected ResyncManager getResyncManager() {
		return resyncManager;
	}

	public void setResyncManager(ResyncManager resyncManager) {
		this.resyncManager = resyncManager;
	}

	/**
	 * This method initializes jListUpdate
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJListUpdate() {
		// Every selection change updates the Update button, so the button matches the selection
		// after each click.
		if (jListUpdate == null) {
			jListUpdate = new JList();
			jListUpdate.setOpaque(false);
			jListUpdate.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					handleIncomingSelected();
				}
			});
		}

		return jListUpdate;
	}

	/**
	 * This method initializes jScrollPaneConflict
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneConflict() {
		if (jScrollPaneConflict == null) {
			jScrollPaneConflict = new JScrollPane();
			jScrollPaneConflict.setViewportView(getJListConflict());
		}

		return jScrollPaneConflict;
	}

	/**
	 * This method initializes jListConflict
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJListConflict() {
		if (jListConflict == null) {
			jListConflict = new JList();
			jListConflict.setOpaque(false);
			jListConflict.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					System.out.println("valueChanged()");
				}
			});
		}

		return jListConflict;
	}

	protected SynchronizationView getSyncView() {
		return syncView;
	}

	/**
	 * The view given here is the one actionResync closes when an automatic resync finds nothing to
	 * show.
	 */
	public void setSyncView(SynchronizationView syncView) {
		this.syncView = syncView;
	}

}
