package com.dravivik.util.workbench;

import com.dravivik.util.Platform;
import com.dravivik.util.workspace.WorkspacePlugin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Starts the workbench: loads the plugin descriptor, builds a DefaultWorkbench from the declared
 * plugins, perspectives and view providers, shows its window and exits once it has closed.
 */
public final class WorkbenchMain {

	private static final Logger logger = Logger.getLogger(WorkbenchMain.class.getName());

	/**
	 * The descriptor, next to this class on the class path.
	 */
	public static final String DESCRIPTOR = "platform.properties";

	private WorkbenchMain() {
	}

	/**
	 * Loads the descriptor, then creates and shows the workbench on the Swing thread. The process
	 * exits when the workbench window has closed, that is after the workbench's own save and
	 * commit prompts.
	 * @param args not used
	 * @throws Exception if the descriptor cannot be loaded
	 */
	public static void main(String[] args) throws Exception {
		// plugins start and receive every declared extension before anything asks for one
		Platform.getInstance().load(WorkbenchMain.class.getResource(DESCRIPTOR));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					DefaultWorkbench wb = createWorkbench();
					// windowClosed comes only after a shutdown that was not cancelled
					wb.addWindowListener(new WindowAdapter() {
						public void windowClosed(WindowEvent e) {
							System.exit(0);
						}
					});
					wb.show();
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					System.exit(1);
				}
			}
		});
	}

	/**
	 * Creates the workbench from the loaded platform: workspace, runtime context, beans toolkit,
	 * clipboard manager, drop support, undo manager and the declared perspectives, the first one
	 * activated.
	 * @return the workbench, not yet shown
	 * @throws Exception if a plugin cannot be found
	 */
	public static DefaultWorkbench createWorkbench() throws Exception {
		WorkspacePlugin wsp = WorkbenchUtilities.getWorkspacePlugin();
		// the constructor reads the view providers and preferences pages of the workbench plugin
		DefaultWorkbench wb = new DefaultWorkbench();
		wb.setWorkspace(wsp.getWorkspace());
		wb.setRuntimeContext(Platform.getInstance().getRuntimeContext());
		wb.setBeansToolkit(wsp.getBeansToolkit());
		wb.setClipboardManager(wsp.getClipboardManager());
		wb.setBeanDropSupport(wsp.getBeanDropSupport());
		wb.setUndoManager(new WorkbenchUndoManager(wb));

		Iterator i = WorkbenchUtilities.getWorkbenchPlugin().getPerspectives().iterator();
		while (i.hasNext()) {
			wb.addPerspective((Perspective) i.next());
		}
		if (wb.getPerspectiveCount() > 0) {
			wb.setPerspective(wb.getPerspectiveAt(0));
		}
		return wb;
	}
}
