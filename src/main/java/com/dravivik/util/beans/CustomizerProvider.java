package com.dravivik.util.beans;

/**
 * Extension type of the plugins that provide customizers for beans.
 */
public interface CustomizerProvider {
}
