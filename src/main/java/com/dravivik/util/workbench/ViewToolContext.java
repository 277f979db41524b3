/*
 * A tool context that also exposes its view, perspective and workbench.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.tooling.ToolContext;

public interface ViewToolContext extends ToolContext {
    View getView();

    Perspective getPerspective();

    Workbench getWorkbench();
}
