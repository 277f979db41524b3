/*
 * Service interface of the workbench plugin. WorkbenchUtilities.getWorkbenchPlugin fetches it from
 * the platform under WORKBENCH_PLUGIN_ID. The POINT_ constants are string keys, and the getters
 * return BeanContext collections, with an id lookup for view providers and per-object or per-class
 * lists of new-object actions.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.swing.LookAndFeelManager;

import java.awt.Window;
import java.beans.beancontext.BeanContext;
import java.util.List;

public interface WorkbenchPlugin {
    /**
     * WorkbenchUtilities.getWorkbenchPlugin passes this key to Platform.getPlugin and casts the
     * result to this interface.
     */
    String WORKBENCH_PLUGIN_ID = "com.dravivik.util.workbench.WorkbenchPlugin";

    /**
     * These values are plain strings, not Class references, so renaming the named types does not
     * change these keys.
     */
    String POINT_LOOKANDFEEL_TYPE = "com.dravivik.util.swing.LookAndFeelType";
    String POINT_ICON_PROVIDER = "com.dravivik.util.beans.IconProvider";
    String POINT_CUSTOMIZER_PROVIDER = "com.dravivik.util.beans.CustomizerProvider";

    String POINT_PERSPECTIVE = "com.dravivik.util.workbench.Perspective";
    String POINT_VIEW_PROVIDER = "com.dravivik.util.workbench.ViewProvider";
    String POINT_TOOL = "com.dravivik.util.tooling.Tool";
    String POINT_TOOL_PROVIDER = "com.dravivik.util.tooling.ToolProvider";
    String POINT_TOOL_CONTEXT = "com.dravivik.util.tooling.ToolContext";
    String POINT_NEW_OBJECT_ACTION = "com.dravivik.util.workbench.NewObjectAction";
    String POINT_CONDITION = "com.dravivik.util.tooling.Condition";
    String POINT_PREFERENCES_PAGE = "com.dravivik.util.workbench.PreferencesPage";

    /**
     * These keys append a suffix to the DefaultPerspective type name, keeping that perspective's
     * conditions and tool providers under one prefix.
     */
    String POINT_CLASS_SELECTION_CONDITION = "com.dravivik.util.workbench.DefaultPerspective.classSelectionCondition";
    String POINT_EMPTY_SELECTION_CONDITION = "com.dravivik.util.workbench.DefaultPerspective.emptySelectionCondition";
    String POINT_MENUBAR_TOOL_PROVIDER = "com.dravivik.util.workbench.DefaultPerspective.menuBarToolProvider";
    String POINT_TOOLBAR_TOOL_PROVIDER = "com.dravivik.util.workbench.DefaultPerspective.toolBarToolProvider";
    String POINT_STATUSBAR_TOOL_PROVIDER = "com.dravivik.util.workbench.DefaultPerspective.statusBarToolProvider";
    String POINT_PROJECT_POPUP_TOOL_PROVIDER = "com.dravivik.util.workbench.DefaultPerspective.projectPopupToolProvider";

    BeanContext getLookAndFeelTypes() throws Exception;
    LookAndFeelManager getLookAndFeelManager();
    BeanContext getCustomizerProviders() throws Exception;
    BeanContext getIconProviders() throws Exception;
    BeanContext getViewProviders() throws Exception;
    /**
     * WorkbenchUtilities.openView looks up providers by id here. A null result makes openView
     * return null without creating a view.
     */
    ViewProvider getViewProvider(String id) throws Exception;
    BeanContext getTools() throws Exception;
    BeanContext getNewObjectActions() throws Exception;
    List getNewObjectActions(Object o) throws Exception;
    List getNewObjectActions(Class cls) throws Exception;
    BeanContext getPreferencesPages() throws Exception;
    BeanContext getPerspectives() throws Exception;
    Window[] lookupWindows() throws Exception;
}
