package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selection;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolContext;

import java.awt.Component;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Provides the creation of new objects in the workbench.
 * 
 * This menu will add a list of all the create action tools 
 * registered in the workbench according to the selected objects 
 * in the workbench.
 * When the client class invokes the <code>refreshInstance()</code>
 * method it asks the workbench extensions for the create actions
 * matching the selected objects and creates a menu item 
 * for each of them.
 * 
 */
public class NewObjectMenu extends SelectionToolContextMenu {

    /** Provides logging capabilities */
    private static final Logger logger = Logger.getLogger(NewObjectMenu.class.getName());

    /**
     * @see com.dravivik.util.workbench.SelectionToolContextMenu#refreshInstance(java.lang.Object)
     * @param c The menu container
     */
    protected void refreshInstance(final Object c) {
        // The superclass refresh always runs first, even when c is null or not a JMenu.
        super.refreshInstance(c);

        if (c == null) {
            return;
        }

        if (!(c instanceof JMenu)) {
            return;
        }

        JMenu menu = (JMenu)c;
        // Items are cleared before the tool context lookup. A missing context returns before the
        // enable step, so the menu is left empty with its previous enabled state.
        menu.removeAll();
        ToolContext tc = getToolContext(c);
        if (tc == null) {
            return;
        }
        
        try {

            if (tc instanceof SelectionToolContext) {
                SelectionToolContext stc = (SelectionToolContext)tc;
                SelectionManager sm = stc.getSelectionManager();
                Selection selection = sm == null ? null : sm.getSelection();
                if (selection != null) {
                    ArrayList objs = new ArrayList();
                    selection.getSelectedObjects(objs);
                    if (!objs.isEmpty()) {
                        Tool[] tools = WorkbenchExtensions.getObjectCreateActions(sm.getWorkbench(), objs);
                        if (tools != null) {
                            for (int i = 0; i < tools.length; i++) {
                                Tool t = tools[i];
                                if (t != null) {
                                    // A tool whose instance is not a Component throws here; the
                                    // catch logs it and stops the loop, and items added so far
                                    // stay in the menu.
                                    Component item = (Component)t.createInstance(stc, JMenuItem.class);
                                    menu.add(item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        
        // This also runs after a caught exception, so a partly filled menu stays enabled. The menu
        // is enabled only if it holds at least one item.
        boolean enable = menu.getMenuComponentCount() > 0;
        menu.setEnabled(enable);
    }

}
