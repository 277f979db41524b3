/*
 * Static helpers for the workbench: fetching the plugins, finding the workbench that owns a Swing
 * component, picking customizer classes and opening views in the current perspective. The openView
 * overloads all reach the provider-based version. That version either brings an existing view of
 * the provider to the front or creates a new view and adds it.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.Platform;
import com.dravivik.util.workspace.WorkspacePlugin;
import com.dravivik.util.workspace.WorkspaceUtilities;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JPopupMenu;

public final class WorkbenchUtilities {

    private WorkbenchUtilities() {
        super();
    }

    public static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * A shared, stateless empty iterator. hasNext is false, next returns null instead of throwing,
     * and remove does nothing.
     */
    public static final Iterator EMPTY_ITERATOR = new Iterator() {
        public Object next() {
            return null;
        }

        public boolean hasNext() {
            return false;
        }

        public void remove() {
        }
    };

    public static WorkbenchPlugin getWorkbenchPlugin() throws Exception {
        // A plugin of another type under this id fails the cast with ClassCastException.
        return (WorkbenchPlugin) Platform.getInstance().
                getPlugin(WorkbenchPlugin.WORKBENCH_PLUGIN_ID);
    }

    public static WorkspacePlugin getWorkspacePlugin() throws Exception {
        return WorkspaceUtilities.getWorkspacePlugin();
    }

    /**
     * Climbs parents until a WorkbenchContainer yields a non-null workbench. Containers returning
     * null are passed over, and a null comp or no match gives null.
     */
    public static Workbench getWorkbench(Component comp) {
        while (comp != null) {
            if (comp instanceof WorkbenchContainer) {
                Workbench wb = ((WorkbenchContainer)comp).getWorkbench();
                if (wb != null) {
                    return wb;
                }
            }
            // a detached popup menu continues the search at its invoker
            if (comp instanceof JPopupMenu) {
                JPopupMenu popup = (JPopupMenu)comp;
                if (popup.getParent() == null) {
                    comp = popup.getInvoker();
                    continue;
                }
            }
            comp = comp.getParent();
        }
        return null;
    }

    /**
     * Returns the first customizer class, or null when the toolkit reports none.
     */
    public static Class getCustomizerClass(BeansToolkit btk, Object bean) {
        Iterator i = getCustomizerClasses(btk, bean);
        if (i == null || !i.hasNext()) {
            return null;
        } else {
            return (Class)i.next();
        }
    }

    /**
     * An empty iterator becomes null, so callers test a single case. A non-empty iterator is
     * returned with nothing consumed.
     */
    public static Iterator getCustomizerClasses(BeansToolkit btk, Object bean) {
        Iterator i = btk.getCustomizerClasses(bean);
        if (i == null) {
            return null;
        }
        if (!i.hasNext()) {
            return null;
        }
        return i;
    }

    /**
     * Defaults newInstance to true, so every call creates another view.
     */
    public static View openView(Workbench wb, String viewProviderId)
            throws Exception {
        return openView(wb, viewProviderId, true);
    }

    /**
     * Returns null when the plugin is absent or no provider has this id.
     */
    public static View openView(Workbench wb, String viewProviderId,
                                boolean newInstance) throws Exception {
        WorkbenchPlugin plugin = getWorkbenchPlugin();
        if (plugin == null) {
            return null;
        }
        ViewProvider vp = plugin.getViewProvider(viewProviderId);
        if (vp == null) {
            return null;
        }
        return openView(wb, vp, newInstance);
    }

    public static View openView(Workbench wb, ViewProvider provider)
            throws Exception {
        return openView(wb, provider, true);
    }

    /**
     * Returns null without creating anything if the provider, workbench or current perspective is
     * missing. With newInstance false, an existing view of the provider is brought to the front
     * and returned; otherwise, or when none exists, a new view is created.
     */
    public static View openView(Workbench wb, ViewProvider provider,
                                boolean newInstance) throws Exception {
        if (provider == null) {
            return null;
        }
        if (wb == null) {
            return null;
        }
        Perspective pers = wb.getPerspective();
        if (pers == null) {
            return null;
        }
        if (!newInstance) {
            View view = pers.getViewOfProvider(provider);
            if (view != null) {
                pers.toFront(view);
                return view;
            }
        }
        View view = provider.createView();
        // createView may return null, in which case nothing is added and null is returned.
        if (view != null) {
            pers.addView(view);
        }
        return view;
    }
}
