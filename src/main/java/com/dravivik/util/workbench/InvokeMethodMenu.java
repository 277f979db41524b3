/*
 * Fills a JMenu with one item per tool that WorkbenchExtensions offers for the objects currently
 * selected in the workbench. The menu is cleared at the start of each refresh, so when there is no
 * context, no selection manager, no selection or no objects, it ends up empty. The menu is enabled
 * only when at least one item was added.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selection;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolContext;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class InvokeMethodMenu extends SelectionToolContextMenu {
	
	@Override
	protected void refreshInstance( Object c) {
		super.refreshInstance( c);
		if( c == null) return;
		if( !( c instanceof JMenu)) return;
		JMenu menu = (JMenu) c;
		menu.removeAll();
		ToolContext tc = getToolContext( c);
		if( tc == null) return;
		if( tc instanceof SelectionToolContext) {
			SelectionToolContext stc = (SelectionToolContext) tc;
			SelectionManager sm = stc.getSelectionManager();
			Selection selection = sm == null ? null : sm.getSelection();
			if( selection != null) {
				ArrayList objs = new ArrayList();
				selection.getSelectedObjects( objs);
				if( !objs.isEmpty()) {
					Tool[] tools = WorkbenchExtensions.getObjectInvokeActions( sm.getWorkbench(), objs);
					if ( tools != null) {
						for( int i=0; i<tools.length; i++) {
							Tool t = tools[i];
							if( t == null) continue;
							// Each tool builds its own JMenuItem against the selection context;
							// null entries in the array are skipped.
							Component item = (Component) t.createInstance( stc, JMenuItem.class);
							menu.add( item);
						}
					}
				}
			}
		}
		boolean enable = menu.getMenuComponentCount() > 0;
		menu.setEnabled( enable);
	}
}
