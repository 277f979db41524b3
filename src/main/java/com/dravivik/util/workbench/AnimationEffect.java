package com.dravivik.util.workbench;

import javax.swing.JComponent;

/**
 * A visual effect that produces the illusion of movement.
 */

public interface AnimationEffect {

    /**
     * Performs the animated effect of a component.
     * @param frame the frame that needs animation
     */
    void animate(JComponent frame);
}
