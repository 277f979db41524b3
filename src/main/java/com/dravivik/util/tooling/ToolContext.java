package com.dravivik.util.tooling;

/**
 * What the instances of tools are bound to. Sub-types add a selection, a view or a workbench.
 */
public interface ToolContext {
}
