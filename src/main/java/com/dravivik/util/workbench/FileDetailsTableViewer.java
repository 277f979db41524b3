/*
 * Shows a list of files as a sortable Swing table inside a panel, and turns user actions on it
 * into selection updates, drags, popup menus and action events. setFiles fills the
 * FileDetailsTableModel, while the columns come from registered TableColumnProvider objects and
 * are rebuilt whenever that list changes. A header click moves one key comparator to the front of
 * the FileComparator chain and hands the chain back to the model. Row selection changes flow into
 * a FileDetailsSelection that maps row indexes to File beans. A drag gesture collects the selected
 * files for the DefaultDragSourceHandler, and a double click fires an ActionEvent to the
 * registered listeners.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.Data;
import com.dravivik.util.FileType;
import com.dravivik.util.FileTypeRegistry;
import com.dravivik.util.beans.AbstractSelection;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.BeanObserver;
import com.dravivik.util.beans.DefaultDragSourceHandler;
import com.dravivik.util.beans.Selectable;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.table.TableColumnProvider;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.tooling.ToolGroup;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

public class FileDetailsTableViewer
    extends JPanel
    implements FileViewer, BeanObserver, Selectable {

    private static final long serialVersionUID = -5523001096097057621L;

    /**
     * Created in initFileDetailsTableViewer and shared by the table, the drag handler, getBeanAt
     * and sortColumn; it is the only source of File objects for a row index.
     */
    private FileDetailsTableModel model;

    private BeansToolkit beansToolkit;

    private BeanDropSupport beanDropSupport;

    private FileTypeRegistry fileTypeRegistry;
    
    /**
     * Raw list of TableColumnProvider objects; its order is the left-to-right order of the columns
     * built by refreshTableColumns.
     */
    private List tableColumnProviders;

    /**
     * Owned by this viewer and installed on the table once; refreshTableColumns empties and
     * refills it rather than replacing it, so the table keeps the same model object.
     */
    private TableColumnModel columnModel;

    private JScrollPane jScrollPane = null;

    private JTable jTable = null;

    private DragGestureHandler dragGestureHandler = new DragGestureHandler();

    private DefaultDragSourceHandler dragSourceHandler = new DefaultDragSourceHandler();

    private FileDetailsSelection fileDetailsSelection;

    private ToolGroup popupMenuToolGroup;

    /**
     * AWTEventMulticaster chain of listeners; stays null until the first addActionListener, which
     * fireActionPerformed checks for.
     */
    private transient ActionListener actionListeners;

    /**
     * Composite chain whose first entry is the primary sort key; the four key comparators below
     * are single instances that sortColumn moves within it.
     */
    private FileComparator fileComparator;

    private FileNameComparator fileNameComparator;

    private FileSizeComparator fileSizeComparator;

    private FileTypeComparator fileTypeComparator;

    private FileModifiedComparator fileModifiedComparator;

    private static final Logger logger = Logger
        .getLogger(FileDetailsTableViewer.class.getName());

    protected class DragGestureHandler
        implements DragGestureListener {

        public DragGestureHandler() {
        }

        /**
         * Runs on the event thread when the recognizer sees a drag on the table; it drags the
         * files of the selected rows, not the row under the pointer.
         */
        public void dragGestureRecognized(DragGestureEvent dge) {
            int[] rows = FileDetailsTableViewer.this.getJTable()
                .getSelectedRows();
            if (rows == null) {
                return;
            }
            if (rows.length < 1) {
                return;
            }
            ArrayList beans = new ArrayList();
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                File file = FileDetailsTableViewer.this.model.getFileAt(row);
                // Rows whose model entry is null are skipped, so the drag may carry fewer beans
                // than rows selected.
                if (file != null) {
                    beans.add(file);
                }
            }
            // If none of the selected rows yields a file, no drag starts at all.
            if (beans.isEmpty()) {
                return;
            }
            // The drop support is read again at each gesture, so a setBeanDropSupport call after
            // construction still reaches the drag source handler.
            FileDetailsTableViewer.this.dragSourceHandler
                .setBeanDropSupport(FileDetailsTableViewer.this
                    .getBeanDropSupport());
            FileDetailsTableViewer.this.dragSourceHandler.startDrag(dge, beans);
        }
    }

    /**
     * Chains key comparators: the first one that returns non-zero decides, so index 0 is the
     * primary key and later entries break its ties.
     */
    protected static class FileComparator
        implements Comparator {

        private List comparators = new ArrayList();

        public FileComparator() {
            super();
        }

        /**
         * Example: chain [size, name] with two 10-byte files "b" and "a" gives size 0, then name
         * decides and "a" sorts first.
         */
        public int compare(Object a, Object b) {
            File fa = (File) a;
            File fb = (File) b;
            int num = comparators.size();
            for (int i = 0; i < num; i++) {
                int result = ((Comparator) comparators.get(i)).compare(fa, fb);
                if (result != 0) {
                    return result;
                }
            }
            // When every key ties or the chain is empty, the order falls back to the identity hash
            // codes of the two File objects, so this method never returns 0.
            int aHash = System.identityHashCode(fa);
            int bHash = System.identityHashCode(fb);
            return aHash < bHash ? -1 : 1;
        }

        public int getComparatorCount() {
            return comparators.size();
        }

        public Comparator getComparatorAt(int i) {
            return (Comparator) comparators.get(i);
        }

        public boolean containsComparator(Comparator c) {
            return comparators.contains(c);
        }

        public void insertComparatorAt(Comparator c, int i) {
            comparators.add(i, c);
        }

        public void addComparator(Comparator c) {
            comparators.add(c);
        }

        public void removeComparator(Comparator c) {
            comparators.remove(c);
        }

        public void removeComparatorAt(int i) {
            comparators.remove(i);
        }

        public void removeAllComparators() {
            comparators.clear();
        }
    }

    protected static class FileNameComparator
        implements Comparator {

        private boolean ascending = true;

        public FileNameComparator() {
            super();
        }

        /**
         * Ordering has two levels: first directory versus file, then the lower-cased name, so
         * "Zeta" and "alpha" compare as "zeta" and "alpha".
         */
        public int compare(Object a, Object b) {
            File fa = (File) a;
            File fb = (File) b;
            boolean aDir = fa.isDirectory();
            boolean bDir = fb.isDirectory();
            // Example ascending: folder "b" against file "a.txt" returns -1, so the folder comes
            // first even though its name sorts later; descending reverses only the sign.
            if (aDir != bDir) { // Folder kommen (aufsteigend) vor Files ...
                if (ascending) {
                    return aDir ? -1 : 1;
                } else {
                    return aDir ? 1 : -1;
                }
            }
            String aName = fa.getName().toLowerCase();
            String bName = fb.getName().toLowerCase();
            if (ascending) {
                // Uses String.compareTo on the lower-cased names, which orders by UTF-16 code
                // units, not by locale rules.
                return aName.compareTo(bName);
            } else {
                return bName.compareTo(aName);
            }
        }

        public boolean isAscending() {
            return ascending;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }
    }

    protected static class FileSizeComparator
        implements Comparator {

        private boolean ascending = true;

        public FileSizeComparator() {
            super();
        }

        /**
         * File.length() gives 0 for a file that does not exist, so such files sort together with
         * empty files.
         */
        public int compare(Object a, Object b) {
            File fa = (File) a;
            File fb = (File) b;
            long aSize = fa.length();
            long bSize = fb.length();
            // Equal sizes return 0, leaving the decision to the next comparator in the
            // FileComparator chain.
            if (aSize == bSize) {
                return 0;
            } else if (ascending) {
                return aSize < bSize ? -1 : 1;
            } else {
                return aSize < bSize ? 1 : -1;
            }
        }

        public boolean isAscending() {
            return ascending;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }
    }

    /**
     * Not static, unlike its sibling comparators, because it reads the viewer's fileTypeRegistry
     * at each compare, so a later setFileTypeRegistry changes the ordering.
     */
    protected class FileTypeComparator
        implements Comparator {

        private boolean ascending = true;

        public FileTypeComparator() {
            super();
        }

        public int compare(Object a, Object b) {
            File fa = (File) a;
            File fb = (File) b;
            // With no registry set, the whole type step is skipped and only the extensions are
            // compared.
            if (fileTypeRegistry != null) {
                FileType aType = fileTypeRegistry.getFileType(fa);
                FileType bType = fileTypeRegistry.getFileType(fb);
                // The types are compared by reference: the same FileType instance counts as equal
                // and goes straight on to the extension comparison.
                if (aType != bType) { // wenigstens einer der beiden kennt seinen Typ ...
                    // A file whose type the registry cannot resolve sorts before a known type when
                    // ascending, and after it when descending.
                    if (aType == null) {
                        return ascending ? -1 : 1;
                    } else if (bType == null) {
                        return ascending ? 1 : -1;
                    }
                    String aTypeName = aType.getName();
                    String bTypeName = bType.getName();
                    // If either type name is null, or both names are equal, the extension
                    // comparison below decides instead.
                    if (aTypeName != null && bTypeName != null) {
                        if (ascending) { // name compare ascending
                            int result = aTypeName.compareTo(bTypeName);
                            if (result != 0) {
                                return result;
                            }
                        } else { // name compare descending
                            int result = bTypeName.compareTo(aTypeName);
                            if (result != 0) {
                                return result;
                            }
                        }
                    }
                }
            }
            // compare extensions
            String aName = fa.getName();
            String bName = fb.getName();
            // The extension is taken from the last dot, dot included, and lower-cased:
            // "Report.TAR.GZ" yields ".gz".
            int dot = aName.lastIndexOf(".");
            String aExt = "";
            if (dot >= 0) {
                aExt = aName.substring(dot).toLowerCase();
            }
            dot = bName.lastIndexOf(".");
            String bExt = "";
            if (dot >= 0) {
                bExt = bName.substring(dot).toLowerCase();
            }
            if (ascending) {
                return aExt.compareTo(bExt);
            } else {
                return bExt.compareTo(aExt);
            }
        }

        public boolean isAscending() {
            return ascending;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }
    }

    protected static class FileModifiedComparator
        implements Comparator {

        private boolean ascending = true;

        public FileModifiedComparator() {
            super();
        }

        /**
         * File.lastModified() yields 0 for a missing file or on an I/O error, so such files sort
         * as the oldest when ascending.
         */
        public int compare(Object a, Object b) {
            File fa = (File) a;
            File fb = (File) b;
            long aTime = fa.lastModified();
            long bTime = fb.lastModified();
            // Equal times return 0 so the next key in the FileComparator chain can decide.
            if (aTime == bTime) {
                return 0;
            } else if (ascending) {
                return aTime < bTime ? -1 : 1;
            } else {
                return aTime < bTime ? 1 : -1;
            }
        }

        public boolean isAscending() {
            return ascending;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }
    }

    /**
     * Keeps a map from row index to the File bean that was selected at that row, so a deselected
     * row can remove exactly the bean it had added.
     */
    protected class FileDetailsSelection
        extends AbstractSelection {

        private Map selected = new HashMap();

        public FileDetailsSelection() {
            super(FileDetailsTableViewer.this);
        }

        /**
         * Wraps the given index alone in a one-element TreePath, using Data.toInteger to box it.
         */
        public TreePath getSelectionPathAt(int i) {
            return new TreePath(Data.toInteger(i));
        }

        /**
         * Only the rows in the event's first..last range are checked, and the table's live
         * selection state decides each row, not the event's flags.
         */
        protected synchronized void handleSelectionModelValueChanged(
            ListSelectionEvent e) {
            int first = e.getFirstIndex();
            int last = e.getLastIndex();
            JTable tab = FileDetailsTableViewer.this.getJTable();
            for (int i = first; i <= last; i++) {
                boolean sel = tab.isRowSelected(i);
                Integer rowKey = Data.toInteger(i);
                if (sel) {
                    Object old = selected.get(rowKey);
                    Object bean = FileDetailsTableViewer.this.getBeanAt(i);
                    // The bean at a selected row can differ from the stored one if the model has
                    // changed under the row; the old bean is then removed before the new one is
                    // added.
                    if (old != bean) {
                        if (old != null) {
                            removeSelectedObject(old);
                        }
                        if (bean != null) {
                            selected.put(rowKey, bean);
                            // New beans are appended at the current end, so the selection keeps
                            // the order in which the rows were reported.
                            insertSelectedObjectAt(bean, getSelectedObjectCount());
                        } else {
                            selected.remove(rowKey);
                        }
                    }
                } else {
                    // Map.remove returns the bean stored for the row, or null if the row held
                    // none, so only beans that were added get removed.
                    Object old = selected.remove(rowKey);
                    if (old != null) {
                        removeSelectedObject(old);
                    }
                }
            }
        }

        public int removeSelectedObjects() {
            return FileDetailsTableViewer.this.actionDelete();
        }

        public int copySelectedObjects() {
            return FileDetailsTableViewer.this.actionCopy();
        }

        public int cutSelectedObjects() {
            return FileDetailsTableViewer.this.actionCut();
        }

        public boolean isPasteSupported() {
            return true;
        }

        public int pasteObjects() {
            return FileDetailsTableViewer.this.actionPaste();
        }
    }

    /**
     * This is the default constructor
     */
    public FileDetailsTableViewer() {
        // initialize must run first: it creates the table through getJTable, which the setup in
        // initFileDetailsTableViewer then configures.
        super();
        initialize();
        initFileDetailsTableViewer();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        // A single-row GridLayout makes the scroll pane fill the whole panel; the 377 x 243 size
        // only applies until a parent layout resizes the panel.
        GridLayout gridLayout = new GridLayout();
        gridLayout.setRows(1);
        this.setLayout(gridLayout);
        this.setSize(new Dimension(377, 243));
        this.add(getJScrollPane(), null);
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        // Lazy creation; the first call also creates the table through getJTable and sets it as
        // the viewport view.
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getJTable());
        }
        return jScrollPane;
    }

    /**
     * This method initializes jTable
     * 
     * @return javax.swing.JTable
     */
    private JTable getJTable() {
        // Lazy creation, so every caller shares one table; the listeners below are attached only
        // once, when the table is first built.
        if (jTable == null) {
            jTable = new JTable();
            jTable.addKeyListener(new java.awt.event.KeyListener() {

                public void keyPressed(java.awt.event.KeyEvent e) {
                }

                public void keyTyped(java.awt.event.KeyEvent e) {
                    logger.fine("keyTyped: " + e);
                }

                public void keyReleased(java.awt.event.KeyEvent e) {
                }
            });
            jTable.addMouseListener(new MouseListener() {

                public void mouseClicked(java.awt.event.MouseEvent e) {
                    int clicks = e.getClickCount();
                    // Only a click count of exactly 2 opens; a third click in the same burst
                    // reports 3 and is ignored.
                    if (clicks == 2) { // Doppelklick
                        openSelectedObjects();
                    }
                }

                public void mousePressed(java.awt.event.MouseEvent ev) {
                    // The popup trigger is checked on both press and release because Swing
                    // platforms report it on different ones.
                    if (ev.isPopupTrigger()) {
                        showContextPopupMenu(ev.getX(), ev.getY());
                    }
                }

                public void mouseReleased(java.awt.event.MouseEvent ev) {
                    if (ev.isPopupTrigger()) {
                        showContextPopupMenu(ev.getX(), ev.getY());
                    }
                }

                public void mouseEntered(java.awt.event.MouseEvent e) {
                }

                public void mouseExited(java.awt.event.MouseEvent e) {
                }
            });
        }
        return jTable;
    }

    /**
     * Returns the panel, not the table, so callers embed the scroll pane and table together.
     */
    public Component getComponent() {
        return this;
    }

    protected void initFileDetailsTableViewer() {
        // The model must exist before setModel and before refreshTableColumns, which hands it to
        // each column provider.
        this.model = new FileDetailsTableModel();
        JTable table = getJTable();
        // Columns keep their own widths and the table scrolls horizontally instead of squeezing
        // them into the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setRowMargin(0);
        table.setModel(model);
        // The provider list must be created before refreshTableColumns iterates it; it starts
        // empty, so the table shows no columns until a provider is added.
        this.tableColumnProviders = new ArrayList();
        this.columnModel = new DefaultTableColumnModel();
        refreshTableColumns();
        // Setting the column model after the table model replaces whatever columns the table
        // created for the model, leaving only provider-built ones.
        getJTable().setColumnModel(this.columnModel);
        getJTable().getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    FileDetailsTableViewer.this.handleSelectionChanged(e);
                }
            });
        // The drag gesture listener starts drags for copy, move or link; the drag source listener
        // is the shared dragSourceHandler that startDrag is later called on.
        DragSource ds = new DragSource();
        ds.addDragSourceListener(dragSourceHandler);
        int actions = DnDConstants.ACTION_COPY_OR_MOVE
            | DnDConstants.ACTION_LINK;
        DragGestureRecognizer dgr = ds.createDefaultDragGestureRecognizer(
            getJTable(), actions, dragGestureHandler);
        dgr.getComponent();
        this.fileNameComparator = new FileNameComparator();
        this.fileSizeComparator = new FileSizeComparator();
        this.fileTypeComparator = new FileTypeComparator();
        this.fileModifiedComparator = new FileModifiedComparator();
        // Sorting starts by name ascending, the only comparator in the chain until a header is
        // clicked.
        this.fileComparator = new FileComparator();
        fileComparator.addComparator(this.fileNameComparator);
        model.setFileComparator(this.fileComparator);
        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent e) {
                int x = e.getX();
                int y = e.getY();
                // columnAtPoint returns -1 for a point beyond the last column, which the guard
                // below ignores.
                int col = getJTable().columnAtPoint(new Point(x, y));
                if (col < 0) {
                    return;
                }
                sortColumn(col);
            }
        });
    }

    /**
     * Replaces the whole listing: the model is cleared first, a null array leaves it empty, and
     * null entries are skipped.
     */
    public void setFiles(File[] files) {
        model.clear();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f != null) {
                    model.addFile(f);
                }
            }
        }
    }

    public BeansToolkit getBeansToolkit() {
        return beansToolkit;
    }

    public void setBeansToolkit(BeansToolkit beansToolkit) {
        this.beansToolkit = beansToolkit;
    }

    public BeanDropSupport getBeanDropSupport() {
        return beanDropSupport;
    }

    public void setBeanDropSupport(BeanDropSupport beanDropSupport) {
        this.beanDropSupport = beanDropSupport;
    }

    /**
     * The selection object is created lazily on the first selection change if nothing asked for it
     * before.
     */
    protected void handleSelectionChanged(ListSelectionEvent e) {
        getFileDetailsSelection().handleSelectionModelValueChanged(e);
    }

    /**
     * Fires one ACTION_PERFORMED event with command "action" and this viewer as source; listeners
     * read the selection themselves to find the files.
     */
    protected void openSelectedObjects() {
        ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
            "action");
        fireActionPerformed(ev);
    }

    /**
     * Coordinates are in table space, as given by the mouse event on the table.
     */
    protected void showContextPopupMenu(int x, int y) {
        getComponent().requestFocus();
        Point p = new Point(x, y);
        int row = getJTable().rowAtPoint(p);
        // A right click on an unselected row selects just that row, on an already selected row it
        // keeps the multi-selection, and outside all rows it clears the selection.
        if (row >= 0) {
            if (!getJTable().isRowSelected(row)) {
                getJTable().setRowSelectionInterval(row, row);
            }
        } else {
            getJTable().clearSelection();
        }
        ToolGroup group = getPopupMenuToolGroup();
        logger.fine("PopupMenuToolGroup: " + group);
        if (group != null) {
            // The menu instance is created with a null tool context, asking the group for a
            // JPopupMenu.
            ToolContext ctx = null;
            int num = group.getChildCount();
            logger.fine("PopupMenu-Tools: " + num);
            // An empty group shows no menu, and so does a group whose createInstance result is not
            // a JPopupMenu.
            if (num > 0) {
                Object instance = group.createInstance(ctx, JPopupMenu.class);
                if (instance != null && instance instanceof JPopupMenu) {
                    JPopupMenu menu = (JPopupMenu) instance;
                    menu.show(getJTable(), x, y);
                }
            }
        }
    }

    public ToolGroup getPopupMenuToolGroup() {
        return popupMenuToolGroup;
    }

    public void setPopupMenuToolGroup(ToolGroup popupMenuToolGroup) {
        this.popupMenuToolGroup = popupMenuToolGroup;
    }

    protected void handleException(Throwable e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
    }

    public Selection getSelection() {
        return getFileDetailsSelection();
    }

    public boolean addBean(Object o)
        throws Exception {
        logger.fine("TODO addBean: " + o);
        return false;
    }

    /**
     * Factory hook: a subclass can override it to supply its own selection, which
     * getFileDetailsSelection then keeps.
     */
    protected FileDetailsSelection createFileDetailsSelection() {
        return new FileDetailsSelection();
    }

    /**
     * Lazy getter; after the first call the same instance serves both getSelection and the table's
     * selection events.
     */
    protected FileDetailsSelection getFileDetailsSelection() {
        if (this.fileDetailsSelection == null) {
            setFileDetailsSelection(createFileDetailsSelection());
        }
        return this.fileDetailsSelection;
    }

    protected void setFileDetailsSelection(
            FileDetailsSelection fileDetailsSelection) {
        this.fileDetailsSelection = fileDetailsSelection;
    }

    /**
     * Returns the model's File for a row index; the drag handler and the selection both read rows
     * through the model this way.
     */
    protected Object getBeanAt(int row) {
        return model.getFileAt(row);
    }

    protected void fireActionPerformed(ActionEvent e) {
        // With no listener registered the chain is null and the event is dropped.
        if (this.actionListeners == null) {
            return;
        }
        this.actionListeners.actionPerformed(e);
    }

    public void addActionListener(ActionListener listener) {
        // AWTEventMulticaster.add returns the listener itself when the chain was null, and a
        // combined chain otherwise; a null listener leaves the chain unchanged.
        actionListeners = AWTEventMulticaster.add(this.actionListeners,
            listener);
    }

    public void removeActionListener(ActionListener listener) {
        actionListeners = AWTEventMulticaster.remove(this.actionListeners,
            listener);
    }

    public ActionListener[] getActionListeners() {
        return AWTEventMulticaster.getListeners(
            this.actionListeners, ActionListener.class);
    }

    protected void sortColumn(int column) {
        // The incoming index is a view column position from columnAtPoint; the column's model
        // index picks the sort key.
        TableColumn col = getJTable().getColumnModel().getColumn(column);
        int index = col.getModelIndex();
        // The switch uses the model index, not the view index, so a column the user has dragged
        // elsewhere still sorts by its own key. Any other index is ignored.
        switch (index) {
        case FileDetailsTableModel.COLUMN_NAME:
            // Clicking the current key again flips its direction; a key not in the chain starts
            // ascending. Example: from [name asc], Size gives [size asc, name asc], Size again
            // gives [size desc, name asc], then Name gives [name desc, size desc].
            if (fileComparator.containsComparator(fileNameComparator)) {
                fileNameComparator
                    .setAscending(!fileNameComparator.isAscending());
            } else {
                fileNameComparator.setAscending(true);
            }
            // Removing before inserting keeps each key comparator at most once in the chain while
            // moving it to the front.
            fileComparator.removeComparator(fileNameComparator);
            fileComparator.insertComparatorAt(fileNameComparator, 0);
            model.setFileComparator(this.fileComparator);
            break;
        // Same toggle-and-move-to-front steps as the name case, applied to the size comparator.
        case FileDetailsTableModel.COLUMN_SIZE:
            if (fileComparator.containsComparator(fileSizeComparator)) {
                fileSizeComparator
                    .setAscending(!fileSizeComparator.isAscending());
            } else {
                fileSizeComparator.setAscending(true);
            }
            fileComparator.removeComparator(fileSizeComparator);
            fileComparator.insertComparatorAt(fileSizeComparator, 0);
            model.setFileComparator(this.fileComparator);
            break;
        // Same steps for the type comparator, whose result also depends on the current file type
        // registry.
        case FileDetailsTableModel.COLUMN_TYPE:
            if (fileComparator.containsComparator(fileTypeComparator)) {
                fileTypeComparator
                    .setAscending(!fileTypeComparator.isAscending());
            } else {
                fileTypeComparator.setAscending(true);
            }
            fileComparator.removeComparator(fileTypeComparator);
            fileComparator.insertComparatorAt(fileTypeComparator, 0);
            model.setFileComparator(this.fileComparator);
            break;
        // Same steps for the modification time comparator.
        case FileDetailsTableModel.COLUMN_MODIFIED:
            if (fileComparator.containsComparator(fileModifiedComparator)) {
                fileModifiedComparator.setAscending(!fileModifiedComparator
                    .isAscending());
            } else {
                fileModifiedComparator.setAscending(true);
            }
            fileComparator.removeComparator(fileModifiedComparator);
            fileComparator.insertComparatorAt(fileModifiedComparator, 0);
            model.setFileComparator(this.fileComparator);
            break;
        }
    }

    public FileTypeRegistry getFileTypeRegistry() {
        return fileTypeRegistry;
    }

    /**
     * Forwarded to the model so that the cells show the same types the type comparator sorts by.
     */
    public void setFileTypeRegistry(FileTypeRegistry fileTypeRegistry) {
        this.fileTypeRegistry = fileTypeRegistry;
        if (this.model != null) {
            this.model.setFileTypeRegistry(fileTypeRegistry);
        }
    }

    protected int actionCopy() {
        throw new UnsupportedOperationException("TODO copy files");
    }

    protected int actionCut() {
        throw new UnsupportedOperationException("TODO cut files");
    }

    protected int actionDelete() {
        throw new UnsupportedOperationException("TODO delete files");
    }

    protected int actionPaste() {
        throw new UnsupportedOperationException("TODO paste files");
    }
    
    /**
     * Null providers are ignored; each add rebuilds all columns, so any width or order the user
     * set on the old columns is lost.
     */
    public synchronized void addTableColumnProvider(TableColumnProvider p) {
        if(p==null) {
            return;
        }
        if(tableColumnProviders.add(p)) {
            refreshTableColumns();
        }
    }

    /**
     * Rebuilds the columns only when the provider was in the list.
     */
    public synchronized void removeTableColumnProvider(TableColumnProvider p) {
        if(tableColumnProviders.remove(p)){
            refreshTableColumns();
        }
    }
    
    /**
     * Returns early on an empty list so nothing is rebuilt needlessly.
     */
    public synchronized void removeAllTableColumnProviders() {
        if(tableColumnProviders.isEmpty()) {
            return;
        }
        tableColumnProviders.clear();
        refreshTableColumns();
    }

    
    /**
     * Each call asks every provider for a new column built against the model; a provider returning
     * null just adds no column.
     */
    protected synchronized void refreshTableColumns() {
        // remove old columns from columnModel ...
        int old = columnModel.getColumnCount();
        // Removing from the last index down avoids skipping columns as the remaining ones shift
        // left.
        for(int i=old-1;i>=0;i--) {
            columnModel.removeColumn(columnModel.getColumn(i));
        }
        Iterator i = tableColumnProviders.iterator();
        while(i.hasNext()) {
            TableColumnProvider provider = (TableColumnProvider)i.next();
            TableColumn column = provider.createTableColumn(model);
            if(column == null) {
                continue;
            }
            columnModel.addColumn(column);
        }
    }

}
