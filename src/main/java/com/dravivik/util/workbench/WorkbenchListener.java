/*
 * Receives perspective lifecycle events (added, removed, opened, closed, activated, deactivated)
 * and view-provider additions and removals. WorkbenchSelectionManager acts only on activation and
 * deactivation.
 */
package com.dravivik.util.workbench;

import java.util.EventListener;

public interface WorkbenchListener extends EventListener {

    void perspectiveAdded(Perspective perspective);
    void perspectiveRemoved(Perspective perspective);
    void perspectiveOpened(Perspective perspective);
    void perspectiveClosed(Perspective perspective);
    void perspectiveActivated(Perspective perspective);
    void perspectiveDeactivated(Perspective perspective);
    void viewProviderAdded(ViewProvider provider);
    void viewProviderRemoved(ViewProvider provider);
}
