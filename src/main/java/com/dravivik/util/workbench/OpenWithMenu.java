/*
 * Rebuilds an "open with" submenu each time its JMenu instance is refreshed, filling it with menu
 * items made from the tools WorkbenchExtensions offers for the currently selected objects. The
 * menu is enabled only when at least one item was added.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selection;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolContext;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class OpenWithMenu extends SelectionToolContextMenu
{
   @Override
   protected void refreshInstance(Object c)
   {
      super.refreshInstance(c);
      if (c == null) { return; }
      if (!(c instanceof JMenu)) { return; }
      JMenu menu = (JMenu)c;      
      // Old items are dropped first so each refresh reflects only the current selection.
      menu.removeAll();
      ToolContext tc = getToolContext(c);
      // Without a tool context the menu is disabled and left empty; a context that is not a
      // SelectionToolContext also falls through to an empty, disabled menu.
      if (tc == null) { menu.setEnabled(false); return; }
      
      if (tc instanceof SelectionToolContext)
      {
         SelectionToolContext stc = (SelectionToolContext)tc;
         SelectionManager sm = stc.getSelectionManager();
         Selection selection = sm == null ? null : sm.getSelection();
         if (selection != null)
         {
            ArrayList objs = new ArrayList();
            selection.getSelectedObjects(objs);
            if (!objs.isEmpty())
            {
               Tool[] tools = WorkbenchExtensions.getObjectOpenWithActions(sm.getWorkbench(),objs);
               if (tools != null)
               {
                  for (int i = 0; i < tools.length; i++)
                  {
                     Tool t = tools[i];
                     if (t != null)
                     {
                        Component item = (Component)t.createInstance(stc,JMenuItem.class);
                        menu.add(item);
                     }
                  }
               }
            }
         }
      }
      
      boolean enable = menu.getMenuComponentCount() > 0;
      menu.setEnabled(enable);
   }
}
