/*
 * Base for tool actions that need the workbench behind the object they act on. The toolkit and
 * class-registry helpers build on getWorkbench, and the plugin getters delegate to
 * WorkbenchUtilities.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.tooling.TAction;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.workspace.WorkspacePlugin;

import java.awt.Component;

public abstract class WorkbenchAction extends TAction {
    protected WorkbenchPlugin getWorkbenchPlugin() throws Exception {
        return WorkbenchUtilities.getWorkbenchPlugin();
    }

    protected WorkspacePlugin getWorkspacePlugin() throws Exception {
        return WorkbenchUtilities.getWorkspacePlugin();
    }

    /**
     * A WorkbenchToolContext from getToolContext wins. Otherwise a Component is searched upward
     * through WorkbenchUtilities, and anything else yields null.
     */
    protected Workbench getWorkbench(Object instance) {
        if (instance == null)
            return null;
        ToolContext ctx = getToolContext(instance);
        if (ctx != null && ctx instanceof WorkbenchToolContext) {
            return ((WorkbenchToolContext)ctx).getWorkbench();
        }
        if (instance instanceof Component) {
            Component component = (Component)instance;
            Workbench bench = WorkbenchUtilities.getWorkbench(component);
            if (bench != null) {
                return bench;
            }
        }
        return null;
    }

    /**
     * The instance must resolve to a workbench, because a null result from getWorkbench is
     * dereferenced here.
     */
    protected BeansToolkit getBeansToolkit(Object instance) throws Exception {
        return getWorkbench(instance).getBeansToolkit();
    }

    protected ClassRegistry getClassRegistry(Object instance) throws Exception {
        return getBeansToolkit(instance).getClassRegistry();
    }
}
