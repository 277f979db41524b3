/*
 * Describes an item for display by its icon, name, title and tooltip.
 */
package com.dravivik.util.workbench;

import javax.swing.Icon;

public interface WorkbenchObject {

    Icon getIcon();
    String getName();
    String getTitle();
    String getTooltip();
}
