package com.dravivik.util.swing;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane whose tabs have a close button. A click on a close button fires an ActionEvent
 * to the close button listeners; during that event {@link #getCloseButtonTabIndex()} gives the
 * tab. The pane does not remove the tab itself.
 */
public class ManagedTabbedPane
	extends JTabbedPane {

	private static final long serialVersionUID = 5379447935106394811L;

	/**
	 * The header of a tab: the tab's title and icon, and the close button.
	 */
	private class TabHeader
		extends JPanel
		implements ActionListener {
		private static final long serialVersionUID = 1L;

		TabHeader() {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setOpaque(false);
			JLabel label = new JLabel() {
				private static final long serialVersionUID = 1L;
				public String getText() {
					int i = indexOfTabComponent(TabHeader.this);
					return i >= 0 ? getTitleAt(i) : null;
				}
				public Icon getIcon() {
					int i = indexOfTabComponent(TabHeader.this);
					return i >= 0 ? getIconAt(i) : null;
				}
			};
			label.setFont(ManagedTabbedPane.this.getFont());
			add(label);
			JButton close = new CloseButton();
			close.addActionListener(this);
			add(close);
		}

		public void actionPerformed(ActionEvent e) {
			fireCloseButton(indexOfTabComponent(this));
		}
	}

	/**
	 * A small flat button showing a cross.
	 */
	private static class CloseButton
		extends JButton {
		private static final long serialVersionUID = 1L;

		CloseButton() {
			setPreferredSize(new Dimension(14, 14));
			setToolTipText("Close");
			setFocusable(false);
			setContentAreaFilled(false);
			setBorderPainted(false);
			setRolloverEnabled(true);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D)g.create();
			g2.setStroke(new BasicStroke(getModel().isRollover() ? 2 : 1));
			g2.setColor(getForeground());
			int d = 4;
			g2.drawLine(d, d, getWidth()-d-1, getHeight()-d-1);
			g2.drawLine(getWidth()-d-1, d, d, getHeight()-d-1);
			g2.dispose();
		}
	}

	private List closeListeners = new ArrayList();
	private int closeButtonTabIndex = -1;

	/** Constructor */
	public ManagedTabbedPane() {
	}

	/** Adds a listener notified when a tab's close button is clicked. */
	public void addCloseButtonActionListener(ActionListener l) {
		if ( l != null ) {
			closeListeners.add(l);
		}
	}

	/**
	 * Returns the index of the tab whose close button fired the current event, or -1.
	 */
	public int getCloseButtonTabIndex() {
		return closeButtonTabIndex;
	}

	/** Inserts the tab and gives it a header with a close button. */
	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		int i = indexOfComponent(component);
		if ( i >= 0 ) {
			setTabComponentAt(i, new TabHeader());
		}
	}

	private void fireCloseButton(int tabIndex) {
		closeButtonTabIndex = tabIndex;
		try {
			ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "close");
			Object[] ls = closeListeners.toArray();
			for ( int c=0; c < ls.length; c++ ) {
				((ActionListener)ls[c]).actionPerformed(ev);
			}
		}
		finally {
			closeButtonTabIndex = -1;
		}
	}

}
