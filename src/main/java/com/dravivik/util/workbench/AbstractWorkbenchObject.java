package com.dravivik.util.workbench;

import javax.swing.Icon;

/**
 * A workbench-related object.
 */

public abstract class AbstractWorkbenchObject {

    /**
     * All properties start as null until their setters are called.
     */
    private String name;
    private String title;
    private Icon icon;
    private String tooltip;
 
    /**
     * Constructor.
     */
    public AbstractWorkbenchObject() {
    }

    /**
     * @return the associated icon
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * @return the unique name of this workbench object.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the title describing this component
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the tooltip for that object
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * Changes the icon associated with this object
     * @param newIcon the new icon (can be <b>null</b>).
     */
    public void setIcon(Icon newIcon) {
        // Stored as given; null is allowed and means no icon.
        icon = newIcon;
    }

    /**
     * Sets the name of the workbench object.
     * This must be unique.
     * @param newName the new name 
     */
    public void setName(String newName) {
        // No uniqueness check is made here; callers must keep names unique themselves.
        name = newName;
    }

    /**
     * Changes the title describing this component
     * @param newTitle the new title (can be <b>null</b>).
     */
    public void setTitle(String newTitle) {
        // Stored as given, with no copy or validation.
        title = newTitle;
    }

    /**
     * Sets the tooltip for that object.
     * @param newTooltip the new tooltip (can be <b>null</b>).
     */
    public void setTooltip(String newTooltip) {
        tooltip = newTooltip;
    }
}
