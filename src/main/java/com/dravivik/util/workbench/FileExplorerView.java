package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.FileContext;
import com.dravivik.util.FileType;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.Selectable;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.beans.SelectionEvent;
import com.dravivik.util.beans.SelectionListener;
import com.dravivik.util.beans.model.BeanTreeComparator;
import com.dravivik.util.table.RowComparator;
import com.dravivik.util.table.TableCellFormatter;
import com.dravivik.util.table.TableColumnProvider;
import com.dravivik.util.tooling.ToolGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A FileExplorer-based implementation of the {@link View} abstract class
 * allowing you to use the {@link FileExplorer} in the workbench.
 */
public class FileExplorerView extends View implements Selectable {
	
	// default format for "Last Modified" field in file explorer
	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm";
	
	// folder selection listener from filetree view
	protected class FolderSelectionListener implements SelectionListener {
		/**
		 * Tree events and manual refreshes go through the same method, so both share the
		 * re-entrancy guard in handleSelectionChanged.
		 */
		public void selectionChanged(SelectionEvent ev) {
			handleSelectionChanged(ev);
		}
	}
	
	// used to initialize the explorer after Swing created it.
	protected class ExplorerInitializer implements Runnable {
		/**
		 * Queued by initExplorer, so it runs only after the file viewer and tree are set on the
		 * explorer. A null root builds a tree with one node per File.listRoots() entry. Then the
		 * explorer opens the working directory.
		 */
		public void run() {
			FileTreeView fileTree = explorer.getFileTreeView();
			fileTree.setRootFile(null);
			explorer.setDirectory(new File("."));
		}
	}
	
	// default cell renderer for details view columns
	protected class FileDetailsCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 3930252475424492752L;
		private FileDetailsTableModel model;

		public FileDetailsCellRenderer(FileDetailsTableModel model) {
			this.model = model;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// The superclass sets the selection colours, font and border. The text, alignment and
			// icon set below then replace its defaults.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// render text field of cell
			String text = null;
			Icon icon = null;
			int halign = SwingConstants.LEFT;

			TableColumn col = table.getColumnModel().getColumn(column);
			// The model index is used, not the view position, so cells still get the right format
			// after the user drags columns. The column providers set it to one of the model's
			// COLUMN_* indices.
			int colIndex = col.getModelIndex();
			File file = model.getFileAt(row);

			// Where text stays null (name column, non-Long date), the value's own string form is
			// shown.
			if (colIndex == FileDetailsTableModel.COLUMN_NAME) {
				BeansToolkit btk = getBeansToolkit();
				if (btk != null) {
					icon = btk.getIcon(file);
				}
			}
			if (colIndex == FileDetailsTableModel.COLUMN_SIZE) {
				halign = SwingConstants.RIGHT;				
				if (value == null) {
					text = "";
				} else if (value instanceof Long) {
					long size = ((Long) value).longValue();
					// The trailing space keeps right-aligned sizes off the cell border.
					text = sizeString(size) + " ";
				}
			}
			if (colIndex == FileDetailsTableModel.COLUMN_TYPE) {
				FileType type = null;
				if (value != null && value instanceof FileType) {
					type = (FileType) value;
					if (type != null) {
						text = type.getName();
					}
				}
				// Without a FileType, plain files show their extension after the last dot, e.g.
				// "a.tar.gz" gives "gz" and ".profile" gives "profile". Names with no dot, and
				// directories, show "".
				if ((text == null) && (file != null) && file.isFile()) {
					text = file.getName();
					int j = text.lastIndexOf(".");
					if (j < 0) {
						text = null;
					} else {
						text = text.substring(j + 1);
					}
				}
				if (text == null) {
					text = "";
				}
			}
			if (colIndex == FileDetailsTableModel.COLUMN_MODIFIED) {
				if (value != null && value instanceof Long) {
					long date = ((Long) value).longValue();
					text = dateString(date);
				}
			}

			// set text into label
			setText(text == null ? "" + value : text);
			// One label instance paints every cell, so alignment and icon must be reset on each
			// call. A null icon clears one left from a name cell.
			setHorizontalAlignment(halign);
			
			// set icon (only for name column)
			setIcon(icon);
			
			return this;
		}

	}
	
	// table column provider for details view (name column)
	protected class FileNameTableColumnProvider implements TableColumnProvider {
		public TableColumn createTableColumn(TableModel model) {
			FileDetailsCellRenderer renderer = new FileDetailsCellRenderer((FileDetailsTableModel) model);
			// Width 250, no editor. The model index must match the column that the renderer
			// switches on.
			TableColumn col = new TableColumn(FileDetailsTableModel.COLUMN_NAME, 250, renderer, null);
			col.setHeaderValue("Name");
			return col;
		}
		public RowComparator createRowComparator(TableModel model, boolean ascending, boolean ignoreCase) {
			return null;
		}
		public TableCellFormatter createCellFormatter(TableModel model) {
			return null;
		}
	}
	
	// table column provider for details view (size column)
	protected class FileSizeTableColumnProvider implements TableColumnProvider {
		public TableColumn createTableColumn(TableModel model) {
			FileDetailsCellRenderer renderer = new FileDetailsCellRenderer((FileDetailsTableModel) model);
			TableColumn col = new TableColumn(FileDetailsTableModel.COLUMN_SIZE, 80, renderer, null);
			col.setHeaderValue("Size");
			return col;
		}
		public RowComparator createRowComparator(TableModel model, boolean ascending, boolean ignoreCase) {
			return null;
		}
		public TableCellFormatter createCellFormatter(TableModel model) {
			return null;
		}
	}
	
	// table column provider for details view (type column)
	protected class FileTypeTableColumnProvider implements TableColumnProvider {
		public TableColumn createTableColumn(TableModel model) {
			FileDetailsCellRenderer renderer = new FileDetailsCellRenderer((FileDetailsTableModel) model);
			TableColumn col = new TableColumn(FileDetailsTableModel.COLUMN_TYPE, 110, renderer, null);
			col.setHeaderValue("Type");
			return col;
		}
		public RowComparator createRowComparator(TableModel model, boolean ascending, boolean ignoreCase) {
			return null;
		}
		public TableCellFormatter createCellFormatter(TableModel model) {
			return null;
		}
	}

	// table column provider for details view (last modified column)
	protected class FileModifiedTableColumnProvider implements TableColumnProvider {
		public TableColumn createTableColumn(TableModel model) {
			FileDetailsCellRenderer renderer = new FileDetailsCellRenderer((FileDetailsTableModel) model);
			TableColumn col = new TableColumn(FileDetailsTableModel.COLUMN_MODIFIED, 110, renderer, null);
			col.setHeaderValue("Last modified");
			return col;
		}
		public RowComparator createRowComparator(TableModel model, boolean ascending, boolean ignoreCase) {
			return null;
		}
		public TableCellFormatter createCellFormatter(TableModel model) {
			return null;
		}
	}

	// listener for folder selections in the file tree
	private FolderSelectionListener folderSelectionListener = new FolderSelectionListener();

	// BeansToolkit from workspace type
	private BeansToolkit beansToolkit;
	// BeanDropSupport to install on the file views
	private BeanDropSupport beanDropSupport;
	// BeanTreeComparator for sorting the folders
	private BeanTreeComparator beanTreeComparator;
	// popup menu tool group for context menu in details file view
	private ToolGroup popupMenuToolGroup;
	// list of TableColumnProvider for file details view
	private List tableColumnProviders;
	// date format to format "Last Modified" field in the file explorer
	private DateFormat dateFormat;

	// reference to explorer component
	private FileExplorer explorer;

	// if true, currently refresh cascade from selection update is active
	private boolean refreshing = false;

	// shared log instance
	private static final Logger logger = Logger.getLogger(FileExplorerView.class.getName());

	/**
	 * Constructor.
	 */
	public FileExplorerView() {
		super();
		initFileExplorerView();
	}
	
	/**
	 * Initialization.
	 */
	protected void initFileExplorerView() {
		// One SimpleDateFormat instance serves every dateString call and keeps mutable state
		// between calls.
		this.dateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
		// The list must exist before the default providers are added to it.
		this.tableColumnProviders = new ArrayList();
		initDefaultTableColumnProviders();
	}

	/**
	 * Create component for this view, which is also the FileExplorer.
	 */
	protected Component createComponent() {
		return getExplorer();
	}

	/**
	 * Install components of child view on the top most level (no additional
	 * containers are created).
	 */
	protected void installChildComponent(View child, Component childComponent) {
		// do nothing, there is no toplevel component
	}

	/**
	 * Opposite of installChildComponent.
	 */
	protected void uninstallChildComponent(View child, Component childComponent) {
		// do nothing, as there is no toplevel component
	}

	/**
	 * Initialize FileExplorer component. Create file viewer and file tree view
	 * components and add them into the explorer.
	 */
	protected void initExplorer() {

		// get FileExplorer panel (main/top level child component)
		FileExplorer exp = new FileExplorer();
		// Stored first, so any getExplorer call made during the rest of setup returns this
		// instance instead of building another.
		setExplorer(exp);

		// set some size for explorer component
		exp.setPreferredSize(new Dimension(600, 500));

		// create and setup file details view (file viewer)
		// as an instance of FileDetailsTableViewer
		FileDetailsTableViewer fileViewer = new FileDetailsTableViewer();
		// Toolkit, drop support, comparator and tool group are read only here. Setting them after
		// the explorer is built does not reach the viewer or tree.
		fileViewer.setBeansToolkit(getBeansToolkit());
		fileViewer.setBeanDropSupport(getBeanDropSupport());
		fileViewer.setPopupMenuToolGroup(getPopupMenuToolGroup());

		// Providers are copied once. Adding or removing providers after the explorer exists has no
		// effect on the viewer.
		Iterator i = tableColumnProviders.iterator();
		while (i.hasNext()) {
			// copy table column providers to file viewer
			TableColumnProvider p = (TableColumnProvider)i.next();
			fileViewer.addTableColumnProvider(p);
		}

		// set file viewer to explorer
		exp.setFileViewer(fileViewer);

		// create file tree and add to explorer
		FileTreeView fileTree = new FileTreeView();
		// set some more params in it to suite the context
		fileTree.setBeansToolkit(getBeansToolkit());
		fileTree.setBeanDropSupport(getBeanDropSupport());
		fileTree.setBeanTreeComparator(getBeanTreeComparator());
		fileTree.setPopupMenuToolGroup(getPopupMenuToolGroup());
		// display only folders in file tree by default
		fileTree.setHideFiles(true);
		// and add to explorer
		exp.setFileTreeView(fileTree);

		// listen to selection from file tree
		// (tree is selection of folders)
		Selection selection = fileTree.getBeanSelection();
		// Without a bean selection, folder clicks in the tree do not update the file viewer.
		if (selection != null) {
			selection.addSelectionListener(folderSelectionListener);
		}

		// increase minimum size of file tree
		JComponent comp = (JComponent)fileTree.getComponent();
		// The cast assumes the tree component is a JComponent.
		comp.setMinimumSize(new Dimension(200,300));

		// schedule the explorer initialization on the Swing event queue,
		// after the file viewer and file tree view have been set.
		SwingUtilities.invokeLater(new ExplorerInitializer());
	}

	/**
	 * Return explorer component. Creates if not already present (usually a
	 * reference to main component rather than created here)
	 */
	public FileExplorer getExplorer() {
		// Lazily built on first use. createComponent also comes through here.
		if (this.explorer == null) {
			initExplorer();
		}
		return this.explorer;
	}

	/**
	 * Set explorer component.
	 */
	protected void setExplorer(FileExplorer explorer) {
		this.explorer = explorer;
	}

	/**
	 * Return BeansToolkit from workspace, or null.
	 */
	public BeansToolkit getBeansToolkit() {
		return beansToolkit;
	}

	/**
	 * Set BeansToolkit from workspace.
	 */
	public void setBeansToolkit(BeansToolkit beansToolkit) {
		this.beansToolkit = beansToolkit;
	}

	/**
	 * Return BeanDropSupport from workspace, or null;
	 */
	public BeanDropSupport getBeanDropSupport() {
		return beanDropSupport;
	}

	/**
	 * Set bean drop support from workspace.
	 */
	public void setBeanDropSupport(BeanDropSupport beanDropSupport) {
		this.beanDropSupport = beanDropSupport;
	}

	/**
	 * Return bean tree comparator from workspace.
	 */
	public BeanTreeComparator getBeanTreeComparator() {
		return beanTreeComparator;
	}

	/**
	 * Set bean tree comparator from workspace.
	 */
	public void setBeanTreeComparator(BeanTreeComparator beanTreeComparator) {
		this.beanTreeComparator = beanTreeComparator;
	}

	// called when file tree changed selection, but can also be
	// manually be called to refresh explorer from file
	protected void handleSelectionChanged(SelectionEvent ev) {

		// to avoid inifinite refresh, check for flag
		if (refreshing == true) {
			// Events raised while setDirectory runs (e.g. the explorer syncing the tree back) are
			// dropped, to stop an endless loop.
			return;
		}

		try {
			// Cleared in finally, so an exception does not leave the view ignoring all later
			// events.
			refreshing = true;

			// check if selection added
			if (ev.getType() == SelectionEvent.ADDED) {
				int num = ev.getObjectCount();
				if (num > 0) {
	
					// get first of added objects (because only one folder
					// can be selected at a time)
					Object obj = ev.getObject(0);

					logger.fine("Selected: " + obj);

					File dir = null;
					if (obj instanceof File) {
						dir = (File) obj;
					} else if (obj instanceof FileContext) {
						FileContext fc = (FileContext) obj;
						dir = fc.getFile();
					}

					if (dir != null) {
						// Made absolute so getParentFile works, e.g. new
						// File("a.txt").getParentFile() is null. A non-directory is replaced by
						// its folder, e.g. /home/u/a.txt gives /home/u.
						dir = dir.getAbsoluteFile();
						if (!dir.isDirectory()) {
							dir = dir.getParentFile();
						}
						FileExplorer exp = getExplorer();
						exp.setDirectory(dir);
					}
				}
			}

		} finally {
			refreshing = false;
		}

	}

	/**
	 * Return popup menu tool group for the file explorer viewer and tree.
	 */
	public ToolGroup getPopupMenuToolGroup() {
		return popupMenuToolGroup;
	}

	/**
	 * Set popup menu tool group for file explorer viewr and tree.
	 */
	public void setPopupMenuToolGroup(ToolGroup popupMenuToolGroup) {
		this.popupMenuToolGroup = popupMenuToolGroup;
	}

	/**
	 * Return selection from explorer.
	 */
	public Selection getSelection() {
		// Reads the field directly, so getExplorer or createComponent must have run first.
		return explorer.getSelection();
	}
	
	/**
	 * Creates default table column providers for file details viewer.
	 */
	protected void initDefaultTableColumnProviders() {
		addTableColumnProvider(new FileNameTableColumnProvider());
		addTableColumnProvider(new FileSizeTableColumnProvider());
		addTableColumnProvider(new FileTypeTableColumnProvider());
		addTableColumnProvider(new FileModifiedTableColumnProvider());
	}
	
	/**
	 * Adds TableColumnProvider for file details viewer.
	 */
	public void addTableColumnProvider(TableColumnProvider p) {
		// Appends at the end.
		addTableColumnProvider(p, tableColumnProviders.size());
	}
	
	/**
	 * Insert TableColumnProvider for file details viewer at position.
	 */
	public void addTableColumnProvider(TableColumnProvider p, int index) {
		if (p != null) {
			// Null is ignored. The index must be 0 to size(), else add throws
			// IndexOutOfBoundsException.
			tableColumnProviders.add(index, p);
		}
	}
	
	/**
	 * Removes TableColumnProvider for file details viewer.
	 */
	public void removeTableColumnProvider(TableColumnProvider p) {
		// Removes the first equal entry. It only matters before the explorer is built.
		tableColumnProviders.remove(p);
	}
	
	// formats a file size in bytes or (rounded up) kilobytes
	protected String sizeString(long size) {
		if (size < 1024) {
			return "" + size + " B";
		}
		// Rounds up: 1024 gives "1 KB", 1025 and 1536 give "2 KB". Below 1024 the byte count is
		// shown, e.g. "512 B".
		long kb = ((size - 1) / 1024) + 1;
		return "" + kb + " KB";
	}
	
	protected String dateString(long millis) {
		// Millis since the epoch, formatted with DEFAULT_DATE_FORMAT in the default time zone.
		return dateFormat.format(new Date(millis));
	}

}
