/*
 * Declares a source of views: it creates views, gives an id, name, tooltip, icon and priority, and
 * saves or loads a view through preferences.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.Preferences;

import javax.swing.Icon;

public interface ViewProvider {
    View createView() throws Exception;

    String getId();
    String getName();
    String getTooltip();
    Icon getIcon();
    double getPriority();

    void saveView(View v, Preferences config) throws Exception;
    View loadView(Preferences config) throws Exception;
}
