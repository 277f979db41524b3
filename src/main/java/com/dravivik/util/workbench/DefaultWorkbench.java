package com.dravivik.util.workbench;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.BeansToolkit;
import com.dravivik.util.ExecutionManager;
import com.dravivik.util.Platform;
import com.dravivik.util.RuntimeContext;
import com.dravivik.util.Tools;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.tooling.ToolEvent;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.tooling.ToolListener;
import com.dravivik.util.workspace.Project;
import com.dravivik.util.workspace.ProjectLoader;
import com.dravivik.util.workspace.ProjectReference;
import com.dravivik.util.workspace.SyncManager;
import com.dravivik.util.workspace.Synchronization;
import com.dravivik.util.workspace.Workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextMembershipEvent;
import java.beans.beancontext.BeanContextMembershipListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

/**
 * Default implementation of the {@link Workbench} interface.
 * Requires a {@link RuntimeContext} and a {@link Workspace} to be set.
 * @see RuntimeContext
 * @see Workspace
 */
public class DefaultWorkbench implements Workbench
{

    // ------------------------------------------------------------
    //
    // Log
    //
    private static final Logger logger = Logger.getLogger(DefaultWorkbench.class.getName());


    // ------------------------------------------------------------
    //
    // Properties
    //

    private Workspace workspace;
    private BeansToolkit beansToolkit;
    private RuntimeContext runtimeContext;
    private String name = "Default workbench";
    private String title;

    private boolean visible = false;

    private Window window;
    private Container contentPane;
    private WindowHandler windowHandler = new WindowHandler();
    private Perspective perspective;
    private Vector vPerspectives = new Vector();
    private Hashtable hPerspectives = new Hashtable();
    private List openPerspectives = new ArrayList();

    private EventListenerList windowListeners = new EventListenerList();
    private EventListenerList workbenchListeners = new EventListenerList();

    private JMenuBar menuBar;
    private ToolGroup menuGroup;
    private MenuGroupListener menuGroupListener = new MenuGroupListener();
    private List viewProviders = new ArrayList();
    private BeanDropSupport beanDropSupport;
    private ClipboardManager clipboardManager;
    private SelectionManager selectionManager;

    private List preferencesPages = new ArrayList();
    private WorkbenchToolContext workbenchToolContext;
    private WorkbenchUndoManager undoManager;


    // ------------------------------------------------------------
    //
    // Nested classes
    //

    /**
     * WindowListener for the workbench window,
     * which handles activation/deactivation/closing events.
     */
    protected class WindowHandler implements WindowListener
    {
        @Override
        public void windowActivated(WindowEvent ev)
        {
            handleWindowActivated(ev);
        }

        @Override
        public void windowDeactivated(WindowEvent ev)
        {
            handleWindowDeactivated(ev);
        }

        @Override
        public void windowIconified(WindowEvent ev)
        {
            handleWindowIconified(ev);
        }

        @Override
        public void windowDeiconified(WindowEvent ev)
        {
            handleWindowDeiconified(ev);
        }

        @Override
        public void windowOpened(WindowEvent ev)
        {
            handleWindowOpened(ev);
        }

        @Override
        public void windowClosed(WindowEvent ev)
        {
            handleWindowClosed(ev);
        }

        @Override
        public void windowClosing(WindowEvent ev)
        {
            handleWindowClosing(ev);
        }
    }


    /**
     * The ToolListener registered on the menu-group
     */
    protected class MenuGroupListener implements ToolListener
    {
        public void childrenAdded(ToolEvent ev)
        {
            refreshMenuBar();
        }

        public void childrenRemoved(ToolEvent ev)
        {
            refreshMenuBar();
        }

        public void toolChanged(Tool tool)
        {
            refreshMenuBar();
        }
    }


    /**
     * An execution that loads the referenced projects
     * into the workspace.
     * @see #loadWorkspace
     */
    protected class WorkspaceLoader extends AbstractExecution
    {
        /**
         * Collection of ProjectReference objects to load. Null entries are allowed and skipped.
         */
        private Collection projectReferences;

        public WorkspaceLoader(Collection projectReferences)
        {
            this.projectReferences = projectReferences;
            setName("WorkspaceLoader");
            // Constructing a loader changes the workbench title even if the loader never runs.
            DefaultWorkbench.this.setTitle("Loading workspace");
        }

        /**
         * Runs the execution in the caller's thread through the inherited run, instead of starting
         * a separate thread.
         */
        protected void load() throws Exception
        {
            super.run();
        }

        protected void execute() throws Exception
        {
            Workspace ws = DefaultWorkbench.this.getWorkspace();
            ArrayList list = new ArrayList();
            // The references are copied into a list so they can be read by index, and the loop
            // count stays fixed even if the caller later changes its collection.
            list.addAll(projectReferences);

            int num = list.size();
            logger.fine("Loading projects: " + num);

            ProjectLoader projectLoader = WorkbenchExtensions.createProjectLoader(ws);

            for (int i = 0; i < num; i++) {
                // Progress is reported before each project: with 4 references the values are 0,
                // 0.25, 0.5 and 0.75, and the final 1.0 is set after the loop.
                setProgress(((double) i) / ((double) num));

                ProjectReference ref = (ProjectReference) list.get(i);
                if (ref == null) {
                    logger.fine("DEBUG: ProjectReference==null");
                    continue;
                }

                logger.fine("Loading project: " + ref.getProjectName()
                        + " (" + ref.getProjectClassName() + ")"
                        );

                // A reference that resolves to no project is logged and skipped. Loading goes on
                // with the next reference.
                Project project = projectLoader.getProject(ref);
                if (project == null) {
                    logger.fine("WARNING: project not found: " + ref);
                    continue;
                }

                logger.fine(" -> Project loaded: " + ref);
            }
            setProgress(1.0);
        }
    }


    /**
     * An internal {@link Runnable} to perform the shutdown operation
     * in the AWT event dispatcher thread. It delegates to the
     * {@link DefaultWorkbench#shutdownImpl}.
     * @see #shutdownNormally
     * @see #shutdownImpl
     */
    protected class ShutdownImpl implements Runnable
    {
        /**
         * Written on the event dispatch thread and read by the caller after invokeAndWait has
         * returned.
         */
        protected boolean result;
        @Override
        public void run()
        {
            result = shutdownImpl();
        }
    }


    /**
     * Internal class to handle the
     * {@link ViewProvider}s in the ViewProvider-Bean-Context.
     */
    protected class ViewProviderHandler implements BeanContextMembershipListener
    {
        /**
         * Each new child is cast on its own. A child that is not a ViewProvider only logs an
         * error, and the other children are still added.
         */
        @Override
        public void childrenAdded(BeanContextMembershipEvent bcme)
        {
            Iterator i = bcme.iterator();
            while (i.hasNext()) {
                Object next = i.next();
                try {
                    ViewProvider provider = (ViewProvider) next;
                    addViewProvider(provider);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }

        @Override
        public void childrenRemoved(BeanContextMembershipEvent bcme)
        {
            Iterator i = bcme.iterator();
            while (i.hasNext()) {
                Object next = i.next();
                try {
                    // A removed child that is not a ViewProvider fails the cast and is logged; it
                    // never reaches removeViewProvider.
                    ViewProvider provider = (ViewProvider) next;
                    removeViewProvider(provider);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
    }


    /**
     * Internal class to handle the
     * {@link PreferencesPage}s in the PreferencesPages-Bean-Context.
     */
    protected class PreferencesPageHandler implements BeanContextMembershipListener
    {
        /**
         * Children that are not PreferencesPage objects are logged and skipped. The rest of the
         * event is still processed.
         */
        @Override
        public void childrenAdded(BeanContextMembershipEvent bcme)
        {
            Iterator i = bcme.iterator();
            while (i.hasNext()) {
                Object next = i.next();
                try {
                    PreferencesPage page = (PreferencesPage) next;
                    addPreferencesPage(page);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }

        @Override
        public void childrenRemoved(BeanContextMembershipEvent bcme)
        {
            Iterator i = bcme.iterator();
            while (i.hasNext()) {
                Object next = i.next();
                try {
                    PreferencesPage page = (PreferencesPage) next;
                    removePreferencesPage(page);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
    }


    private ViewProviderHandler viewProviderHandler = new ViewProviderHandler();
    private PreferencesPageHandler preferencesPageHandler = new PreferencesPageHandler();


    // ------------------------------------------------------------
    //
    // Constructors
    //

    public DefaultWorkbench()
    {
        // Load view-providers and preferences-pages registered in the workbench-plugin
        initDefaultWorkbench();
    }


    // ------------------------------------------------------------
    //
    // Init
    //

    protected void initDefaultWorkbench()
    {

        // Any failure, including errors from the plugin lookup, is logged so the constructor never
        // throws. The workbench may then start with no providers or pages.
        try {
            WorkbenchPlugin wbPlugin = WorkbenchUtilities.getWorkbenchPlugin();

            BeanContext bc = wbPlugin.getViewProviders();
            if (bc != null) {
                // Register a handler to get notified of any changes
                bc.addBeanContextMembershipListener(viewProviderHandler);

                // Load available view-providers
                Iterator i = bc.iterator();
                while (i.hasNext()) {
                    Object o = i.next();
                    // The instanceof test also covers null. Children of other types are skipped
                    // here without logging.
                    if (o != null && o instanceof ViewProvider) {
                        ViewProvider viewProvider = (ViewProvider) o;
                        addViewProvider(viewProvider);
                    }
                }
            }

            bc = wbPlugin.getPreferencesPages();
            if (bc != null) {
                // Register a handler to get notified of any changes
                bc.addBeanContextMembershipListener(preferencesPageHandler);

                Iterator i = bc.iterator();
                while (i.hasNext()) {
                    Object o = i.next();
                    if (o != null && o instanceof PreferencesPage) {
                        PreferencesPage page = (PreferencesPage) o;
                        addPreferencesPage(page);
                    }
                }
            }

        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    // ------------------------------------------------------------
    //
    // Interface
    //

    /**
     * @see Workbench#addPerspective
     */
    @Override
    public synchronized void addPerspective(Perspective pers)
    {
        // Appends at the end, using the current count as the insertion index.
        insertPerspectiveAt(pers, getPerspectiveCount());
    }


    /**
     * Closes the given perspective.
     * This method calls {@link Perspective#shutdown()} of the perspective.
     * If the perspective is activated, this method activates null.
     * In any case this implementation invokes {@link #firePerspectiveClosed}.
     */
    @Override
    public synchronized void closePerspective(Perspective p)
    {
        // Closing calls the perspective's shutdown and fires perspectiveClosed even for a
        // perspective that is not the current one.
        if (p == null) return;

        p.shutdown();

        Perspective current = getPerspective();
        // Closing the active perspective leaves the workbench with no perspective installed, and
        // the content pane is emptied.
        if (p == current)
            setPerspective(null);

        openPerspectives.remove(p);

        firePerspectiveClosed(p);
    }


    /**
     * Creates the content-pane for the workbench-window ({@link JFrame}).
     * Subclasses can override this to provide a customized/extended pane.
     * @see #setContentPane
     * @see #getContentPane
     */
    protected Container createContentPane()
    {
        JPanel panel = new JPanel();
        // A 1x1 grid makes the single perspective component fill the whole content pane.
        panel.setLayout(new GridLayout(1, 1));
        panel.setOpaque(true);
        return panel;
    }

    /**
     * The workbench window: a frame that is a {@link WorkbenchContainer} of this workbench, so
     * the component walk and the auto-hide of detached views know it.
     */
    protected class WorkbenchFrame extends JFrame implements WorkbenchContainer
    {
        private static final long serialVersionUID = 1L;

        public WorkbenchFrame(String title)
        {
            super(title);
        }

        public Workbench getWorkbench()
        {
            return DefaultWorkbench.this;
        }
    }

    /**
     * Creates the swing-window for this workbench;
     * a {@link JFrame}, unless overridden.
     * Calls {@link #getContentPane()} and sets the pane to the window.
     * Also registers the {@link #windowHandler} as listener,
     * sizes the frame to 800x600, centers it on the screen
     * and makes sure it fits on the screen.
     * Subclasses can override.
     */
    protected Window createWindow()
    {
        JFrame frame = new WorkbenchFrame("Workbench");
        frame.setContentPane(getContentPane());
        // Closing the frame does nothing by default, so the close button always goes through
        // handleWindowClosing and shutdownNormally, which may refuse.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(windowHandler);
        frame.setSize(800, 600);
        Tools.centerWindow(frame);
        // The window is centered at 800x600 first and then adjusted, so on a smaller screen the
        // fit check has the final say.
        Tools.ensureWindowFitsScreen(frame);
        return frame;
    }


    /**
     * Disposes this workbench.
     * Closes ({@link #closePerspective}) all perspectives
     * and clears all internal variables/references.
     * First disposes the swing-window.
     */
    @Override
    public synchronized void dispose()
    {
        // The window is disposed only if it was shown. A workbench that never became visible does
        // not create a window here.
        if (visible) {
            Window win = getWindow();
            if (win != null) {
                logger.fine("Dispose workbench: " + win);
                win.dispose();
                logger.fine("Workbench closed: " + win);
                setVisible(false);
            }
        }

        // Clear perspectives:
        ArrayList listPers = new ArrayList();

        int nPers = getPerspectiveCount();
        for (int i = 0; i < nPers; i++) {
            Perspective pers = getPerspectiveAt(i);
            if (pers == null) continue;
            listPers.add(pers);
        }

        // perspectives closed
        Iterator i = listPers.iterator();
        while (i.hasNext()) {
            Perspective pers = (Perspective) i.next();
            closePerspective(pers);
            // After this, every perspective has been closed and removed, so the references below
            // can be cleared.
            removePerspective(pers);
        }

        // Clear refs
        this.workspace = null;
        // Once these fields are null, most methods that use perspectives, providers or pages
        // throw, except setPerspective, which checks for disposal.
        this.vPerspectives = null;
        this.hPerspectives = null;
        this.openPerspectives = null;
        this.perspective = null;
        this.preferencesPages = null;

        this.menuBar = null;
        this.menuGroup = null;
        this.contentPane = null;
        this.beansToolkit = null;
        this.beanDropSupport = null;
        this.window = null;
        this.viewProviders = null;
        this.runtimeContext = null;
        this.selectionManager = null;
    }


    /**
     * Shutdown of the workbench, performed in the AWT event dispatcher thread.
     * Returns true if the shutdown is successful and the application
     * can be closed.
     * <p>
     * If the shutdown is refused, this method returns false and
     * the workbench should remain visible.
     * <p>
     * This workbench determines if the shutdown is successful as follows:
     * <ul>
     * <li> no user-tasks may be running in the background
     * <li> {@link View#promptClose} must return true for all views
     *      of the open perspectives
     * <li> prompt user for saving unsaved changes
     * <li> prompt user for committing the changes
     * <li> close the workspace ({@link #closeWorkspace(boolean)})
     * </ul>
     * <p>
     * At the end of this method, the workbench-window is closed
     * ({@link #disposeWindow}), the perspectives are closed and removed,
     * and the workbench cannot be reused any more.
     */
    @Override
    public final boolean shutdownNormally()
    {
        // Runs the shutdown on the AWT event dispatch thread because the dialogs and window
        // disposal in shutdownImpl touch Swing. When already on that thread it is called directly,
        // since invokeAndWait would throw there.
        if (SwingUtilities.isEventDispatchThread()) {
            return shutdownImpl();
        }
        else {
            try {
                // The result is read from the runnable after invokeAndWait returns, so the calling
                // thread blocks until every prompt has been answered.
                ShutdownImpl si = new ShutdownImpl();
                SwingUtilities.invokeAndWait(si);
                return si.result;
            } catch (Exception e) {
                // An interrupted wait or an exception thrown inside shutdownImpl counts as a
                // refused shutdown, so the workbench stays open.
                logger.log(Level.SEVERE, e.getMessage(), e);
                return false;
            }
        }
    }


    /**
     * Performs the shutdown described in {@link #shutdownNormally()}.
     * Implemented using {@link #closeWorkspace}.
     */
    protected boolean shutdownImpl()
    {
        logger.fine("Workbench.shutdownNormally: " + this);

        Workspace ws = getWorkspace();
        Window win = window;

        boolean promptUnsavedChanges = true;

        try {
            // prompt for pending background executions
            // NOT ASKING FURTHER QUESTIONS IF SOMETHING IS REJECTED!

            Platform plat = Platform.getInstance();
            if (plat != null) {
                ExecutionManager execMan = plat.getExecutionManager();
                if (execMan != null) {
                    int execCount = execMan.getUserExecutionCount();
                    if (execCount > 0) {

                        String title = "Running Tasks!";
                        String msg = ""
                                + "There are running task(s) in the background: " + execCount + "\n"
                                + "Please stop the user-tasks before closing the application."
                                ;

                        String[] buttons = new String[]{
                                "Continue",
                        };

                        RuntimeContext rc = WorkbenchExtensions.getRuntimeContext();
                        rc.prompt(title, msg, buttons);

                        return false;
                    }
                }
            }


            // Save the workbench-state to preferences for later recalls.
            logger.fine("Save workbench preferences...");
            // Preferences are saved before the views are asked to close, so they are written even
            // when a later prompt refuses the shutdown.
            savePreferences();


            // prompt for close without saving
            for (Iterator i = openPerspectives.iterator(); i.hasNext();) {
                Perspective pers = (Perspective) i.next();

                // Views are copied into a list first, so promptClose is never called on a null
                // slot, and the loop never depends on the perspective's view count staying the
                // same while views prompt.
                ArrayList views = new ArrayList();

                int viewCount = pers.getViewCount();
                for (int j = 0; j < viewCount; j++) {
                    View v = pers.getViewAt(j);
                    if (v == null) continue;
                    views.add(v);
                }

                for (Iterator iter = views.iterator(); iter.hasNext();) {
                    View v = (View) iter.next();
                    // The first view that refuses stops the whole shutdown. Views after it are not
                    // asked, and nothing has been committed or rolled back yet.
                    boolean closeAllowed = v.promptClose();
                    if (!closeAllowed) return false;
                }
            }


            // This prompt block runs only when the workspace has an activated sync manager.
            // Without one, the code goes straight to closeWorkspace with prompting still enabled.
            SyncManager syncMan = ws.getSyncManager();
            if (syncMan != null && syncMan.isActivated()) {

                // The number of pending changes is measured by synchronizing all projects. Zero
                // skips the save/discard dialog, but the commit check below still runs.
                Synchronization sync = syncMan.synchronizeAll();
                int count = sync.getChangeCount();
                if (count > 0) {
                    // There are unsaved changes!

                    if (win != null)
                        win.toFront();

                    logger.fine("INFO: Unsaved changes found: " + count);

                    RuntimeContext rc = WorkbenchExtensions.getRuntimeContext();

                    String title = "Close without saving ?";

                    String msgText = "";
                    msgText += "There are unsaved changes: " + count + "\n";
                    msgText += "\n";
                    msgText += "Do you want to save or discard ?";
                    msgText += "\n";

                    JTextArea msgArea = new JTextArea();
                    msgArea.setText(msgText);
                    msgArea.setOpaque(false); // message-area
                    msgArea.setEditable(false);

                    JPanel msgPanel = new JPanel();
                    msgPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
                    msgPanel.add(msgArea);


                    Insets bMargins = new Insets(2, 4, 2, 4);

                    JButton buttonSave = new JButton("Save");
                    buttonSave.setMargin(bMargins);
                    buttonSave.setToolTipText("Save changes");

                    JButton buttonDiscard = new JButton("Discard");
                    buttonDiscard.setMargin(bMargins);
                    buttonDiscard.setToolTipText("Discard changes!");

                    JButton buttonCancel = new JButton("Cancel");
                    buttonCancel.setMargin(bMargins);
                    buttonCancel.setToolTipText("Cancel dialog and return to workbench...");

                    // A missing icon resource only costs the icon. The exception is logged and the
                    // dialog still appears, with text-only buttons.
                    try {
                        buttonSave.setIcon(new ImageIcon(
                                getClass().getResource("/com/dravivik/util/workbench/icons/workspace_save.gif")));

                        buttonDiscard.setIcon(new ImageIcon(
                                getClass().getResource("/com/dravivik/util/workbench/icons/discard_changes.gif")));

                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }


                    // The message area uses the button font so the text in the dialog matches the
                    // buttons and not the default text-area font.
                    msgArea.setFont(buttonSave.getFont());

                    AbstractButton[] buttons = new AbstractButton[]{
                        buttonSave,
                        buttonDiscard,
                        buttonCancel,
                    };

                    int button = rc.prompt(title, msgPanel, buttons);

                    switch (button) {
                        // Save changes
                        case 0:
                            logger.fine("INFO: Saving changes...");
                            // The commit state is read before saveAll. Saved changes are then
                            // committed only if no transaction was open before the save, and an
                            // already open transaction is left for the commit/rollback prompt
                            // below.
                            boolean wasCommitted = syncMan.isCommitted();
                            int savedCount = syncMan.saveAll();
                            logger.fine("INFO: Saved changes: " + savedCount);
                            // The user has already decided about unsaved changes, so
                            // closeWorkspace and closeProjects must not ask again.
                            promptUnsavedChanges = false;
                            if (wasCommitted) {
                                logger.fine("INFO: Committing changes...");
                                syncMan.commit();
                            }
                            break;

                        // Discard changes
                        case 1:
                            logger.fine("INFO: Discard unsaved changes: " + count);
                            promptUnsavedChanges = false;
                            break;

                        // Cancel / Return to workbench
                        default:
                            // Cancel leaves everything as it is and returns to the workbench.
                            // Nothing has been saved or discarded on this path.
                            return false;
                    }
                }


                // This is checked again after the save branch, because saveAll can leave a
                // transaction open that still needs a commit or rollback decision.
                if (!syncMan.isCommitted()) {
                    // The transaction is still open

                    if (win != null)
                        win.toFront();

                    RuntimeContext rc = WorkbenchExtensions.getRuntimeContext();

                    String title = "Commit / Rollback ?";

                    String msgText = "The transaction is not committed. \n";
                    msgText += "\n";
                    msgText += "Do you want to commit or rollback the changes ?";
                    msgText += "\n";

                    JTextArea msgArea = new JTextArea();
                    msgArea.setText(msgText);
                    msgArea.setOpaque(false); // message-area
                    msgArea.setEditable(false);

                    JPanel msgPanel = new JPanel();
                    msgPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
                    msgPanel.add(msgArea);


                    Insets bMargins = new Insets(2, 4, 2, 4);

                    JButton buttonCommit = new JButton("Commit");
                    buttonCommit.setMargin(bMargins);
                    buttonCommit.setToolTipText("Commit transaction");

                    JButton buttonRollback = new JButton("Rollback");
                    buttonRollback.setMargin(bMargins);
                    buttonRollback.setToolTipText("Rollback changes!");

                    JButton buttonCancel = new JButton("Cancel");
                    buttonCancel.setMargin(bMargins);
                    buttonCancel.setToolTipText("Cancel dialog and return to workbench...");

                    try {
                        buttonCommit.setIcon(new ImageIcon(
                                getClass().getResource("/com/dravivik/util/workbench/icons/workspace_commit.gif")));

                        buttonRollback.setIcon(new ImageIcon(
                                getClass().getResource("/com/dravivik/util/workbench/icons/rollback.gif")));

                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }


                    msgArea.setFont(buttonCommit.getFont());

                    AbstractButton[] buttons = new AbstractButton[]{
                        buttonCommit,
                        buttonRollback,
                        buttonCancel,
                    };

                    // Index 0 is Commit, 1 is Rollback, and any other value, including a dismissed
                    // dialog, cancels the shutdown.
                    int button = rc.prompt(title, msgPanel, buttons);

                    switch (button) {
                        // Commit
                        case 0:
                            logger.fine("INFO: Commit changes...");
                            syncMan.commit();
                            break;

                        // Rollback
                        case 1:
                            logger.fine("INFO: Rollback changes...");
                            syncMan.rollback();
                            break;

                        // Cancel / Return to workbench
                        default:
                            return false;
                    }
                }


            }

            // Shutdown workspace:
            // prompt for committing changes
            // prompt for closing open projects
            if (!closeWorkspace(promptUnsavedChanges)) {
                return false;
            }

        } catch (Exception e) {
            logger.fine("Workbench.shutdownNormally: FAILED >> " + e);
            logger.log(Level.SEVERE, e.getMessage(), e);

            // An exception anywhere in the steps above ends up here. The user may force the close;
            // if there is no runtime context, the shutdown continues without asking.
            RuntimeContext rc = getRuntimeContext();
            if (rc != null) {
                String title = "Error";
                String message = "An error occured while synchronizing the changes:\n\n";
                message += "" + e + "\n\n";
                message += "Do you want to close without saving ?";
                boolean force = rc.prompt(title, message);
                if (!force)
                    return false;
            }
        }


        // Shutdown workbench:
        // hide the workbench-window
        if (win != null && win.isDisplayable()) {
            logger.fine("Closing window: " + win);
            disposeWindow(win);
        }


        if (win != null) {
            win.dispose();
            logger.fine("Window closed: " + win);
        }


        // Closing perspective(s)
        logger.fine("Closing perspective(s): " + openPerspectives.size());
        // The current perspective was the last one set through setPerspective, so every opened
        // perspective has closePerspective called on it before the removal pass. A copy is walked,
        // because closing removes the perspective from the opened ones.
        for (Iterator i = new ArrayList(openPerspectives).iterator(); i.hasNext();) {
            Perspective pers = (Perspective) i.next();
            closePerspective(pers);
        }

        setPerspective(null);
        // vPerspectives is null after dispose. Removal runs from the highest index down, so each
        // removePerspectiveAt call still finds a valid index after the previous removal shrank the
        // vector.
        if (vPerspectives != null) {
            int persCount = getPerspectiveCount();
            for (int index = persCount - 1; index >= 0; index--) {
                removePerspectiveAt(index);
            }
        }


        logger.fine("Workbench.shutdownNormally: DONE");

        // A window event needs a non-null source
        if (win != null) {
            // The window is already disposed, so this synthetic WINDOW_CLOSED passes the
            // displayable check in handleWindowClosed. That call marks the workbench invisible and
            // notifies the window listeners.
            WindowEvent wev = new WindowEvent(win, WindowEvent.WINDOW_CLOSED);
            handleWindowClosed(wev);
        }

        return true;
    }


    /**
     * Hides/closes the given workbench-window.
     * Subclasses can override this to do custom operations.
     * This implementation disposes the given window.
     */
    protected void disposeWindow(Window window)
    {
        window.dispose();
    }


    /**
     * Closes the workspace, prompting the user for any unsaved changes.
     * @return true if the workspace was closed, false if the user cancelled
     *         or not all projects could be closed.
     * @throws Exception if an error occurs while rolling back the changes.
     * @see #closeWorkspace(boolean)
     */
    @Override
    public boolean closeWorkspace() throws Exception
    {
        return closeWorkspace(true);
    }


    /**
     * Closes the workspace: saves the project-references
     * ({@link #saveProjectReferences}), prompts the user to roll back
     * an uncommitted transaction, and closes all projects of the workspace
     * ({@link #closeProjects(List, boolean)}).
     * @param promptUnsavedChanges if false, unsaved changes are discarded without asking.
     * @return true if the workspace was closed.
     */
    protected boolean closeWorkspace(boolean promptUnsavedChanges) throws Exception
    {
        // With no workspace or no sync manager, there is nothing to close, and true lets the
        // shutdown go on.
        Workspace ws = getWorkspace();
        if (ws == null)
            return true;

        SyncManager synchronizer = ws.getSyncManager();
        if (synchronizer == null)
            return true;


        // collect the projects of the workspace:

        ArrayList projects = new ArrayList();

        // Projects are collected before any prompt, so closeProjects works on the set that existed
        // when closing started.
        for (Iterator i = ws.iterator(); i.hasNext();) {
            Object project = i.next();
            if (project == null)
                continue;

            projects.add(project);
        }


        // save current workspace-projects to preferences
        saveProjectReferences();


        // Prompt user for rollback of the open transaction
        if (!synchronizer.isCommitted()) {
            RuntimeContext rc = getRuntimeContext();
            String title = "Rollback transaction?";
            String msg = "The transaction is not committed. \nAre you sure to rollback the saved changes ?";
            String[] buttons = new String[]{
                "Rollback",
                "Cancel"
            };
            int button = rc.prompt(title, msg, buttons);
            // Any answer other than Rollback, including a dismissed dialog, cancels the close and
            // leaves the transaction open.
            if (button != 0) {
                // Cancel close-workspace operation
                return false;
            }

            synchronizer.rollback();
        }


        if (!projects.isEmpty()) {
            boolean rc = closeProjects(projects, promptUnsavedChanges);
            if (!rc)
                return false;

            // Even after a successful closeProjects, any project still left in the workspace makes
            // the close fail.
            if (ws.size() > 0)
                // not all projects were closed, cannot close workspace
                return false;
        }

        return true;
    }


    /**
     * Saves the references of the workspace-projects.
     * Default implementation does nothing.
     */
    protected void saveProjectReferences()
    {
        // Do nothing
    }

    /**
     * Closes the specified projects without saving the changes.
     * Prompts the user if there are unsaved changes.
     * The closed projects are removed from the workspace.
     * If the user refuses to close, no project will be closed
     * and this method returns false.
     * @return true if the given projects are closed, or
     * false if either an error occured while closing or if the user refused to
     * close the given projects.
     */
    @Override
    public boolean closeProjects(List projects)
    {
        return closeProjects(projects, true);
    }

    /**
     * @param promptUnsavedChanges if false, changes are discarted without asking.
     * Default is true.
     * @see #closeProjects(List)
     */
    @Override
    public boolean closeProjects(List projects, boolean promptUnsavedChanges)
    {
        Workspace ws = getWorkspace();
        if (ws == null)
            return true;

        // An empty workspace counts as closed, and nothing is prompted or removed.
        if (ws.size() <= 0)
            return true;

        if (promptUnsavedChanges) {
            SyncManager synchronizer = ws.getSyncManager();
            if (synchronizer != null) {
                try {
                    // Only the given projects are synchronized to count unsaved changes. Changes
                    // in other projects do not trigger the prompt.
                    Synchronization sync = synchronizer.synchronizeAll(projects.iterator());
                    int count = sync.getChangeCount();
                    if (count > 0) {
                        // There are unsaved changes

                        RuntimeContext rc = getRuntimeContext();
                        String title = "Close project without saving?";
                        String msg = ""
                                + "There are unsaved changes: " + count + "\n"
                                + "Are you sure to close the selected project(s) ?"
                                ;
                        String[] buttons = new String[]{
                            "Discard",
                            "Cancel"
                        };

                        int button = rc.prompt(title, msg, buttons);

                        // Index 0 is Discard. Any other answer leaves every project open.
                        if (button != 0) {
                            // Cancel close-projects operation
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // A synchronization failure is logged and no project is removed.
                    handleException(e);
                    return false;
                }
            }
        }

        // Close projects
        int count = projects.size();
        logger.fine(" - Closing " + count + " project(s)..");

        for (int c = 0; c < count; c++) {
            // Removing a project from the workspace discards its unsaved changes; nothing is saved
            // here.
            ws.remove(projects.get(c));
        }

        return true;
    }


    /**
     * Remove the given projects definitively. The user is asked
     * for confirmation.
     * @return true if the projects are deleted.
     * @see #closeProjects
     */
    @Override
    public boolean deleteProjects(List projects) throws Exception
    {
        Workspace ws = getWorkspace();
        if (ws == null)
            return true;

        if (ws.size() <= 0)
            return true;

        int count = projects.size();
        // An empty list returns true without prompting.
        if (count < 1) return true;


        // prompt for confirmation, delete projects:
        RuntimeContext rc = getRuntimeContext();
        String title = "Delete project ?";
        String msg = "Are you sure to delete the selected project ?";
        // The wording changes with the count: one project gets the singular title, and 3 projects
        // give "Delete 3 projects ?".
        if (count > 1) {
            title = "Delete " + count + " projects ?";
            msg = "Are you sure to delete the selected project(s) ?";
        }
        String[] buttons = new String[]{
            "Delete",
            "Cancel"
        };

        int button = rc.prompt(title, msg, buttons);

        if (button != 0) {
            return false;
        }


        // Delete projects
        logger.fine(" - Deleting " + count + " project(s)..");

        for (int c = 0; c < count; c++) {
            // Every element must be a Project, otherwise the cast throws partway through and
            // leaves earlier projects already deleted.
            ws.delete((Project) projects.get(c));
        }

        return true;
    }


    /**
     * A {@link WorkspaceLoader} is registered with the execution-manager
     * and run to load the workspace.
     * @see #loadProjectReferences
     * @see WorkspaceLoader
     */
    @Override
    public boolean loadWorkspace()
    {
        try {
            List projectRefs = loadProjectReferences();
            // No references, or an empty list, means there is nothing to load, which counts as
            // success.
            if (projectRefs == null || projectRefs.isEmpty())
                return true;

            WorkspaceLoader loader = new WorkspaceLoader(projectRefs);

            // Monitored execution:
            Platform plat = Platform.getInstance();
            ExecutionManager execMan = plat.getExecutionManager();
            // The loader is registered only for monitoring. It runs below in the current thread
            // whether or not an execution manager exists.
            if (execMan != null)
                execMan.addExecution(loader);

            loader.load();
            return true;
        } catch (Exception e) {
            // Failures are logged as warnings and reported as false. No dialog is shown.
            handleException(e);
            return false;
        }
    }

    /**
     * Returns the list of projects to load in the worspace.
     * @return null
     */
    protected List loadProjectReferences()
    {
        return null;
    }


    /**
     * Getter for property beansToolkit.
     *
     * @return Value of property beansToolkit.
     */
    @Override
    public BeansToolkit getBeansToolkit()
    {
        return this.beansToolkit;
    }


    /**
     * The content-pane created for the swing-window {@link #getWindow()}.
     * If no content-pane is set, invokes {@link #createContentPane()}.
     * @see #setContentPane
     * @see #createContentPane
     */
    protected synchronized Container getContentPane()
    {
        // The pane is created lazily on first use. A pane set through setContentPane before that
        // is kept.
        if (contentPane == null) {
            setContentPane(createContentPane());
        }

        return contentPane;
    }


    /**
     * Getter for property name.
     *
     * @return Value of property name.
     */
    @Override
    public String getName()
    {
        return this.name;
    }


    /**
     * Getter for property perspective.
     *
     * @return Value of property perspective.
     */
    @Override
    public Perspective getPerspective()
    {
        return this.perspective;
    }


    /**
     * @see Workbench#getPerspective(String)
     */
    @Override
    public Perspective getPerspective(String name)
    {
        return (Perspective) hPerspectives.get(name);
    }


    /**
     * See {@link Workbench#getPerspectiveAt(int)}.
     * Default implementation uses a Vector.
     */
    @Override
    public Perspective getPerspectiveAt(int i)
    {
        return (Perspective) vPerspectives.get(i);
    }


    /**
     * @see Workbench#getPerspectiveCount()
     */
    @Override
    public int getPerspectiveCount()
    {
        return vPerspectives.size();
    }


    /**
     * @see Workbench#getPerspectiveIndex(Perspective)
     */
    @Override
    public int getPerspectiveIndex(Perspective p)
    {
        return vPerspectives.indexOf(p);
    }


    /**
     * Getter for property runtimeContext.
     *
     * @return Value of property runtimeContext.
     */
    @Override
    public RuntimeContext getRuntimeContext()
    {
        return this.runtimeContext;
    }


    /**
     * Getter for property title.
     *
     * @return Value of property title.
     */
    @Override
    public String getTitle()
    {
        return this.title;
    }


    /**
     * A swing-window that represents this workbench.
     * If not initialized, invokes {@link #createWindow()}.
     */
    protected synchronized Window getWindow()
    {
        // The window is created lazily, so any getter that calls this, such as refreshMenuBar, can
        // cause the frame to be built.
        if (window == null) {
            setWindow(createWindow());
        }

        return window;
    }


    /**
     * Getter for the window-handler registered for the {@link #window}.
     */
    protected WindowHandler getWindowHandler()
    {
        return windowHandler;
    }


    /**
     * Getter for property workspace.
     *
     * @return Value of property workspace.
     */
    @Override
    public Workspace getWorkspace()
    {
        return this.workspace;
    }


    /**
     * Logs the given exception as a warning.
     */
    private void handleException(final Throwable e)
    {
        logger.log(Level.WARNING, "" + e, e);
    }


    /**
     * Window is being activated.
     * Invokes {@link Perspective#workbenchActivated(WindowEvent)}
     * on the {@link #getPerspective()} and
     * forwards the event to all registered {@link WindowListener}s.
     */
    protected void handleWindowActivated(final WindowEvent ev)
    {
        Perspective pers = this.perspective;
        if (pers != null)
            pers.workbenchActivated(ev);

        fireWindowActivated(ev);
    }


    /**
     * Window is being deactivated.
     * Invokes {@link Perspective#workbenchDeactivated(WindowEvent)}
     * on the {@link #getPerspective()} and
     * forwards the event to all registered {@link WindowListener}s.
     */
    protected void handleWindowDeactivated(final WindowEvent ev)
    {
        Perspective pers = this.perspective;
        if (pers != null)
            pers.workbenchDeactivated(ev);

        fireWindowDeactivated(ev);
    }


    /**
     * Window is being iconified.
     * Invokes {@link Perspective#workbenchIconified(WindowEvent)}
     * on the {@link #getPerspective()} and
     * forwards the event to all registered {@link WindowListener}s.
     */
    protected void handleWindowIconified(final WindowEvent ev)
    {
        Perspective pers = this.perspective;
        if (pers != null)
            pers.workbenchIconified(ev);

        fireWindowIconified(ev);
    }


    /**
     * Window is being deiconified.
     * Invokes {@link Perspective#workbenchDeiconified(WindowEvent)}
     * on the {@link #getPerspective()} and
     * forwards the event to all registered {@link WindowListener}s.
     */
    protected void handleWindowDeiconified(final WindowEvent ev)
    {
        Perspective pers = this.perspective;
        if (pers != null)
            pers.workbenchDeiconified(ev);

        fireWindowDeiconified(ev);
    }


    /**
     * Window has been closed.
     * Indirectly invoked by a call of {@link #shutdownNormally()}.
     * Ignores events for other windows and for windows that are still
     * displayable. Otherwise marks the workbench as not visible,
     * calls {@link #shutdownCompleted} and forwards the close-event
     * to all registered {@link WindowListener}s in a new thread.
     */
    protected void handleWindowClosed(final WindowEvent ev)
    {
        // A workbench that is not visible ignores close events. Because visible is cleared below,
        // a second WINDOW_CLOSED for the same window, whether from AWT or synthetic, is handled
        // only once.
        if (!visible)
            return;

        Window win = ev.getWindow();
        logger.fine("handleWindowClosed: " + win);
        // Events from any window other than the workbench window are dropped. Note that getWindow
        // creates a window if none exists yet.
        if (win != getWindow()) {
            return;
        }


        // Faking an event ? window not disposed...
        if (win.isDisplayable()) {
            logger.info("Ignored faked event: " + ev);
            return;
        }

        logger.fine("Workbench window closed: " + window);

        visible = false;

        shutdownCompleted();

        // Notify the window listeners of the shutdown
        new Thread(new Runnable() {
            @Override
            public void run()
            {

                Object[] ll = windowListeners.getListenerList();
                // getListenerList returns pairs of (listener class, listener), so listeners sit at
                // odd indices: with two listeners the array has length 4 and the loop visits
                // indices 1 and 3.
                for (int c = 1; c < ll.length; c += 2) {
                    ((WindowListener) ll[c]).windowClosed(ev);
                }
            }
        }
        ).start();
    }


    /**
     * Window is being closed.
     * Forwards the event to all registered {@link WindowListener}s,
     * then invokes {@link #shutdownNormally()} if the event is for
     * the workbench-window.
     */
    protected void handleWindowClosing(WindowEvent ev)
    {
        logger.finer("handleWindowClosing: " + ev.getWindow());

        // Listeners hear about the closing before shutdownNormally runs. createWindow sets
        // DO_NOTHING_ON_CLOSE, so the window only closes if the shutdown succeeds.
        fireWindowClosing(ev);


        Window win = ev.getWindow();
        // The window field is compared directly instead of calling getWindow, so a closing event
        // never causes a window to be created.
        if (win != null && win == this.window) {
            shutdownNormally();
        }
    }


    /**
     * Window has been opened.
     * Forwards the event to all registered {@link WindowListener}s.
     */
    protected void handleWindowOpened(WindowEvent ev)
    {
        fireWindowOpened(ev);
    }


    /**
     * Inserts a new perspective at a specific index.
     * Perspectives without a name are ignored.
     */
    protected synchronized void insertPerspectiveAt(Perspective pers, int i)
    {
        // A null perspective, or one whose getName returns null, is ignored without any event.
        // This keeps the name table free of null keys.
        if (pers == null) return;

        String name = pers.getName();
        if (name == null) return;

        vPerspectives.insertElementAt(pers, i);
        // Two perspectives with the same name both stay in the vector, but getPerspective(name)
        // returns only the one inserted last.
        hPerspectives.put(name, pers);

        pers.setWorkbench(this);

        // Event
        firePerspectiveAdded(pers);
    }


    /**
     * Installs the given perspective to the swing-user-interface:
     * sets this workbench as the workbench of the perspective
     * ({@link Perspective#setWorkbench(Workbench)}), then installs
     * the menu-bar ({@link #installMenuBar}) and the component
     * ({@link #installContentPane}) of the perspective.
     * @param newPerspective null if nothing should be installed.
     */
    protected void installPerspective(Perspective newPerspective)
    {
        logger.fine("## Workbench.installPerspective: " + newPerspective);

        if (newPerspective != null) {
            // The workbench is assigned again here because uninstallPerspective clears it, and an
            // activated perspective must point at this workbench.
            newPerspective.setWorkbench(this);

            installMenuBar(newPerspective);
            installContentPane(newPerspective);

            // Debug
            Platform.getInstance().debugReference(newPerspective);
        }
    }


    /**
     * Installs the menu-bar of the given perspective to this
     * workbench by calling {@link ToolGroup#createInstance}
     * on the menu-group of the perspective.
     * This method also adds the {@link #menuGroupListener} to the
     * menu-group to monitor any updates (addition/remove).
     * @see #setMenuBar
     * @see #setMenuGroup
     */
    protected void installMenuBar(Perspective newPerspective)
    {
        ToolGroup menuGroup = newPerspective.getMenuGroup();
        // The menu group is stored before the menu bar is built, so refreshMenuBar sees the new
        // group's child count.
        setMenuGroup(menuGroup);

        if (menuGroup != null) {
            ToolContext ctx = getWorkbenchToolContext();
            JMenuBar menuBar = (JMenuBar) menuGroup.createInstance(ctx, JMenuBar.class);

            setMenuBar(menuBar);
            refreshMenuBar();

            // The listener is added after the first refresh. Later additions or removals of
            // children then show or hide the menu bar.
            menuGroup.addToolListener(menuGroupListener);
        }
        else {
            setMenuBar(null);
        }
    }


    /**
     * Installs the client-area of the given perspective to this
     * workbench by calling {@link Perspective#getComponent()} and
     * adding it to the {@link #window}'s content-pane.
     * @param newPerspective the perspective.
     * @see #setContentPane
     * @see #setWindow
     */
    protected void installContentPane(Perspective newPerspective)
    {
        Component component = newPerspective.getComponent();
        if (component != null) {
            ((JFrame) getWindow()).getContentPane().add(component);
        }
    }


    /**
     * Installs a view into the content-pane.
     */
    protected void installView(View view)
    {
        Component comp = view.getComponent();

        if (comp != null) {
            getContentPane().add(comp);
        }
    }


    /**
     * @see Workbench#isVisible
     */
    @Override
    public boolean isVisible()
    {
        return this.visible;
    }


    /**
     * Opens a perspective in the workbench.
     * Activates the perspective ({@link #setPerspective}).
     */
    @Override
    public synchronized void openPerspective(Perspective p)
    {
        if (p == null)
            return;

        // Opening the perspective that is already active does nothing and fires no events.
        if (p == getPerspective())
            return;

        // this method adds the perspective to opened/active
        // and fires open and activation-events.
        setPerspective(p);
    }


    /**
     * Removes the given perspective from the workbench.
     * If a perspective is removed, it is also closed ({@link #closePerspective}).
     * @see #closePerspective
     * @see #addPerspective
     */
    @Override
    public synchronized void removePerspective(Perspective pers)
    {
        if (pers == null) return;

        // Only perspectives added to this workbench are removed; any other is ignored. A
        // deactivated or closed perspective has no workbench but is still listed here.
        if (!vPerspectives.contains(pers))
            return;

        closePerspective(pers);

        vPerspectives.removeElement(pers);
        String name = pers.getName();
        if (name != null) {
            Object o = hPerspectives.get(name);
            // The name entry is removed only when it still maps to this instance. A later
            // perspective with the same name keeps its entry.
            if (o == pers) {
                hPerspectives.remove(name);
            }
        }

        // The workbench is cleared after closePerspective, so the perspective's shutdown still
        // runs while it belongs to this workbench.
        pers.setWorkbench(null);

        // Event
        firePerspectiveRemoved(pers);
    }


    /**
     * Removes the perspective at the specified index.
     */
    @Override
    public synchronized void removePerspectiveAt(int i)
    {
        removePerspective(getPerspectiveAt(i));
    }


    /**
     * Setter for property beansToolkit.
     *
     * @param newBeansToolkit New value of property beansToolkit.
     */
    public void setBeansToolkit(BeansToolkit newBeansToolkit)
    {
        this.beansToolkit = newBeansToolkit;
    }


    /**
     * Setter for property contentPane.
     * @param newContentPane New value of property contentPane.
     * @see #setWindow
     */
    protected void setContentPane(Container newContentPane)
    {
        this.contentPane = newContentPane;
    }


    /**
     * Setter for property name.
     *
     * @param newName New value of property name.
     */
    public void setName(String newName)
    {
        this.name = newName;
    }


    /**
     * Setter for property perspective.
     *
     * @param newPerspective New value of property perspective.
     */
    @Override
    public synchronized void setPerspective(Perspective newPerspective)
    {
        // dispose sets openPerspectives to null, so once the workbench is disposed every call here
        // returns without touching the window.
        if (openPerspectives == null) {
            // Workbench disposed
            return;
        }

        Perspective old = this.perspective;
        if (old == newPerspective) {
            // same perspective
            return;
        }

        if (old != null) {
            // Uninstalls the previous perspective, if any
            try {
                // A failure while uninstalling the old perspective is only logged, so switching to
                // the new perspective still goes ahead.
                uninstallPerspective(old);
            } catch (Throwable e) {
                handleException(e);
            }
        }


        // The pane is cleared even when old is null or belongs to another workbench, so the new
        // perspective's component is always the only child.
        getContentPane().removeAll();


        this.perspective = newPerspective;

        boolean opened = false;

        if (newPerspective != null) {

            // The new perspective is opened, if its component was never initialized.
            // It is installed and added to openPerspectives.

            opened = !newPerspective.isComponentInitialized();

            try {
                installPerspective(newPerspective);
            } catch (Throwable e) {
                handleException(e);
            }

            // Reactivating a perspective does not add it to openPerspectives twice.
            if (!openPerspectives.contains(newPerspective)) {
                openPerspectives.add(newPerspective);
            }

        }


        // The window is validated and repainted before any listener is called, so listeners see
        // the new layout.
        getWindow().validate();
        getWindow().repaint();


        // Events
        if (old != null) {
            // Event order is fixed: deactivated for the old perspective, then opened (first time
            // only), then activated for the new one. Switching to null fires only the
            // deactivation.
            firePerspectiveDeactivated(old);
        }

        if (opened) {
            firePerspectiveOpened(newPerspective);
        }

        if (newPerspective != null) {
            firePerspectiveActivated(newPerspective);
        }
    }


    /**
     * Setter for property runtimeContext.
     *
     * @param newRuntimeContext New value of property runtimeContext.
     */
    public void setRuntimeContext(RuntimeContext newRuntimeContext)
    {
        this.runtimeContext = newRuntimeContext;
    }


    /**
     * Setter for property title.
     *
     * @param newTitle New value of property title.
     */
    public void setTitle(String newTitle)
    {
        this.title = newTitle;
    }


    /**
     * @see #isVisible
     */
    protected void setVisible(boolean newVisible)
    {
        this.visible = newVisible;
    }


    /**
     * Setter for property window.
     *
     * @param newWindow New value of property window.
     */
    protected void setWindow(Window newWindow)
    {
        this.window = newWindow;
    }


    /**
     * Setter for property workspace.
     *
     * @param newWorkspace New value of property workspace.
     */
    public void setWorkspace(Workspace newWorkspace)
    {
        this.workspace = newWorkspace;
    }


    /**
     * Shows the workbench: makes the window visible if not visible,
     * otherwise deiconifies it and brings it to front.
     */
    @Override
    public synchronized void show()
    {
        Window win = getWindow();
        if (win == null) {
            return;
        }

        // A visible workbench is deiconified and brought to front without another refresh. Only
        // the first show calls refresh before the window appears.
        if (visible) {
            // bring to front
            if (win instanceof Frame) {
                Frame frame = (Frame) win;
                if (frame.getState() == Frame.ICONIFIED) {
                    frame.setState(Frame.NORMAL);
                }
            }

            win.toFront();
        } else {

            refresh();

            win.setVisible(true);
            setVisible(true);
        }
    }


    /**
     * Invoked after the workbench-window has been closed.
     * Default implementation does nothing.
     */
    protected void shutdownCompleted()
    {
        // empty
    }


    /**
     * Saves the current workbench-state for reuse
     * when restarting the workbench.
     * Default implementation does nothing.
     */
    protected void savePreferences()
    {
        // Do nothing
    }


    /**
     * Uninstalls the components added by the given perspective.
     * Called during {@link #setPerspective}.
     * During this method the following perspective-method is invoked:
     * <ul>
     * <li> {@link Perspective#setWorkbench(Workbench)}
     * </ul>
     * @param oldPerspective The perspective that removes all the components added to this workbench.
     */
    protected void uninstallPerspective(Perspective oldPerspective)
    {
        if (oldPerspective == null)
            return;

        // A perspective owned by another workbench is left alone, and so are this workbench's menu
        // bar and content.
        if (oldPerspective.getWorkbench() != this)
            return;

        ((JFrame) getWindow()).setJMenuBar(null);
        getContentPane().removeAll();

        // uninstall listener

        if (this.menuGroup != null)
            menuGroup.removeToolListener(menuGroupListener);

        oldPerspective.setWorkbench(null);
    }


    /**
     * Refreshes the perspective and other gui-components.
     * Refreshes the currently installed menu-bar.
     * @see Perspective#refresh
     */
    @Override
    public void refresh()
    {
        if (this.perspective != null) {
            logger.fine("Refresh: " + perspective);
            this.perspective.refresh();
        }

        refreshMenuBar();
    }


    /**
     * Adds the given listener to the list of listeners
     * for the workbench-window events.
     */
    @Override
    public void addWindowListener(WindowListener l)
    {
        windowListeners.add(WindowListener.class, l);

    }


    /**
     * Removes the given listener from the list of listeners
     * for the workbench-window events.
     */
    @Override
    public void removeWindowListener(WindowListener l)
    {
        windowListeners.remove(WindowListener.class, l);
    }


    protected synchronized void fireWindowClosing(WindowEvent ev)
    {

        Object[] ll = windowListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WindowListener) ll[c]).windowClosing(ev);
        }
    }


    protected synchronized void fireWindowClosed(WindowEvent ev)
    {

        Object[] ll = windowListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WindowListener) ll[c]).windowClosed(ev);
        }
    }


    protected synchronized void fireWindowOpened(WindowEvent ev)
    {

        Object[] ll = windowListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WindowListener) ll[c]).windowOpened(ev);
        }
    }


    protected synchronized void fireWindowActivated(WindowEvent ev)
    {

        Object[] ll = windowListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WindowListener) ll[c]).windowActivated(ev);
        }
    }


    protected synchronized void fireWindowDeactivated(WindowEvent ev)
    {

        Object[] ll = windowListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WindowListener) ll[c]).windowDeactivated(ev);
        }
    }


    protected synchronized void fireWindowIconified(WindowEvent ev)
    {

        Object[] ll = windowListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WindowListener) ll[c]).windowIconified(ev);
        }
    }


    protected synchronized void fireWindowDeiconified(WindowEvent ev)
    {

        Object[] ll = windowListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WindowListener) ll[c]).windowDeiconified(ev);
        }
    }


    /**
     * Getter for property menuBar.
     *
     * @return Value of property menuBar.
     */
    protected JMenuBar getMenuBar()
    {
        return this.menuBar;
    }


    /**
     * Setter for property menuBar.
     *
     * @param newMenuBar New value of property menuBar.
     */
    protected void setMenuBar(JMenuBar newMenuBar)
    {
        this.menuBar = newMenuBar;
    }


    /**
     * Refreshes the menu-bar:
     * the menu-bar is shown on the frame only if the
     * menu-group has children.
     */
    protected void refreshMenuBar()
    {
        JFrame frame = (JFrame) getWindow();
        boolean showMenuBar = false;

        ToolGroup group = getMenuGroup();
        // The menu bar is shown only when the menu group has at least one child. An empty or
        // missing group removes any menu bar from the frame.
        if (group != null && group.getChildCount() > 0) {
            showMenuBar = true;
        }

        if (showMenuBar) {
            JMenuBar bar = getMenuBar();

            // setJMenuBar is called only when the bar really changes, so repeated refreshes from
            // tool events do not rebuild the frame layout.
            if (frame.getJMenuBar() != bar) {
                frame.setJMenuBar(bar);
            }
        }
        else {
            if (frame.getJMenuBar() != null) {
                frame.setJMenuBar(null);
            }
        }
    }


    /**
     * Getter for property menuGroup.
     *
     * @return Value of property menuGroup.
     */
    protected ToolGroup getMenuGroup()
    {
        return this.menuGroup;
    }


    /**
     * The menu-group for the menu-bar.
     * @param menuGroup the menu-group.
     * @see #refreshMenuBar
     */
    protected void setMenuGroup(ToolGroup menuGroup)
    {
        this.menuGroup = menuGroup;
    }


    /**
     * Registers the given listener for events
     * when perspectives are added/removed...
     */
    @Override
    public void addWorkbenchListener(WorkbenchListener l)
    {
        workbenchListeners.add(WorkbenchListener.class, l);
    }


    @Override
    public void removeWorkbenchListener(WorkbenchListener l)
    {
        workbenchListeners.remove(WorkbenchListener.class, l);
    }


    protected synchronized void firePerspectiveAdded(Perspective pers)
    {

        Object[] ll = workbenchListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WorkbenchListener) ll[c]).perspectiveAdded(pers);
        }
    }


    protected synchronized void firePerspectiveRemoved(Perspective pers)
    {

        Object[] ll = workbenchListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WorkbenchListener) ll[c]).perspectiveRemoved(pers);
        }
    }


    protected synchronized void firePerspectiveOpened(Perspective pers)
    {

        Object[] ll = workbenchListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WorkbenchListener) ll[c]).perspectiveOpened(pers);
        }
    }


    protected synchronized void firePerspectiveClosed(Perspective pers)
    {

        Object[] ll = workbenchListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WorkbenchListener) ll[c]).perspectiveClosed(pers);
        }
    }


    protected synchronized void firePerspectiveActivated(Perspective pers)
    {

        Object[] ll = workbenchListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WorkbenchListener) ll[c]).perspectiveActivated(pers);
        }
    }


    protected synchronized void firePerspectiveDeactivated(Perspective pers)
    {
        Object[] ll = workbenchListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WorkbenchListener) ll[c]).perspectiveDeactivated(pers);
        }
    }


    protected synchronized void fireViewProviderAdded(ViewProvider vp)
    {
        Object[] ll = workbenchListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WorkbenchListener) ll[c]).viewProviderAdded(vp);
        }
    }


    protected synchronized void fireViewProviderRemoved(ViewProvider vp)
    {
        Object[] ll = workbenchListeners.getListenerList();
        for (int c = 1; c < ll.length; c += 2) {
            ((WorkbenchListener) ll[c]).viewProviderRemoved(vp);
        }
    }


    @Override
    public boolean isPerspectiveActivated(Perspective p)
    {
        return (p == getPerspective());
    }


    @Override
    public boolean isPerspectiveOpened(Perspective p)
    {
        return openPerspectives.contains(p);
    }


    @Override
    public void addViewProvider(ViewProvider vp)
    {
        if (vp == null)
            return;

        // Providers are not deduplicated. Adding the same provider twice lists it twice and fires
        // two added events.
        viewProviders.add(vp);

        fireViewProviderAdded(vp);
    }


    @Override
    public ViewProvider getViewProviderAt(int i)
    {
        return (ViewProvider) viewProviders.get(i);
    }


    @Override
    public int getViewProviderCount()
    {
        return viewProviders.size();
    }


    @Override
    public ViewProvider getViewProvider(String id)
    {
        for (Iterator i = viewProviders.iterator(); i.hasNext();) {
            ViewProvider vp = (ViewProvider) i.next();
            // id must not be null. The first provider with an equal id wins.
            if (id.equals(vp.getId())) {
                return vp;
            }
        }

        return null;
    }


    @Override
    public void removeViewProvider(ViewProvider vp)
    {
        // The removed event fires only when the provider was actually in the list, and only one
        // occurrence is removed.
        if (viewProviders.remove(vp)) {
            // Event
            fireViewProviderRemoved(vp);
        }
    }


    /**
     * Getter for property beanDropSupport.
     * @return Value of property beanDropSupport.
     */
    @Override
    public BeanDropSupport getBeanDropSupport()
    {
        return this.beanDropSupport;
    }


    /**
     * Setter for property beanDropSupport.
     * @param beanDropSupport New value of property beanDropSupport.
     */
    public void setBeanDropSupport(BeanDropSupport beanDropSupport)
    {
        this.beanDropSupport = beanDropSupport;
    }


    /**
     * @return default implementation; a {@link WorkbenchSelectionManager}.
     */
    @Override
    public SelectionManager getSelectionManager()
    {
        // The default selection manager is created lazily. A manager set beforehand is kept.
        if (this.selectionManager == null) {
            setSelectionManager(new WorkbenchSelectionManager(this));
        }

        return this.selectionManager;
    }


    /**
     * @param selectionManager the manager.
     */
    protected void setSelectionManager(SelectionManager selectionManager)
    {
        this.selectionManager = selectionManager;
    }


    /**
     * @return the preferences-page at the given index.
     */
    @Override
    public PreferencesPage getPreferencesPageAt(int i)
    {
        return (PreferencesPage) preferencesPages.get(i);
    }


    @Override
    public int getPreferencesPageCount()
    {
        return preferencesPages.size();
    }


    @Override
    public void addPreferencesPage(PreferencesPage page)
    {
        if (page == null)
            return;

        // Pages are kept unique, so a page that comes both from the plugin context and through the
        // listener is listed once.
        if (preferencesPages.contains(page))
            return;

        preferencesPages.add(page);
    }


    @Override
    public void removePreferencesPage(PreferencesPage page)
    {
        preferencesPages.remove(page);
    }


    @Override
    public ClipboardManager getClipboardManager()
    {
        return this.clipboardManager;
    }


    public void setClipboardManager(ClipboardManager clipboardManager)
    {
        this.clipboardManager = clipboardManager;
    }


    @Override
    public void switchWorkspace()
    {
        try {
            Workspace ws = getWorkspace();
            // Without a workspace or a sync manager, the call silently does nothing.
            if (ws == null) {
                // Cannot switch database
                return;
            }

            SyncManager syncMan = ws.getSyncManager();
            if (syncMan == null) {
                // Cannot switch database
                return;
            }

            syncMan.openSwitchDatabaseDialog(this);

        } catch (Exception e) {
            handleException(e);
        }
    }


    /**
     * Factory method that creates a new {@link WorkbenchToolContext}.
     * @return a context for this workbench.
     */
    protected WorkbenchToolContext createWorkbenchToolContext()
    {
        return new WorkbenchToolContext();
    }


    /**
     * The context used to create tools.
     * If not set, {@link #createWorkbenchToolContext()} is called lazily when
     * the context is needed.
     */
    @Override
    public WorkbenchToolContext getWorkbenchToolContext()
    {
        // The context is created lazily through the factory and initialized in
        // setWorkbenchToolContext.
        if (this.workbenchToolContext == null) {
            setWorkbenchToolContext(createWorkbenchToolContext());
        }

        return this.workbenchToolContext;
    }


    /**
     * If not null, the initialization-method of the context is invoked
     * (= {@link WorkbenchToolContext#initWorkbenchToolContext(Platform,Workspace,Workbench)}).
     */
    public void setWorkbenchToolContext(WorkbenchToolContext workbenchToolContext)
    {
        this.workbenchToolContext = workbenchToolContext;

        if (workbenchToolContext != null) {
            Platform plat = Platform.getInstance();
            // The context is initialized with the workspace present at this moment. If it is set
            // before setWorkspace, it receives a null workspace.
            Workspace ws = getWorkspace();
            workbenchToolContext.initWorkbenchToolContext(plat, ws, this);
        }
    }


    @Override
    public UndoManager getUndoManager()
    {
        return this.undoManager;
    }


    public void setUndoManager(WorkbenchUndoManager undoManager)
    {
        this.undoManager = undoManager;
    }


    @Override
    public void addUndoableEditListener(UndoableEditListener l)
    {
        // When no undo manager is set, adding or removing listeners does nothing.
        WorkbenchUndoManager um = this.undoManager;
        if (um != null) {
            um.addUndoableEditListener(l);
        }
    }


    @Override
    public void removeUndoableEditListener(UndoableEditListener l)
    {
        WorkbenchUndoManager um = this.undoManager;
        if (um != null) {
            um.removeUndoableEditListener(l);
        }
    }
}
