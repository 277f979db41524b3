package com.dravivik.util.workbench;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Abstract base class for animation effects.
 */

public abstract class AbstractAnimationEffect
        implements AnimationEffect {

    /**
     * For use with {@link #createImageOfComponent}.
     */
    private JPanel dummyContainer;

    /**
     * Utility method that captures a component's
     * graphical representation in an image.
     * @param component the component to capture
     * @return a new BufferedImage whose size
     * is equals to the specified component size
     * and where the component is mapped onto the
     * bitmap pixels. The bitmap format is implementation-dependant.
     * If the specified Component is <b>null</b>,
     * the <b>null</b> image is returned.
     * @see SwingUtilities#paintComponent
     */
    protected final synchronized BufferedImage createImageOfComponent(JComponent component) {
        if (component == null) {
            return null;
        }
        int width = component.getWidth();
        int height = component.getHeight();
        // BufferedImage rejects a width or height of zero or less, so the component must already
        // have a positive size (laid out), or this line throws IllegalArgumentException.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // One panel is created lazily and reused for every capture; the method is synchronized so
        // two threads never paint through it at once.
        if (dummyContainer == null) {
            dummyContainer = new JPanel();
        }
        try {
            Rectangle rect = new Rectangle(0, 0, width, height);
            Graphics ig = img.getGraphics();
            SwingUtilities.paintComponent(ig, component, dummyContainer, rect);
            ig.dispose();
        }
        finally {
            // Runs even if painting throws, so the shared panel never keeps the captured component
            // as a child between calls.
            dummyContainer.removeAll();
        }
        return img;
    }
}
