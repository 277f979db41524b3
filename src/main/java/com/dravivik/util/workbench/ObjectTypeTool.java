package com.dravivik.util.workbench;

import com.dravivik.util.tooling.Tool;

/**
 * Tool that handles objects of particular types.
 * 
 */
public interface ObjectTypeTool extends Tool {

    /**
     * Get the names of the types this tool handles.
     * @return The list of type names
     */
    String[] getTypeNames();
}
