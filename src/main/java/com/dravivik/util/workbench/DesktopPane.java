package com.dravivik.util.workbench;

import javax.swing.JDesktopPane;
import javax.swing.plaf.DesktopPaneUI;

/***************************************
 * DesktopPane.
 *
 *
 ***************************************/
public class DesktopPane
extends JDesktopPane
{
/*****************************************************************************
 *                            Class constants
 ****************************************************************************/
	private static final long serialVersionUID = -4544841078589623360L;

/*****************************************************************************
 *                           Instance Methods
 ****************************************************************************/
	/***************************************
	 * Returns true if this component is completely opaque.
	 *
	 * An opaque component paints every pixel within its
	 * rectangular region.
	 *
	 * A non-opaque component paints only some of its pixels,
	 * allowing the pixels underneath it to "show through."
	 * A component that does not fully paint its pixels
	 * therefore provides a degree of transparency.
	 *
	 * Subclasses that guarantee to always completely paint
	 * their contents should override this method and return
	 * true.
	 */
	public boolean
	isOpaque()
	{
		// Returns the stored flag, not JComponent's, so a UI or look-and-feel calling setOpaque
		// cannot change what this reports. Only setRealOpaque does; the default is false.
		return this.realOpaque;
	}

	/***************************************
	 * isRealOpaque.
	 *
	 *
	 ***************************************/
	public boolean
	isRealOpaque()
	{
		return this.realOpaque;
	}

	/***************************************
	 * setRealOpaque.
	 *
	 *
	 ***************************************/
	public void
	setRealOpaque(boolean realOpaque)
	{
		this.realOpaque = realOpaque;
		// Keeps JComponent's own flag in step with realOpaque.
		setOpaque(realOpaque);
	}

	/***************************************
	 * Uses the substituted DesktopPaneUI if one
	 * has been set, otherwise the default UI.
	 *
	 *
	 ***************************************/
	public void
	updateUI()
	{
		if (this.desktopPaneUI == null)
		{
			super.updateUI();
		}
		else
		{
			// The same substituted instance is reinstalled on each look-and-feel change, so
			// switching look-and-feel does not replace it.
			setUI(this.desktopPaneUI);
		}
	}

	/***************************************
	 * getDesktopPaneUI.
	 *
	 *
	 ***************************************/
	public DesktopPaneUI
	getDesktopPaneUI()
	{
		return this.desktopPaneUI;
	}

	/***************************************
	 * setDesktopPaneUI.
	 *
	 *
	 ***************************************/
	public void
	setDesktopPaneUI(DesktopPaneUI desktopPaneUI)
	{
		this.desktopPaneUI = desktopPaneUI;
		// Takes effect immediately; passing null restores the look-and-feel's default UI.
		updateUI();
	}

/*****************************************************************************
 *                           Instance Variables
 ****************************************************************************/
	private boolean realOpaque = false;

	private DesktopPaneUI desktopPaneUI;
} // End of class DesktopPane
