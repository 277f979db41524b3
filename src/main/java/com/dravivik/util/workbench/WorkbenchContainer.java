/*
 * Marks a component that supplies its workbench to the ancestor search in WorkbenchUtilities.
 */
package com.dravivik.util.workbench;

public interface WorkbenchContainer {

    Workbench getWorkbench();
}
