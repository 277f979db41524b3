package com.dravivik.util.tooling;

/**
 * Type of the extensions of the tool-provider point.
 */
public interface ToolProvider {
}
