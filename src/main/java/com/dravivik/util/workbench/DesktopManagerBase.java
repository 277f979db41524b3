package com.dravivik.util.workbench;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/***************************************
 * DesktopManagerBase.
 *
 *
 ***************************************/
public abstract class DesktopManagerBase
extends DefaultDesktopManager
{
/*****************************************************************************
 *                            Constructors
 ****************************************************************************/
	private static final long serialVersionUID = 1272465430892340295L;

	/***************************************
	 * DesktopManagerBase.
	 */
	public
    DesktopManagerBase(JDesktopPane desktopPane)
	{
		super();
		setDesktopPane(desktopPane);
	}


/*****************************************************************************
 *                           Instance Methods
 ****************************************************************************/
	/***************************************
	 * getDesktopPane.
	 *
	 *
	 ***************************************/
	protected JDesktopPane
	getDesktopPane()
	{
		return this.desktopPane;
	}

	/***************************************
	 * setDesktopPane.
	 *
	 *
	 ***************************************/
	protected void
	setDesktopPane(JDesktopPane desktopPane)
	{
		this.desktopPane = desktopPane;
	}

	/***************************************
	 * beginDraggingFrame.
	 *
	 *
	 ***************************************/
	public void
	beginDraggingFrame(JComponent f)
	{
		super.beginDraggingFrame(f);
		// Every frame operation below recomputes the desktop's preferred size, so an enclosing
		// scroll pane follows the frames while they are dragged, resized, opened or closed.
		refreshPreferredSize();
	}
	/***************************************
	 * dragFrame.
	 *
	 *
	 ***************************************/
	public void
	dragFrame(JComponent f, int newX, int newY)
	{
		super.dragFrame(f, newX, newY);
		refreshPreferredSize();
	}
	/***************************************
	 * endDraggingFrame.
	 *
	 *
	 ***************************************/
	public void
	endDraggingFrame(JComponent f)
	{
		super.endDraggingFrame(f);
		refreshPreferredSize();
	}

	/***************************************
	 * Invoked at the start of a resize begin session.  The user
	 * has begun resizing the frame contents via some interface
	 * such as dragging with the mouse.  The <code>DesktopManager
	 * </code> will probably want to do something involving the
	 * <code>repaint()</code> method.
	 *
	 *
	 ***************************************/
	public void
	beginResizingFrame(JComponent f, int direction)
	{
		super.beginResizingFrame(f, direction);
		refreshPreferredSize();
	}

	/***************************************
	 * <code>public void resizeFrame (JComponent f, int newX, int newY<br>
	 *  	        int newWidth,  int newHeight)<br>
	 * <br>
	 * Notifies the desktop manager as the frame is resized.
	 ***************************************/
	public void
	resizeFrame(JComponent f, int newX, int newY,
	                           int newWidth, int newHeight)
	{
		super.resizeFrame(f, newX, newY, newWidth, newHeight);
		refreshPreferredSize();
	}

	/***************************************
	 * Invoked after a resize session end.  The component has
	 * been resized but not moved.  You may wish to adjust
	 * some other components or perhaps the <code>Frame</code>
	 * itself at this point.
	 *
	 *
	 ***************************************/
	public void
	endResizingFrame(JComponent f)
	{
		super.endResizingFrame(f);
		refreshPreferredSize();
	}

	/***************************************
	 * Invoked on a request to open a frame.  This
	 * call generally preceeds an activateFrame call.
	 * You may route the call through a focus manager
	 * or simply produce the effect locally.
	 *
	 *
	 ***************************************/
	public void
	openFrame(JInternalFrame f)
	{
		super.openFrame(f);
		refreshPreferredSize();
	}

	/***************************************
	 * Invoked on a request to close a frame.  This
	 * call generally preceeds an deactivateFrame call.
	 * You may route the call through a focus manager
	 * or simply produce the effect locally.
	 *
	 *
	 ***************************************/
	public void
	closeFrame(JInternalFrame f)
	{
		super.closeFrame(f);
		refreshPreferredSize();
	}

	/***************************************
	 * Invoked on a request to maximize a frame.
	 *
	 *
	 ***************************************/
	public void
	maximizeFrame(JInternalFrame f)
	{
		super.maximizeFrame(f);
		refreshPreferredSize();
	}

	/***************************************
	 * Invoked on a request to minimize a frame.
	 *
	 *
	 ***************************************/
	public void
	minimizeFrame(JInternalFrame f)
	{
		super.minimizeFrame(f);
		refreshPreferredSize();
	}

	/***************************************
	 * Invoked to inform the desktop manager to iconify
	 * the frame.  The <code>setIcon</code> call resides
	 * in the JInternalFrame class because both
	 * frames and views have iconify methods.  <i>Swing</i>
	 * frames cannot inherit from views since the
	 * dependencies go against the MVC paradigm.
	 *
	 *
	 ***************************************/
	public void iconifyFrame(JInternalFrame f)
	{
		super.iconifyFrame(f);
		refreshPreferredSize();
	}

	/***************************************
	 * Invoked to inform the desktop mananger to
	 * de-iconify a frame.
	 *
	 *
	 ***************************************/
	public void
	deiconifyFrame(JInternalFrame f)
	{
		super.deiconifyFrame(f);
		refreshPreferredSize();
	}

	/***************************************
	 * Invoked when the frame should be placed in a
	 * position for user interaction.
	 *
	 *
	 ***************************************/
	public void
	activateFrame(JInternalFrame f)
	{
		super.activateFrame(f);
		// The size is refreshed before scrolling, so the activated frame's bounds already lie
		// inside the pane's extent when scrollRectToVisible runs.
		refreshPreferredSize();
		if (f != null)
		{
			Rectangle r = f.getBounds();

			if (r != null)
			{
				this.desktopPane.scrollRectToVisible(r);
			}
		}
	}

	/***************************************
	 * Invoked when the frame is to be de-activated
	 * in the UI.
	 *
	 *
	 ***************************************/
	public void
	deactivateFrame(JInternalFrame f)
	{
		super.deactivateFrame(f);
		refreshPreferredSize();
	}

	/***************************************
	 * This method generally requires no user interface
	 * interaction.  It can be used to adjust the bounds
	 * of subcomponents without seeing visible flicker.
	 * <br>
	 * <br>Note: Assume the <code>JViewport</code> will handle
	 *       <code>scrollpane</code> changes.
	 *
	 *
	 ***************************************/
	public void
	setBoundsForFrame(JComponent f, int newX, int newY,
	                                 int newWidth, int newHeight)
	{
		super.setBoundsForFrame(f, newX, newY, newWidth, newHeight);
		refreshPreferredSize();
	}

	/***************************************
	 * Informs the parent <code>JDesktopPane</code> that the
	 * preferred size needs adjusting to reflect the
	 * <code>JInternalFrame</code> manipulation.  In order to
	 * scroll properly the desktops preferred size needs to
	 * be based on the children frames bounds unless they
	 * are greater.
	 *
	 *
	 ***************************************/
	protected void
	refreshPreferredSize()
	{
		// The preferred size becomes the largest right and bottom edge among the frames, an
		// iconified frame counting with its icon. With no frames it becomes 0x0.
		JDesktopPane pane = this.desktopPane;

		if (pane == null)
		{
			return;
		}

		int width  = 0;
		int height = 0;

		JInternalFrame[] frames = pane.getAllFrames();
		int            num    = frames == null ? 0 : frames.length;

		if (num > 0)
		{
			for (int i = 0; i < num; i++)
			{
				JInternalFrame frame = frames[i];

				if (frame != null)
				{
					// An iconified frame counts with its desktop icon.
					JComponent shown = frame.isIcon() ? frame.getDesktopIcon() : frame;
					if (shown != null)
					{
						// One Rectangle is reused to avoid allocating on every drag event, so
						// calls must not overlap.
						this.rv = shown.getBounds(this.rv);

						if (this.rv != null)
						{
							// The extent is measured from the pane's origin. A frame at x=100 with
							// width 300 gives w=400; one at x=-50 with width 200 gives 150.
							int w = this.rv.x + this.rv.width;
							int h = this.rv.y + this.rv.height;

							if (w > width)
							{
								width  = w;
							}

							if (h > height)
							{
								height = h;
							}
						}
					}
				}
			}
		}

		Dimension pref = pane.getPreferredSize();

		if (pref != null)
		{
			// Returning early here skips setPreferredSize and relayout on drag events that do not
			// change the extent.
			if ((pref.width == width) && (pref.height == height))
			{
				// Preferred size already matches
				return;
			}
		}

		if (pref == null)
		{
			pref = new Dimension();
		}

		pref.width  = width;
		pref.height = height;
		pane.setPreferredSize(pref);

		// Relayout the scrollpane if resized
		Container parent = pane.getParent();

		if (parent != null)
		{
			// Laid out at once so the new size takes effect during the drag, not on a later layout
			// pass.
			parent.doLayout();
		}
	}

/*****************************************************************************
 *                           Instance Variables
 ****************************************************************************/
	/** Local temporary rectangle. */
	private Rectangle rv = new Rectangle();

	/** Parent pane */
	protected JDesktopPane desktopPane;
} // End of class DesktopManagerBase
