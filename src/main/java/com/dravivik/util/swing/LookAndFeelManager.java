package com.dravivik.util.swing;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Holds the look-and-feel types available to the program and installs one of them.
 */
public class LookAndFeelManager {

	private static final Logger logger = Logger.getLogger(LookAndFeelManager.class.getName());

	private static LookAndFeelManager instance;

	private List types = new ArrayList();

	/** The shared manager. */
	public static synchronized LookAndFeelManager getInstance() {
		if ( instance == null ) {
			instance = new LookAndFeelManager();
		}
		return instance;
	}

	/** Registers a look-and-feel type (once). */
	public synchronized void addLookAndFeelType(LookAndFeelType t) {
		if ( t != null && ! types.contains(t) ) {
			types.add(t);
		}
	}

	/** Unregisters a look-and-feel type. */
	public synchronized void removeLookAndFeelType(LookAndFeelType t) {
		types.remove(t);
	}

	/**
	 * Installs the look-and-feel of the registered type with the given name, in the style of the
	 * given name (null: the type's first style), and updates every open window.
	 * @return false if no such type is registered or it gives no look-and-feel
	 */
	public boolean installLookAndFeel(String typeName, String styleName)
		throws UnsupportedLookAndFeelException {
		LookAndFeelType type = null;
		synchronized (this) {
			for ( int c=0; c < types.size() && type == null; c++ ) {
				LookAndFeelType t = (LookAndFeelType)types.get(c);
				if ( typeName != null && typeName.equals(t.getName()) ) type = t;
			}
		}
		if ( type == null ) return false;
		LookAndFeelStyle style = null;
		if ( type instanceof AbstractLookAndFeelType ) {
			style = ((AbstractLookAndFeelType)type).getStyle(styleName);
		}
		LookAndFeel laf = type.getLookAndFeel(style);
		if ( laf == null ) return false;
		UIManager.setLookAndFeel(laf);
		Window[] windows = Window.getWindows();
		for ( int c=0; c < windows.length; c++ ) {
			SwingUtilities.updateComponentTreeUI(windows[c]);
		}
		logger.fine("LookAndFeel installed: "+laf.getName());
		return true;
	}

}
