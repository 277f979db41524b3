/*
 * Hosts each child view in an internal frame on a scrollable desktop pane, and can move a frame's
 * content into its own top-level window and back. The frameByChildView map links every installed
 * child to its ViewFrame, which records whether it is detached, the bounds to use for the first
 * detach, and the DetachedWindow kept for reuse. Events from attached frames go through
 * InternalFrameHandler, and events from detached windows go through DetachedWindowHandler. Both
 * land in overridable handle methods that update the perspective's selected view, a shared z-order
 * counter and the auto-hide state. When the workbench or a detached window loses focus, auto-hide
 * posts a deferred check. If the check passes, every detached window is hidden into a set sorted
 * by z-order. On the next workbench activation they are shown again bottom first, with the
 * workbench raised at its remembered level.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.EditorContext;
import com.dravivik.util.Tools;
import com.dravivik.util.swing.FullscreenSupport;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.tooling.ToolGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DesktopManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Only direct children of this view have frames, so most public view operations first walk up from
 * the given view to the ancestor whose parent is this view.
 */
public class DesktopView extends View {

    private Perspective perspective;
    private JScrollPane scrollPane;
    private JDesktopPane desktop;
    private DesktopManager desktopManager;
    private InternalFrameHandler internalFrameHandler;
    /**
     * Raw map from each installed child View to its ViewFrame. installChildComponent adds entries,
     * uninstallChildComponent removes them, and hideDetachedViews walks its values.
     */
    private Map frameByChildView;

    private static final Logger logger;
    private MouseHandler mouseHandler;
    /**
     * Read once when the desktop manager is created and pushed to it by the setter afterwards. It
     * defaults to false, so animation stays off unless enabled.
     */
    private boolean windowAnimationEnabled;
    private DetachedWindowHandler detachedWindowHandler;
    private boolean autoHideDetachedViews;
    /**
     * Set to true by any activation of the workbench or of a detached window. The deferred
     * AutoHideChecker reads it, so a deactivation that is quickly followed by an activation hides
     * nothing.
     */
    private AutoHideChecker autoHideChecker;
    private boolean autoHideCancelled;
    /**
     * Windows hidden by hideDetachedViews, ordered by their z-order stamp so they can be shown
     * back lowest stamp first.
     */
    private Collection hiddenDetachedWindows;
    /**
     * Counter starting at 1 that only grows. Each detached window activation, and each workbench
     * activation with nothing hidden, takes the next value, so a larger stamp means more recently
     * activated.
     */
    private long nextZOrder;
    /**
     * Stamp of the workbench's last activation with nothing hidden. showDetachedViews compares
     * window stamps with it to decide where the workbench goes in the stacking.
     */
    private long workbenchZOrder;
    /**
     * Guards re-entry: showing the workbench inside showDetachedViews can fire workbenchActivated,
     * which must then neither start another show pass nor take a new stamp.
     */
    private boolean showDetachedInProgress;

    /**
     * Internal frame wrapping one child view. While detached it stays in the desktop but hidden,
     * and its content lives in detachedWindow. The window is kept after reattach and reused on the
     * next detach.
     */
    protected static class ViewFrame extends JInternalFrame implements
            WorkbenchContainer {

        private static final long serialVersionUID = 5304289967965870724L;

        private View view;
        /**
         * border holds the last border set from outside. noBorder is an empty compound border
         * swapped in while maximized, so a maximized frame shows no edge.
         */
        private Border border;
        private Border noBorder;
        private boolean detached;
        private Rectangle detachedBounds;
        private DetachedWindow detachedWindow;

        public ViewFrame(View view) {
            this.view = view;
            initViewFrame();
        }

        @Override
        public Workbench getWorkbench() {
            // Copied to a local because dispose clears view, which makes getWorkbench return null
            // for a disposed frame.
            View v = view;
            if (v != null) {
                Perspective pers = v.getPerspective();
                if (pers != null) {
                    return pers.getWorkbench();
                }
            }
            return null;
        }

        protected View getView() {
            return view;
        }

        /**
         * Installs a drop target whose only listener rejects every drag and drop over the frame.
         * The TooManyListenersException branch cannot fire on a fresh DropTarget, which has no
         * listener yet.
         */
        protected void initViewFrame() {
            // Captured at construction, before any maximize, so the first setMaximum(false) has a
            // border to restore.
            border = getBorder();
            noBorder = new CompoundBorder();
            try {
                DropTarget target = new DropTarget();
                target.addDropTargetListener(new NullDropTargetHandler());
                setDropTarget(target);
            } catch (TooManyListenersException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return getClass().getName() + "@"
                    + Integer.toHexString(System.identityHashCode(this))
                    + "[view=" + view + "]";
        }

        @Override
        public void dispose() {
            super.dispose();
            // Clearing the view lets getView, getWorkbench and the window handlers see null for a
            // disposed frame and stop early.
            view = null;
        }

        @Override
        public void setMaximum(boolean b) throws PropertyVetoException {
            // The border changes only when the maximized state actually changes. A veto from
            // super.setMaximum throws before the swap, so the border stays consistent with the
            // state. Example: maximizing a normal frame installs noBorder, and unmaximizing it
            // puts the saved border back.
            boolean wasMaximum = isMaximum();
            super.setMaximum(b);
            if (wasMaximum == b) {
                return;
            }
            if (b) {
                // Calls super.setBorder to bypass the override below, which would otherwise record
                // noBorder as the border to restore later.
                super.setBorder(noBorder);
            } else {
                super.setBorder(border);
            }
        }

        @Override
        public void setBorder(Border border) {
            super.setBorder(border);
            // Reads the border back through getBorder, so the stored value is exactly what the
            // superclass kept.
            this.border = super.getBorder();
        }

        protected DetachedWindow getDetachedWindow() {
            return detachedWindow;
        }

        protected void setDetachedWindow(DetachedWindow detachedWindow) {
            this.detachedWindow = detachedWindow;
        }

        protected boolean isDetached() {
            return detached;
        }

        protected void setDetached(boolean detached) {
            this.detached = detached;
        }

        protected Rectangle getDetachedBounds() {
            return detachedBounds;
        }

        protected void setDetachedBounds(Rectangle detachedBounds) {
            this.detachedBounds = detachedBounds;
        }

    }

    /**
     * Refuses every drag gesture on enter, over and action change, and refuses any drop. dragExit
     * needs no answer.
     */
    protected static class NullDropTargetHandler extends DropTargetAdapter {

        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
            dtde.rejectDrag();
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
            //do nothing
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            dtde.rejectDrag();
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
            dtde.rejectDrag();
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            dtde.rejectDrop();
        }
    }

    /**
     * Forwards closing, closed and activated events of attached frames to the overridable handle
     * methods. detachViewInternal removes it from a frame and reattachViewInternal adds it back.
     */
    protected class InternalFrameHandler extends InternalFrameAdapter {

        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
            JInternalFrame frame = e.getInternalFrame();
            if (frame == null) {
                return;
            }
            handleInternalFrameClosing(frame);
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            JInternalFrame frame = e.getInternalFrame();
            if (frame == null) {
                return;
            }
            handleInternalFrameClosed(frame);
        }

        @Override
        public void internalFrameActivated(InternalFrameEvent e) {
            JInternalFrame frame = e.getInternalFrame();
            if (frame == null) {
                return;
            }
            handleInternalFrameActivated(frame);
        }
    }

    /**
     * Given to a child view as its editor context. Each change goes to the view first and is then
     * mirrored onto the frame and, for title and icon, onto the detached window if one exists.
     * Nothing reaches the frame when view is null.
     */
    protected static class EditorContextImpl implements EditorContext {

        private View view;
        private ViewFrame frame;

        public EditorContextImpl(View view, ViewFrame frame) {
            this.view = view;
            this.frame = frame;
        }

        public void setTitle(String title) {
            // A null title is ignored entirely, so view, frame and window keep their previous
            // text.
            if (title == null) {
                return;
            }
            if (view != null) {
                view.setTitle(title);
                if (frame != null) {
                    frame.setTitle(title);
                    DetachedWindow dw = frame.getDetachedWindow();
                    if (dw != null) {
                        dw.setTitle(title);
                    }
                }
            }
        }

        public void setIcon(Icon icon) {
            if (view != null) {
                view.setIcon(icon);
                if (frame != null) {
                    frame.setFrameIcon(icon);
                    DetachedWindow dw = frame.getDetachedWindow();
                    if (dw != null) {
                        // Only an ImageIcon yields an image through getIconImage; any other icon
                        // type sets a null image on the window.
                        dw.setIconImage(getIconImage(icon));
                    }
                }
            }
        }

        public void setTooltip(String tip) {
            if (view != null) {
                view.setTooltip(tip);
                if (frame != null) {
                    frame.setToolTipText(tip);
                }
            }
        }

        /**
         * Dirty state is passed to the view only; no frame or window decoration is changed here.
         */
        public void setDirty(boolean dirty) {
            if (view != null) {
                view.setDirty(dirty);
            }
        }

        @Override
        public String toString() {
            return super.toString() + "[" + view + "]";
        }
    }

    /**
     * Checks the popup trigger on both press and release because platforms differ on which event
     * carries it. The coordinates are relative to the desktop pane the handler is attached to.
     */
    protected class MouseHandler extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);
            if (e.isPopupTrigger()) {
                showDesktopContextMenu(e.getX(), e.getY());
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            if (e.isPopupTrigger()) {
                showDesktopContextMenu(e.getX(), e.getY());
            }
        }
    }

    /**
     * Top-level frame holding a ViewFrame's content pane while detached. DO_NOTHING_ON_CLOSE
     * leaves closing to handleDetachedWindowClosing, so the view can veto it. zOrder is the
     * activation stamp used for sorting hidden windows.
     */
    protected class DetachedWindow extends JFrame implements WorkbenchContainer {

		private static final long serialVersionUID = 4017564375702246306L;
		private ViewFrame viewFrame;
        private long zOrder;

        public DetachedWindow(ViewFrame viewFrame) {
            this.viewFrame = viewFrame;
            setResizable(true);
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }

        @Override
        public Workbench getWorkbench() {
            ViewFrame vf = viewFrame;
            if (vf != null) {
                return vf.getWorkbench();
            }
            return null;
        }

        protected ViewFrame getViewFrame() {
            return viewFrame;
        }

        public long getZOrder() {
            return zOrder;
        }

        public void setZOrder(long zOrder) {
            this.zOrder = zOrder;
        }

    }

    /**
     * One shared instance is registered on every detached window as window, focus and state
     * listener. Only events whose source is a DetachedWindow reach the handle methods.
     */
    protected class DetachedWindowHandler extends WindowAdapter {

        public DetachedWindowHandler() {
            //do nothing
        }

        @Override
        public void windowClosing(WindowEvent e) {
            Window window = e.getWindow();
            if (window != null && window instanceof DetachedWindow) {
                DetachedWindow dw = (DetachedWindow) window;
                handleDetachedWindowClosing(dw);
            }
        }

        @Override
        public void windowActivated(WindowEvent e) {
            Window window = e.getWindow();
            if (window != null && window instanceof DetachedWindow) {
                DetachedWindow dw = (DetachedWindow) window;
                handleDetachedWindowActivated(dw);
            }
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
            Window window = e.getWindow();
            if (window != null && window instanceof DetachedWindow) {
                DetachedWindow dw = (DetachedWindow) window;
                handleDetachedWindowDeactivated(dw);
            }
        }

        @Override
        public void windowIconified(WindowEvent e) {
            Window window = e.getWindow();
            if (window != null && window instanceof DetachedWindow) {
                DetachedWindow dw = (DetachedWindow) window;
                handleDetachedWindowIconified(dw);
            }
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
            Window window = e.getWindow();
            if (window != null && window instanceof DetachedWindow) {
                DetachedWindow dw = (DetachedWindow) window;
                handleDetachedWindowDeiconified(dw);
            }
        }

    }

    /**
     * Orders windows by stamp, lower first, which is bottom of the stacking. It returns 0 only for
     * the same object. Windows with equal stamps (for example 0 for one never activated) therefore
     * all stay in the TreeSet, with a later-added one placed after an earlier one.
     */
    protected class DetachedWindowOrderComparator implements Comparator {

        public DetachedWindowOrderComparator() {
            //do nothing
        }

        public int compare(Object o1, Object o2) {
            if (o1 == o2) {
                return 0;
            }
            DetachedWindow w1 = (DetachedWindow) o1;
            DetachedWindow w2 = (DetachedWindow) o2;
            return (w1.getZOrder() < w2.getZOrder() ? -1 : 1);
        }

    }

    /**
     * Posted with invokeLater, so the check runs after the focus events already queued. By then an
     * activation elsewhere in the application may have set autoHideCancelled.
     */
    protected class AutoHideChecker implements Runnable {

        public AutoHideChecker() {
            //do nothing
        }

        public void run() {
            checkAutoHideDetachedViews();
        }
    }

    static {
        logger = Logger.getLogger(DesktopView.class.getName());
    }

    /**
     * nextZOrder starts at 1, so any stamped window or workbench ranks above a window never
     * activated, whose stamp stays 0.
     */
    protected DesktopView() {
        frameByChildView = new HashMap();
        mouseHandler = new MouseHandler();
        internalFrameHandler = new InternalFrameHandler();
        autoHideChecker = new AutoHideChecker();
        hiddenDetachedWindows = new TreeSet(
                new DetachedWindowOrderComparator());
        nextZOrder = 1;
    }

    public DesktopView(Perspective pers) {
        this();
        setPerspective(pers);
    }

    /**
     * The manager is kept in desktopManager so setWindowAnimationEnabled can reach it after the
     * desktop exists. The mouse listener gives the empty desktop area its context menu.
     */
    protected JDesktopPane createDesktop() {
        DesktopPane desktopPane = new DesktopPane();
        desktopPane.setRealOpaque(false);
        desktopPane.addMouseListener(mouseHandler);
        desktopManager = createDesktopManager(desktopPane);
        desktopPane.setDesktopManager(desktopManager);
        return desktopPane;
    }

    /**
     * Built lazily on first access; createScrollPane is one such access.
     */
    protected JDesktopPane getDesktop() {
        if (desktop == null) {
            setDesktop(createDesktop());
        }
        return desktop;
    }

    private void setDesktop(JDesktopPane desktop) {
        this.desktop = desktop;
    }

    /**
     * The empty compound border removes the scroll pane's own border, and the non-opaque viewport
     * lets what is behind it show through. Scroll bars appear only when the desktop grows past the
     * viewport.
     */
    protected JScrollPane createScrollPane() {
        JScrollPane pane = new JScrollPane();
        pane.setBorder(new CompoundBorder());
        pane.setViewportView(getDesktop());
        pane.getViewport().setOpaque(false);
        pane
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        return pane;
    }

    protected JScrollPane getScrollPane() {
        if (scrollPane == null) {
            setScrollPane(createScrollPane());
        }
        return scrollPane;
    }

    private void setScrollPane(JScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    /**
     * The view's component is the scroll pane, and building it also builds the desktop and its
     * manager.
     */
    protected Component createComponent() {
        return getScrollPane();
    }

    /**
     * Installs one child. It wraps the child in a new ViewFrame, registers it, gives the child an
     * editor context, sizes and places the frame from the child's constraints, and adds it to the
     * desktop. A child constrained as detached is then moved into its own window instead of being
     * shown in the desktop.
     */
    protected void installChildComponent(View child, Component childComponent) {
        if (child == null) {
            return;
        }
        ViewFrame viewFrame = new ViewFrame(child);
        viewFrame.setMaximizable(true);
        viewFrame.setIconifiable(true);
        viewFrame.setResizable(true);
        viewFrame.setClosable(true);
        // String.valueOf turns a null title into the text "null" rather than failing.
        viewFrame.setTitle(String.valueOf(child.getTitle()));
        Icon icon = child.getIcon();
        if (icon != null) {
            viewFrame.setFrameIcon(icon);
        }
        // Registered before content and layout, so lookups by view find this frame from here on.
        frameByChildView.put(child, viewFrame);
        viewFrame.addInternalFrameListener(internalFrameHandler);
        // Closing is left to internalFrameClosing, which asks the view through promptViewClosing
        // before disposing.
        viewFrame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        child.setEditorContext(new EditorContextImpl(child, viewFrame));
        // A null component falls back to the child's own component.
        if (childComponent == null) {
            childComponent = child.getComponent();
        }
        // A Container, which includes every JComponent, becomes the content pane directly. Any
        // other Component is wrapped in a one-cell GridLayout panel so it fills the frame.
        if (childComponent instanceof Container) {
            viewFrame.setContentPane((Container) childComponent);
        } else {
            JPanel panel = new JPanel();
            panel.setLayout(new GridLayout(1, 1));
            panel.add(childComponent);
            viewFrame.setContentPane(panel);
        }
        // pack gives the frame its preferred size, which layoutFrame keeps when the constraints
        // carry no bounds.
        viewFrame.pack();
        layoutFrame(viewFrame, child);
        getDesktop().add(viewFrame);
        //viewFrame is not selected yet !
        boolean detached = false;
        Rectangle detachedBounds = null;
        ViewConstraints constr = child.getViewConstraints();
        if (constr != null) {
            detached = constr.isDetached();
            detachedBounds = constr.getDetachedBounds();
            if (detachedBounds != null) {
                viewFrame.setDetachedBounds(detachedBounds);
            }
        }
        // detachViewInternal returns false only when the frame has no content pane. In that case
        // the frame falls through and is shown in the desktop.
        if (detached && detachViewInternal(viewFrame)) {
            return;
        }
        // The frame is made visible before selecting it.
        viewFrame.setVisible(true);
        try {
            viewFrame.setSelected(true);
        } catch (PropertyVetoException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Reattaches without showing, so the content is back in the frame before disposal. Then it
     * disposes the window kept for the next detach, drops the map entry and disposes the frame.
     */
    protected void uninstallChildComponent(View child, Component childComponent) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("remove Desktop-View: " + child + " => "
                    + childComponent);
        }
        JInternalFrame frame = getInternalFrame(child);
        if (frame != null) {
            if (frame instanceof ViewFrame) {
                ViewFrame viewFrame = (ViewFrame) frame;
                if (viewFrame.isDetached()) {
                    reattachViewInternal(viewFrame, false);
                }
                // The window kept for the next detach is released with the frame.
                DetachedWindow dw = viewFrame.getDetachedWindow();
                if (dw != null) {
                    dw.dispose();
                }
            }
            frameByChildView.remove(child);
            frame.dispose();
            // Replacing the content pane after dispose drops the disposed frame's reference to the
            // child's component.
            frame.setContentPane(new JPanel());
        }
    }

    /**
     * addChild, removeChild, removeChildAt and close are serialized on this view.
     */
    public synchronized void addChild(View v) {
        super.addChild(v);
    }

    public synchronized void removeChild(View v) {
        super.removeChild(v);
    }

    public synchronized void removeChildAt(int i) {
        super.removeChildAt(i);
    }

    protected View getView(JInternalFrame frame) {
        if (frame == null) {
            return null;
        }
        if (frame instanceof ViewFrame) {
            return ((ViewFrame) frame).getView();
        }
        return null;
    }

    /**
     * Returns null for a view that is not a direct child, or one already uninstalled.
     */
    protected JInternalFrame getInternalFrame(View view) {
        return (JInternalFrame) frameByChildView.get(view);
    }

    /**
     * Starts from the packed bounds, or from the constraint bounds if they are given. Without
     * constraint bounds the frame is centred, and in every case it is then clamped inside the
     * desktop. Example: desk 800x600 and frame 300x200 give x=250 and y=200.
     */
    protected void layoutFrame(JInternalFrame frame, View view) {
        Rectangle viewBounds = frame.getBounds();
        Rectangle deskBounds = getDesktop().getBounds();
        boolean centerFrame = true;
        boolean minimize = false;
        boolean maximize = false;
        ViewConstraints constr = view.getViewConstraints();
        if (constr != null) {
            Rectangle r = constr.getBounds();
            if (r != null) {
                centerFrame = false;
                viewBounds.x = r.x;
                viewBounds.y = r.y;
                viewBounds.width = r.width;
                viewBounds.height = r.height;
            }
            minimize = constr.isMinimized();
            maximize = constr.isMaximized();
        }
        if (centerFrame) {
            // The centred offset is applied only when it is not negative. A frame larger than the
            // desk keeps its packed position on that axis until the clamps below.
            int mx = deskBounds.width / 2 - viewBounds.width / 2;
            if (mx >= 0) {
                viewBounds.x = mx;
            }
            int my = deskBounds.height / 2 - viewBounds.height / 2;
            if (my >= 0) {
                viewBounds.y = my;
            }
        }
        if (viewBounds.x < 0) {
            viewBounds.x = 0;
        }
        if (viewBounds.y < 0) {
            viewBounds.y = 0;
        }
        // A desktop not laid out yet has width 0, and then both the right and bottom clamps are
        // skipped. Example: desk width 800, frame x=700 and width 300 give x=500. A width of 900
        // gives x=-100, so x becomes 0 and the width shrinks to 800.
        if (deskBounds.width > 0) {
            if (viewBounds.x + viewBounds.width > deskBounds.width) {
                viewBounds.x = deskBounds.width - viewBounds.width;
                if (viewBounds.x < 0) {
                    viewBounds.x = 0;
                    viewBounds.width = deskBounds.width;
                }
            }
            if (viewBounds.y + viewBounds.height > deskBounds.height) {
                viewBounds.y = deskBounds.height - viewBounds.height;
                if (viewBounds.y < 0) {
                    viewBounds.y = 0;
                    viewBounds.height = deskBounds.height;
                }
            }
        }
        frame.setBounds(viewBounds);
        // Maximized and iconified states are changed only when they differ from the constraints. A
        // veto is logged, not thrown, so installation goes on.
        if (frame.isMaximum() != maximize) {
            try {
                frame.setMaximum(maximize);
            } catch (PropertyVetoException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        if (frame.isIcon() != minimize) {
            try {
                frame.setIcon(minimize);
            } catch (PropertyVetoException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    public Perspective getPerspective() {
        return perspective;
    }

    protected void setPerspective(Perspective perspective) {
        this.perspective = perspective;
    }

    /**
     * Returns true only when a state was set. A detached view maximizes its window. An attached
     * frame that is already maximized, or whose change is vetoed, returns false.
     */
    public boolean maximizeView(View view) {
        View vp = view;
        while (vp != null && vp.getParent() != this) {
            vp = vp.getParent();
        }
        if (vp != null) {
            JInternalFrame frame = getInternalFrame(vp);
            if (frame != null) {
                if (frame instanceof ViewFrame) {
                    ViewFrame viewFrame = (ViewFrame) frame;
                    if (viewFrame.isDetached()) {
                        DetachedWindow detachedWindow = viewFrame
                                .getDetachedWindow();
                        if (detachedWindow != null) {
                            detachedWindow.setExtendedState(Frame.MAXIMIZED_BOTH);
                            return true;
                        }
                    }
                }
                if (!frame.isMaximum()) {
                    try {
                        frame.setMaximum(true);
                        return true;
                    } catch (PropertyVetoException e) {
                        //ignore
                        return false;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Mirrors maximizeView: a detached view iconifies its window, and an attached frame is
     * iconified unless it already is. True means the request was applied.
     */
    public boolean minimizeView(View view) {
        View vp = view;
        while (vp != null && vp.getParent() != this) {
            vp = vp.getParent();
        }
        if (vp != null) {
            JInternalFrame frame = getInternalFrame(vp);
            if (frame != null) {
                if (frame instanceof ViewFrame) {
                    ViewFrame viewFrame = (ViewFrame) frame;
                    if (viewFrame.isDetached()) {
                        DetachedWindow detachedWindow = viewFrame
                                .getDetachedWindow();
                        if (detachedWindow != null) {
                            detachedWindow.setState(Frame.ICONIFIED);
                            return true;
                        }
                    }
                }
                if (!frame.isIcon()) {
                    try {
                        frame.setIcon(true);
                        return true;
                    } catch (PropertyVetoException e) {
                        //ignore
                        return false;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Unlike maximize and minimize, restoring a detached view puts it back into the desktop. It
     * then also clears maximized and iconified state. ok is true if any one of these steps took
     * effect, and vetoes are ignored.
     */
    public boolean restoreView(View view) {
        View vp = view;
        while (vp != null && vp.getParent() != this) {
            vp = vp.getParent();
        }
        boolean ok = false;
        if (vp != null) {
            JInternalFrame frame = getInternalFrame(vp);
            if (frame != null) {
                if (frame instanceof ViewFrame) {
                    ViewFrame viewFrame = (ViewFrame) frame;
                    if (viewFrame.isDetached()) {
                        ok = reattachViewInternal(viewFrame, true);
                    }
                }
                if (frame.isMaximum()) {
                    try {
                        frame.setMaximum(false);
                        ok = true;
                    } catch (PropertyVetoException e) {
                        //ignore
                    }
                }
                if (frame.isIcon()) {
                    try {
                        frame.setIcon(false);
                        ok = true;
                    } catch (PropertyVetoException e) {
                        //ignore
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Returns null for a null icon or any icon that is not an ImageIcon.
     */
    protected static Image getIconImage(Icon icon) {
        Image iconImage = null;
        if (icon != null && icon instanceof ImageIcon) {
            ImageIcon imageIcon = (ImageIcon) icon;
            iconImage = imageIcon.getImage();
        }
        return iconImage;
    }

    /**
     * Only a frame that is currently showing can be detached. A detached frame is hidden, so it
     * fails this test and a second detach returns false.
     */
    public boolean detachView(View view) {
        View vp = view;
        while (vp != null && vp.getParent() != this) {
            vp = vp.getParent();
        }
        if (vp == null) {
            return false;
        }
        JInternalFrame frame = getInternalFrame(vp);
        if (frame != null && frame.isShowing() && frame instanceof ViewFrame) {
            ViewFrame viewFrame = (ViewFrame) frame;
            return detachViewInternal(viewFrame);
        }
        return false;
    }

    /**
     * Moves the frame's content pane into a DetachedWindow and shows it. The method is shared by
     * detachView and by installChildComponent for children constrained as detached. It returns
     * false only when the frame has no content pane.
     */
    protected boolean detachViewInternal(ViewFrame viewFrame) {
        Container viewContent = viewFrame.getContentPane();
        if (viewContent == null) {
            return false;
        }
        boolean newWindow = false;
        Rectangle detachedBounds = null;
        DetachedWindow detachedWindow = viewFrame.getDetachedWindow();
        // The window is created once per frame and reused later. The stored detached bounds are
        // read only for this first window; later detaches keep the window's own last bounds.
        if (detachedWindow == null) {
            detachedWindow = new DetachedWindow(viewFrame);
            if (detachedWindowHandler == null) {
                detachedWindowHandler = new DetachedWindowHandler();
            }
            viewFrame.setDetachedWindow(detachedWindow);
            newWindow = true;
            detachedBounds = viewFrame.getDetachedBounds();
        }
        // The listeners are added on every detach because reattachViewInternal removes them each
        // time.
        detachedWindow.addWindowListener(detachedWindowHandler);
        detachedWindow.addWindowFocusListener(detachedWindowHandler);
        detachedWindow.addWindowStateListener(detachedWindowHandler);
        View view = viewFrame.getView();
        // A fullscreen-capable view is pointed at the window, so its fullscreen support now works
        // on the detached window. Reattach sets it back to null.
        if (view != null && view instanceof FullscreenView) {
            FullscreenView fsv = (FullscreenView) view;
            FullscreenSupport fs = fsv.getFullscreenSupport();
            if (fs != null) {
                fs.setFrame(detachedWindow);
            }
        }
        detachedWindow.setTitle(viewFrame.getTitle());
        Icon frameIcon = viewFrame.getFrameIcon();
        detachedWindow.setIconImage(getIconImage(frameIcon));
        if (newWindow) {
            //position must be set before opening
            if (detachedBounds == null) {
                // Without stored bounds, the window is sized so its content matches the current
                // content size and is placed so the content stays where it was on screen. The
                // insets shift it up and left. Example: content at (100,150) with insets left 8
                // and top 30 gives a window at (92,120).
                Dimension viewSize = viewContent.getSize();
                Point viewLocation;
                if (viewContent.isShowing()) {
                    viewLocation = viewContent.getLocationOnScreen();
                } else {
                    viewLocation = viewContent.getLocation();
                }
                // The preferred size goes on the window's still-empty default content pane before
                // pack, because the real content is swapped in only after positioning.
                Container oldContainer = detachedWindow.getContentPane();
                if (oldContainer != null && oldContainer instanceof JComponent) {
                    JComponent oldCont = (JComponent) oldContainer;
                    oldCont.setPreferredSize(viewSize);
                }
                detachedWindow.pack();
                Insets frameInsets = detachedWindow.getInsets();
                detachedWindow.setLocation(viewLocation.x - frameInsets.left,
                        viewLocation.y - frameInsets.top);
            } else {
                detachedWindow.setBounds(detachedBounds);
            }
            ensureWindowOnScreen(detachedWindow);
        }
        // The frame is marked detached and loses its internal frame listener before being hidden.
        // While the window stands in, the hidden frame's events no longer reach the close and
        // activate handlers.
        viewFrame.setDetached(true);
        viewFrame.removeInternalFrameListener(internalFrameHandler);
        viewFrame.setVisible(false);
        // Reparents the content into the window, since a component has a single parent.
        // reattachViewInternal moves it back the same way.
        detachedWindow.setContentPane(viewContent);
        final DetachedWindow detFrame = detachedWindow;
        // A reused window that was left iconified is restored, so showing it yields a normal
        // window.
        if (detFrame.getState() == Frame.ICONIFIED) {
            detFrame.setState(Frame.NORMAL);
        }
        detFrame.setVisible(true);
        // Raising and focusing are deferred until queued events are handled, so the new window
        // ends up in front with focus.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                detFrame.toFront();
                detFrame.requestFocus();
            }
        });
        return true;
    }

    /**
     * Unlike detachView, this does not require the frame to be showing, which matters because a
     * detached frame is hidden.
     */
    public boolean reattachView(View view) {
        View vp = view;
        while (vp != null && vp.getParent() != this) {
            vp = vp.getParent();
        }
        if (vp == null) {
            return false;
        }
        JInternalFrame frame = getInternalFrame(vp);
        if (frame != null && frame instanceof ViewFrame) {
            ViewFrame viewFrame = (ViewFrame) frame;
            return reattachViewInternal(viewFrame, true);
        }
        return false;
    }

    /**
     * Reverses detachViewInternal in mirror order: it hides the window, drops its listeners,
     * unhooks fullscreen support, moves the content back and re-adds the frame listener. The
     * window itself is kept for reuse. show=false is used on uninstall, where the frame is about
     * to be disposed. It returns false when the frame is not detached.
     */
    protected boolean reattachViewInternal(ViewFrame viewFrame, boolean show) {
        if (viewFrame.isDetached()) {
            DetachedWindow detachedWindow = viewFrame.getDetachedWindow();
            if (detachedWindow != null) {
                Container viewContent = detachedWindow.getContentPane();
                detachedWindow.setVisible(false);
                detachedWindow.removeWindowListener(detachedWindowHandler);
                detachedWindow.removeWindowFocusListener(detachedWindowHandler);
                detachedWindow
                        .removeWindowStateListener(detachedWindowHandler);
                View view = viewFrame.getView();
                if (view != null && view instanceof FullscreenView) {
                    FullscreenView fsv = (FullscreenView) view;
                    FullscreenSupport fs = fsv.getFullscreenSupport();
                    if (fs != null) {
                        fs.setFrame(null);
                    }
                }
                viewFrame.setContentPane(viewContent);
                viewFrame.addInternalFrameListener(internalFrameHandler);
                viewFrame.setDetached(false);
                if (show) {
                    viewFrame.setVisible(true);
                    viewFrame.toFront();
                    viewFrame.requestFocus();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves the window alone if its bounds overlap any configuration of any screen device. Only a
     * window that intersects none is passed to Tools.ensureWindowFitsScreen. Example: bounds
     * (-2000,0,400,300) on a single 1920x1080 screen at the origin intersect nothing, so the
     * helper is called.
     */
    protected void ensureWindowOnScreen(Window window) {
        Rectangle windowBounds = window.getBounds();
        if (windowBounds == null) {
            return;
        }
        GraphicsEnvironment env = GraphicsEnvironment
                .getLocalGraphicsEnvironment();
        GraphicsDevice[] devs = env.getScreenDevices();
        int devCount = devs.length;
        for (int i = 0; i < devCount; i++) {
            GraphicsDevice dev = devs[i];
            if (dev != null) {
                GraphicsConfiguration[] configs = dev.getConfigurations();
                if (configs != null) {
                    int configCount = configs.length;
                    for (int k = 0; k < configCount; k++) {
                        GraphicsConfiguration config = configs[k];
                        if (config != null) {
                            Rectangle bounds = config.getBounds();
                            if (bounds != null) {
                                if (bounds.intersects(windowBounds)) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        Tools.ensureWindowFitsScreen(window);
    }

    /**
     * Looks the view up directly, with no ancestor walk, so only direct children are found. A
     * detached view with a visible window has that window raised, restored from iconified or
     * maximized, and focused. Otherwise the frame is deiconified, raised and selected. Vetoes and
     * other exceptions go to handleException.
     */
    public void toFront(View v) {
        if (v == null) {
            return;
        }
        try {
            JInternalFrame frame = getInternalFrame(v);
            if (frame == null) {
                return;
            }
            if (frame instanceof ViewFrame) {
                ViewFrame viewFrame = (ViewFrame) frame;
                if (viewFrame.isDetached()) {
                    DetachedWindow detachedWindow = viewFrame
                            .getDetachedWindow();
                    if (detachedWindow != null && detachedWindow.isVisible()) {
                        if (detachedWindow.getState() != Frame.NORMAL) {
                            detachedWindow.setState(Frame.NORMAL);
                        }
                        detachedWindow.toFront();
                        detachedWindow.requestFocus();
                        return;
                    }
                }
            }
            if (frame.isIcon()) {
                frame.setIcon(false);
            }
            frame.toFront();
            frame.setSelected(true);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Does not treat detached views differently: the internal frame, hidden or not, is sent back
     * and deselected.
     */
    public void toBack(View v) {
        if (v == null) {
            return;
        }
        try {
            JInternalFrame frame = getInternalFrame(v);
            if (frame == null) {
                return;
            }
            frame.toBack();
            frame.setSelected(false);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * For a detached view these are the hidden internal frame's bounds, not the window's.
     */
    public Rectangle getViewBounds(View view) {
        JInternalFrame frame = (JInternalFrame) frameByChildView.get(view);
        if (frame == null) {
            return null;
        }
        return frame.getBounds();
    }

    public void setViewBounds(View view, Rectangle bounds) {
        JInternalFrame frame = (JInternalFrame) frameByChildView.get(view);
        if (frame == null) {
            return;
        }
        frame.setBounds(bounds);
    }

    /**
     * The bounds the frame returns to when un-maximized.
     */
    public Rectangle getViewNormalBounds(View view) {
        JInternalFrame frame = (JInternalFrame) frameByChildView.get(view);
        if (frame == null) {
            return null;
        }
        return frame.getNormalBounds();
    }

    public boolean isViewMinimized(View view) {
        JInternalFrame frame = (JInternalFrame) frameByChildView.get(view);
        if (frame == null) {
            return false;
        }
        return frame.isIcon();
    }

    public boolean isViewMaximized(View view) {
        JInternalFrame frame = (JInternalFrame) frameByChildView.get(view);
        if (frame == null) {
            return false;
        }
        return frame.isMaximum();
    }

    public void setViewMinimized(View view, boolean minimized)
            throws PropertyVetoException {
        JInternalFrame frame = (JInternalFrame) frameByChildView.get(view);
        if (frame == null) {
            return;
        }
        // Skips the call when the frame is already in the requested state, so no veto can be
        // raised for a no-op.
        if (frame.isIcon() == minimized) {
            return;
        }
        frame.setIcon(minimized);
    }

    public void setViewMaximized(View view, boolean maximized)
            throws PropertyVetoException {
        JInternalFrame frame = (JInternalFrame) frameByChildView.get(view);
        if (frame == null) {
            return;
        }
        frame.setMaximum(maximized);
    }

    public boolean isViewDetached(View view) {
        JInternalFrame frame = (JInternalFrame) frameByChildView.get(view);
        if (frame == null) {
            return false;
        }
        if (frame instanceof ViewFrame) {
            ViewFrame viewFrame = (ViewFrame) frame;
            return viewFrame.isDetached();
        }
        return false;
    }

    /**
     * Prefers the live window bounds. Before the first detach it falls back to a copy of the
     * stored bounds, so callers cannot alter the stored rectangle. Returns null when neither
     * exists.
     */
    public Rectangle getViewDetachedBounds(View view) {
        JInternalFrame frame = (JInternalFrame) frameByChildView.get(view);
        if (frame == null) {
            return null;
        }
        if (frame instanceof ViewFrame) {
            ViewFrame viewFrame = (ViewFrame) frame;
            Rectangle detachedBounds = null;
            DetachedWindow detachedWindow = viewFrame.getDetachedWindow();
            if (detachedWindow != null) {
                detachedBounds = detachedWindow.getBounds();
            }
            if (detachedBounds == null) {
                detachedBounds = viewFrame.getDetachedBounds();
                if (detachedBounds != null) {
                    detachedBounds = new Rectangle(detachedBounds);
                }
            }
            return detachedBounds;
        }
        return null;
    }

    /**
     * Affects only the window created by the first detach. Once a window exists, it keeps its own
     * position.
     */
    public void setViewDetachedBounds(View view, Rectangle bounds) {
        JInternalFrame frame = (JInternalFrame) frameByChildView.get(view);
        if (frame == null) {
            return;
        }
        if (frame instanceof ViewFrame) {
            ViewFrame viewFrame = (ViewFrame) frame;
            viewFrame.setDetachedBounds(bounds);
        }
    }

    public synchronized void close() {
        super.close();
    }

    /**
     * The animation flag is taken from windowAnimationEnabled at creation time; later changes
     * arrive through setWindowAnimationEnabled.
     */
    protected DesktopManager createDesktopManager(JDesktopPane desktopPane) {
        final int millis = 250;
        final int delay = 1;
        AnimatedDesktopManager manager = new AnimatedDesktopManager(desktopPane,
                millis, delay);
        manager.setAnimated(windowAnimationEnabled);
        return manager;
    }

    /**
     * Only a DefaultPerspective supplies a menu group. The popup is built with a null tool context
     * and shown at the click point on the desktop only if it has at least one component.
     */
    public void showDesktopContextMenu(int x, int y) {
        Perspective pers = perspective;
        if (pers == null) {
            return;
        }
        JPopupMenu popup = null;
        if (pers instanceof DefaultPerspective) {
            DefaultPerspective def = (DefaultPerspective) pers;
            ToolGroup group = def.getContextMenuGroup();
            if (group != null) {
                ToolContext toolContext = null;
                popup = (JPopupMenu) group.createInstance(toolContext,
                        JPopupMenu.class);
                if (popup.getComponentCount() < 1) {
                    popup = null;
                }
            }
        }
        if (popup != null) {
            popup.show(getDesktop(), x, y);
        }
    }

    public boolean isWindowAnimationEnabled() {
        return windowAnimationEnabled;
    }

    /**
     * Before the desktop exists there is no manager, and the stored flag is read later by
     * createDesktopManager.
     */
    public void setWindowAnimationEnabled(boolean windowAnimationEnabled) {
        this.windowAnimationEnabled = windowAnimationEnabled;
        if (desktopManager != null
                && desktopManager instanceof AnimatedDesktopManager) {
            AnimatedDesktopManager ani = (AnimatedDesktopManager) desktopManager;
            ani.setAnimated(windowAnimationEnabled);
        }
    }

    public boolean isAutoHideDetachedViews() {
        return autoHideDetachedViews;
    }

    /**
     * Turning this off does not show windows already hidden; they come back on the next workbench
     * activation.
     */
    public void setAutoHideDetachedViews(boolean autoHideDetachedViews) {
        this.autoHideDetachedViews = autoHideDetachedViews;
    }

    /**
     * Cancels any pending auto-hide. With nothing hidden, the workbench takes a fresh stamp,
     * placing it above every window activated earlier. Otherwise the hidden windows are brought
     * back around it.
     */
    public void workbenchActivated(WindowEvent ev) {
        autoHideCancelled = true;
        if (!showDetachedInProgress) {
            if (hiddenDetachedWindows.isEmpty()) {
                //remember z-order level
                workbenchZOrder = nextZOrder++;
            } else {
                showDetachedViews();
            }
        }
    }

    /**
     * Deactivation only schedules the check; the actual hiding waits until AutoHideChecker runs.
     */
    public void workbenchDeactivated(WindowEvent ev) {
        if (autoHideDetachedViews) {
            autoHideCancelled = false;
            SwingUtilities.invokeLater(autoHideChecker);
        }
    }

    /**
     * Iconifying the workbench hides detached windows at once, without the deferred check.
     */
    public void workbenchIconified(WindowEvent ev) {
        if (autoHideDetachedViews) {
            hideDetachedViews();
        }
    }

    /**
     * Deiconifying counts as an activation, so windows hidden on iconify come back.
     */
    public void workbenchDeiconified(WindowEvent ev) {
        workbenchActivated(ev);
    }

    /**
     * Disposes the frame only if promptViewClosing agrees, and a frame without a view is disposed
     * outright. Disposing fires internalFrameClosed, which reaches handleInternalFrameClosed and
     * closes the view.
     */
    protected void handleInternalFrameClosing(JInternalFrame frame) {
        if (frame == null) {
            return;
        }
        try {
            View view = getView(frame);
            if (view != null) {
                if (!promptViewClosing(view)) {
                    return;
                }
            }
            frame.dispose();
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Overridable hook for the close veto, shared by attached frames and detached windows.
     */
    protected boolean promptViewClosing(View view) throws Exception {
        return view.promptClose();
    }

    protected void handleInternalFrameClosed(JInternalFrame frame) {
        View view = getView(frame);
        if (view != null) {
            view.close();
        }
    }

    /**
     * Makes the activated frame's view the selected view of this view's perspective.
     */
    protected void handleInternalFrameActivated(JInternalFrame frame) {
        View view = getView(frame);
        if (view != null) {
            Perspective pers = perspective;
            if (pers != null) {
                pers.setSelectedView(view);
            }
        }
    }

    /**
     * Stamps the window as the most recently activated, cancels any pending auto-hide and selects
     * its view. The perspective used is the view's own, not this view's field.
     */
    protected void handleDetachedWindowActivated(DetachedWindow window) {
        autoHideCancelled = true;
        window.setZOrder(nextZOrder++);
        ViewFrame viewFrame = window.getViewFrame();
        if (viewFrame == null) {
            return;
        }
        View view = viewFrame.getView();
        if (view == null) {
            return;
        }
        Perspective pers = view.getPerspective();
        if (pers == null) {
            return;
        }
        pers.setSelectedView(view);
    }

    /**
     * Same deferred check as workbench deactivation, so moving focus between detached windows and
     * the workbench hides nothing.
     */
    protected void handleDetachedWindowDeactivated(DetachedWindow window) {
        if (autoHideDetachedViews) {
            autoHideCancelled = false;
            SwingUtilities.invokeLater(autoHideChecker);
        }
    }

    /**
     * Minimizing a detached window sends the view back into the desktop rather than leaving an
     * iconified window. The exception is while the view's fullscreen support reports fullscreen.
     */
    protected void handleDetachedWindowIconified(DetachedWindow window) {
        ViewFrame viewFrame = window.getViewFrame();
        if (viewFrame == null) {
            return;
        }
        View view = viewFrame.getView();
        if (view == null) {
            return;
        }
        if (view instanceof FullscreenView) {
            FullscreenView fsv = (FullscreenView) view;
            FullscreenSupport fs = fsv.getFullscreenSupport();
            if (fs != null) {
                if (fs.isWindowFullscreen()) {
                    //ignore iconify while fullscreen
                    if (logger.isLoggable(Level.FINER)) {
                        logger
                                .finer("handleDetachedWindowIconified: ignored="
                                        + window);
                    }
                    return;
                }
            }
        }
        reattachView(view);
    }

    /**
     * Deiconifying counts as an activation, so the window gets a fresh stamp and its view is
     * selected.
     */
    protected void handleDetachedWindowDeiconified(DetachedWindow window) {
        handleDetachedWindowActivated(window);
    }

    /**
     * Runs after a deactivation, and does nothing if an activation has since cancelled it.
     * Detached views are hidden only when every visible, showing window in the plugin's list is a
     * DetachedWindow or a WorkbenchContainer. Any other showing window stops the hiding, as do a
     * failed lookup or a null list.
     */
    protected void checkAutoHideDetachedViews() {
        if (autoHideCancelled) {
            return;
        }
        Window[] wins = null;
        try {
            wins = WorkbenchUtilities.getWorkbenchPlugin().lookupWindows();
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        if (wins == null) {
            return;
        }
        int num = wins.length;
        for (int i = 0 ; i < num ; i++) {
            Window win = wins[i];
            if (win == null || !win.isVisible() || !win.isShowing()) {
                continue;
            }
            if (win instanceof DetachedWindow) {
                continue;
            }
            if (win instanceof WorkbenchContainer) {
                continue;
            }
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Unknown window: " + win);
            }
            return;
        }
        hideDetachedViews();
    }

    /**
     * Records each detached window in the stamp-ordered set before hiding it, so showDetachedViews
     * can restore it. Frames that are attached are skipped.
     */
    protected void hideDetachedViews() {
        for (Iterator i = frameByChildView.values().iterator(); i.hasNext();) {
            JInternalFrame frame = (JInternalFrame) i.next();
            if (frame == null) {
                continue;
            }
            if (frame instanceof ViewFrame) {
                ViewFrame viewFrame = (ViewFrame) frame;
                if (viewFrame.isDetached()) {
                    DetachedWindow detachedWindow = viewFrame
                            .getDetachedWindow();
                    if (detachedWindow != null) {
                        hiddenDetachedWindows.add(detachedWindow);
                        detachedWindow.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Shows hidden windows from lowest stamp up and calls showWorkbench just before the first
     * window stamped above workbenchZOrder, rebuilding the earlier stacking. Example: stamps 3, 5
     * and 8 with the workbench at 6 give the order 3, 5, workbench, 8, and if all are below it the
     * workbench comes last. Windows reattached meanwhile are skipped. The set is cleared
     * afterwards, and the finally block resets the re-entry flag even on failure.
     */
    protected void showDetachedViews() {
        if (hiddenDetachedWindows.isEmpty()) {

            return;
        }
        try {
            showDetachedInProgress = true;
            boolean workbenchPending = true;
            for (Iterator i = hiddenDetachedWindows.iterator(); i.hasNext();) {
                //show in Z-order, bottom first
                DetachedWindow detachedWindow = (DetachedWindow) i.next();
                if (detachedWindow != null) {
                    ViewFrame viewFrame = detachedWindow.getViewFrame();
                    if (viewFrame != null && viewFrame.isDetached()) {
                        if (workbenchPending) {
                            if (detachedWindow.getZOrder() > workbenchZOrder) {
                                //show workbench before
                                workbenchPending = false;
                                showWorkbench();
                            }
                        }
                        detachedWindow.setVisible(true);
                    }
                }
            }
            if (workbenchPending) {
                showWorkbench();
            }
            hiddenDetachedWindows.clear();
        } finally {
            showDetachedInProgress = false;
        }
    }

    /**
     * No-op when getWorkbench finds no workbench.
     */
    protected void showWorkbench() {
        Workbench wb = getWorkbench();
        if (wb != null) {
            wb.show();
        }
    }

    /**
     * Applies the same veto as closing an internal frame. On consent it disposes the window and
     * closes the view directly, because a detached frame carries no internal frame listener to do
     * it.
     */
    protected void handleDetachedWindowClosing(DetachedWindow window) {
        ViewFrame viewFrame = window.getViewFrame();
        if (viewFrame == null) {
            return;
        }
        View view = viewFrame.getView();
        if (view == null) {
            return;
        }
        try {
            if (!promptViewClosing(view)) {

                return;
            }
            //popdown the window:
            window.dispose();
            //destroy the view:
            view.close();
        } catch (Exception ex) {
            handleException(ex);
        }
    }

}
