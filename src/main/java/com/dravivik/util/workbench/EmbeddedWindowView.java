package com.dravivik.util.workbench;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuBar;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * View that shows the content, title, icon and Swing menu bar of another Window inside its own
 * panel, and hides that Window.
 */
public class EmbeddedWindowView
		extends View {
	
	
	/**
	 * The Window we are embedding.
	 */
	private Window window;
	
	
	/**
	 * The Panel we use to embed the window content.
	 */
	private JPanel panel;
	
	
	/**
	 * The ContainerHandler we use to monitor our Window.
	 */
	private ContainerHandler containerHandler = new ContainerHandler();

	
	/**
	 * The Logger we use to report things.
	 */
	private static final Logger logger =
			Logger.getLogger(EmbeddedWindowView.class.getName());
	
	
	/**
	 * Creates a new EmbeddedWindowView.
	 */
	public EmbeddedWindowView(Window win) {
		setWindow(win);
	}


	/** 
	 * Creates the visual component for this View.
	 */
	protected Component createComponent() {
		return getPanel();
	}
	
	
	/** 
	 * Child components are not installed; the panel shows the embedded window content only.
	 */
	protected void installChildComponent(View child, Component childComponent) {
	}
	
	
	/** 
	 * Child components are not installed, so there is nothing to uninstall.
	 */
	protected void uninstallChildComponent(View child, Component childComponent) {
	}
	
	/**
	 * Return JPanel of the EmbeddedWindowView
	 */
	public JPanel getPanel() {
		if(panel == null) {
			setPanel(createPanel());
		}
		return panel;
	}
	
	
	/**
	 * Set JPanel of the EmbeddedWindowView.
	 */
	private void setPanel(JPanel panel) {
		this.panel = panel;
	}
	
	
	protected JPanel createPanel() {
		JPanel panel = new JPanel();
		// Placeholder layout only; embed() replaces it with a BorderLayout.
		panel.setLayout(new GridLayout(1,1));
		return panel;
	}


	/**
	 * Return the current Window we are embedding.
	 * @return
	 */
	protected Window getWindow() {
		return window;
	}

	
	/**
	 * Set the Window we are embedding.
	 * Causes the Window  to be embedded in the View.
	 * 
	 * @param newwindow
	 */
	protected synchronized void setWindow(Window newwindow) {
		// Sanity...
		if (window == newwindow) return;

		// Remove existing ContainerListener.
		if (window != null) window.removeContainerListener(containerHandler);
		
		// Embed Window content.
		window = newwindow;
		// The listener is removed from the old window before the switch and added to the new one
		// only after embed() returns. If embed() throws, no listener is left installed. A null
		// window makes embed() throw, because there is no content component.
		embed();
		
		// Install ContainerListener.
		if (window != null) window.addContainerListener(containerHandler);
		
	}

	
	/**
	 * Embed the Window Title, Icon and Content in this View.
	 */
	protected void embed() {
		String title = null;
		Image iconImage = null;
		
		Component component = null;
		MenuBar menuBar = null;
		JMenuBar jmenuBar = null;
		
		// Get content and/or its component(s).
		Window win = window;
		// A JFrame is also a Frame, so for a JFrame both branches run and the second one replaces
		// the component with the content pane.
		if (win instanceof Frame) {
			Frame frame = (Frame) win;
			
			title = frame.getTitle();
			iconImage = frame.getIconImage();
			
			// The tree lock keeps the child count and indices consistent while they are read.
			synchronized(frame.getTreeLock()) {
				int comps = frame.getComponentCount();
				// A single child is used directly, several are gathered into a panel using the
				// frame's layout, and none leaves component null for the check below.
				if (comps == 1) {
					component = frame.getComponent(0);
					
				} else if (comps > 1) {
					JPanel panel = new JPanel();
					component = panel;
					panel.setLayout(frame.getLayout());
					// Each add moves the child out of the frame, so the next one is always at 0.
					for(int j=0; j<comps; j++) {
						Component comp = frame.getComponent(0);
						panel.add(comp,j);
					}
				}
			}
			
			menuBar = frame.getMenuBar();
		}

		if (win instanceof JFrame) {
			JFrame frame = (JFrame) win;
			
			title = frame.getTitle();
			iconImage = frame.getIconImage();

			component = frame.getContentPane();

			jmenuBar = frame.getJMenuBar();
		}

		
		// Sanity...
		if (component == null) {
			throw new RuntimeException("No window content component found: " + win);
		}

		// Sanity...
		if (win.isVisible()) {
			// The content is shown in this View's panel, so the source window is hidden.
			win.setVisible(false);
		}

		// Set/update Title.
		setTitle(title);
		
		// Set/update Icon.
		if (iconImage != null) {
			setIcon(new ImageIcon(iconImage));
		}
		
		// Set/update Panel.
		JPanel panel = getPanel();
		// Clears the previous embedding so that repeated calls do not stack content.
		panel.removeAll();
		panel.setLayout(new BorderLayout());
		
		// Set/update MenuBar
		if ((menuBar == null) && (jmenuBar != null)) {
			panel.add(jmenuBar, BorderLayout.NORTH);
		}
		
		panel.add(component, BorderLayout.CENTER);
	}

	

	/**
	 * Only logs container changes; the embedded content is not refreshed.
	 */
	protected class ContainerHandler
			implements ContainerListener {
		
		/* (non-Javadoc)
		 * @see java.awt.event.ContainerListener#componentAdded(java.awt.event.ContainerEvent)
		 */
		public void componentAdded(ContainerEvent e) {
			logger.fine("TODO componentAdded: " + e);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ContainerListener#componentRemoved(java.awt.event.ContainerEvent)
		 */
		public void componentRemoved(ContainerEvent e) {
			logger.fine("TODO componentRemoved: " + e);
		}
	}
}
