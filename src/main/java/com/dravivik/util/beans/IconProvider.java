package com.dravivik.util.beans;

/**
 * Extension type of the plugins that provide icons for beans.
 */
public interface IconProvider {
}
