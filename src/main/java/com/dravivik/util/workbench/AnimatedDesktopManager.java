package com.dravivik.util.workbench;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;

/**
 * A desktop pane manager that animates state transitions.
 */

public class AnimatedDesktopManager
        extends DesktopManagerBase {

    /**
     * Keep this value unchanged so previously serialized instances stay compatible.
     */
    private static final long serialVersionUID = 7642516799430563168L;
    private static final Logger logger = Logger.getLogger(AnimatedDesktopManager.class.getName());

    /**
     * Animation is on by default, but each transition also needs a non-null effect to animate.
     */
    private boolean animated = true;
    private AnimationEffect iconifyAnimationEffect;
    private AnimationEffect deiconifyAnimationEffect;
    private AnimationEffect closeAnimationEffect;

    /**
     * Constructor.
     */
    public AnimatedDesktopManager(JDesktopPane desktopPane, int millis, int delay) {
        // The same millis and delay values are passed unchanged to all three default effects.
        super(desktopPane);
        setIconifyAnimationEffect(new AnimationEffects.IconifyFrameAnimationEffect(millis, delay));
        setDeiconifyAnimationEffect(new AnimationEffects.DeiconifyFrameAnimationEffect(millis, delay));
        setCloseAnimationEffect(new AnimationEffects.CloseFrameAnimationEffect(millis, delay));
    }

    /*----------------------------------------------------
    |
    | DEFAULT ACTION OVERRIDES
    |
    ----------------------------------------------------*/

    /**
     * Animates the iconify transition.
     * This can be overridden to perform additional things when a JInternalFrame gets iconified.
     * @see com.dravivik.util.workbench.AnimationEffects.IconifyFrameAnimationEffect
     */
    public void iconifyFrame(JInternalFrame f) {
        if (logger.isLoggable(Level.FINE))
            logger.fine("iconifyFrame: " + f);
        boolean doAnimate = false;
        AnimationEffect effect = getIconifyAnimationEffect();
        // Both the animated flag and a non-null effect are required; otherwise the plain
        // superclass behaviour runs.
        if (animated && effect != null)
            doAnimate = true;
        if (!doAnimate) {
            super.iconifyFrame(f);
            return;
        }
        // Always true here, so the desktop icon is always fetched and added when present.
        boolean showDesktopIcon = true;
        JInternalFrame.JDesktopIcon desktopIcon = null;
        Container c = f.getParent();
        f.getDesktopPane();
        // The selection state is captured before deselecting, to decide afterwards whether another
        // frame is activated.
        boolean findNext = f.isSelected();
        if (showDesktopIcon) {
            desktopIcon = f.getDesktopIcon();
        }
        // Icon bounds are computed only on the first iconify; later ones reuse the icon's previous
        // position.
        if (!wasIcon(f)) {
            if (desktopIcon != null) {
                Rectangle r = getBoundsForIconOf(f);
                desktopIcon.setBounds(r.x, r.y, r.width, r.height);
            }
            setWasIcon(f, Boolean.TRUE);
        }
        // Without a parent only the icon bounds and the flag are updated; no animation or
        // deselection takes place.
        if (c == null) {
            return;
        }
        // The icon is put on the frame's layer so it stacks like the frame it replaces.
        if (c instanceof JLayeredPane) {
            int layer = JLayeredPane.getLayer(f);
            if (desktopIcon != null) {
                JLayeredPane.putLayer(desktopIcon, layer);
            }
        }
        // When maximized, the normal bounds already hold the pre-maximize size, and overwriting
        // them would lose that size.
        if (!f.isMaximum()) {
            f.setNormalBounds(f.getBounds());
        }
        if (showDesktopIcon && desktopIcon != null) {
            // The icon is added before the effect runs. This method never removes the frame itself
            // from c.
            c.add(desktopIcon);
        }
        /* perform effect */
        effect.animate(f);
        /* finalizations */
        try {
            // A veto is ignored, and the frame then stays selected.
            f.setSelected(false);
        } catch (PropertyVetoException e2) {
        }
        if (findNext) {
            activateNextFrameImpl(c);
        }
    }

    /**
     * Animates the deiconify transition.
     * This can be overridden to perform additional things when a JInternalFrame gets deiconified.
     * @see com.dravivik.util.workbench.AnimationEffects.DeiconifyFrameAnimationEffect
     */
    public void deiconifyFrame(JInternalFrame f) {
        if (logger.isLoggable(Level.FINE))
            logger.fine("deiconifyFrame: " + f);
        boolean doAnimate = false;
        AnimationEffect effect = getDeiconifyAnimationEffect();
        if (animated && effect != null)
            doAnimate = true;
        // When animated, the effect alone performs the restore; no bookkeeping follows it here.
        if (!doAnimate) {
            super.deiconifyFrame(f);
            return;
        }
        /* perform effect */
        effect.animate(f);
    }

    /**
     * Animates the close transition.
     * This can be overridden to perform additional things when a JInternalFrame gets closed.
     * @see com.dravivik.util.workbench.AnimationEffects.CloseFrameAnimationEffect
     */
    public void closeFrame(JInternalFrame f) {
        if (logger.isLoggable(Level.FINE))
            logger.fine("closeFrame: " + f);
        boolean doAnimate = false;
        AnimationEffect effect = getCloseAnimationEffect();
        if (animated && effect != null)
            doAnimate = true;
        if (!doAnimate) {
            super.closeFrame(f);
            return;
        }
        // Selection and parent are read before the effect runs, because the effect detaches the
        // frame.
        boolean findNext = f.isSelected();
        Container c = f.getParent();
        /* perform effect */
        effect.animate(f);
        if (findNext) {
            try {
                f.setSelected(false);
            } catch (PropertyVetoException e2) {
            }
        }
        // The icon, normal bounds and wasIcon flag are cleared so a reopened frame starts without
        // leftover iconify state.
        removeIconFor(f);
        if (f.getNormalBounds() != null) {
            f.setNormalBounds(null);
        }
        if (wasIcon(f)) {
            setWasIcon(f, null);
        }
        if (findNext) {
            activateNextFrameImpl(c);
        }
    }

    /*----------------------------------------------------
    |
    | HELPERS
    |
    ----------------------------------------------------*/

    /**
     * Selects the first internal frame of the container and moves it to the front.
     */
    private void activateNextFrameImpl(Container c) {
        JInternalFrame nextFrame = null;
        if (c == null) {
            return;
        }
        // The tree lock keeps the child count and indices consistent while scanning; selection
        // happens after it is released.
        synchronized (c.getTreeLock()) {
            // Index 0 is the front of the z-order, so the frontmost internal frame is chosen.
            for (int i = 0; i < c.getComponentCount(); i++) {
                Component child = c.getComponent(i);
                if (child instanceof JInternalFrame) {
                    nextFrame = (JInternalFrame) child;
                    break;
                }
            }
        }
        if (nextFrame != null) {
            try {
                // A veto is ignored; the frame is still moved to the front.
                nextFrame.setSelected(true);
            } catch (PropertyVetoException e2) {
            }
            nextFrame.moveToFront();
        }
    }

    /*----------------------------------------------------
    |
    | BEAN PROPERTIES
    |
    ----------------------------------------------------*/

    /**
     * @return if animations occur
     */
    public boolean isAnimated() {
        return animated;
    }

    /**
     * Enables or disables animations.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * @return the animation effect that occurs when the component gets deiconified.
     */
    public AnimationEffect getDeiconifyAnimationEffect() {
        return deiconifyAnimationEffect;
    }

    /**
     * Changes the animation effect that takes place when the component
     * gets restored from the iconified state.
     * The effect might require a given height, width, concept of iconified state etc.
     * @param deiconifyAnimationEffect the effect (<b>null</b> disables the animation)
     */
    public void setDeiconifyAnimationEffect(AnimationEffect deiconifyAnimationEffect) {
        this.deiconifyAnimationEffect = deiconifyAnimationEffect;
    }

    /**
     * @return the animation effect that occurs when the component gets iconified.
     */
    public AnimationEffect getIconifyAnimationEffect() {
        return iconifyAnimationEffect;
    }

    /**
     * Changes the animation effect that takes place when the component
     * gets iconified.
     * The effect might require a given height, width, concept of iconified state etc.
     * @param iconifyAnimationEffect the effect (<b>null</b> disables the animation)
     */
    public void setIconifyAnimationEffect(AnimationEffect iconifyAnimationEffect) {
        this.iconifyAnimationEffect = iconifyAnimationEffect;
    }

    /**
     * @return the animation effect that occurs when the component gets closed.
     */
    public AnimationEffect getCloseAnimationEffect() {
        return closeAnimationEffect;
    }

    /**
     * Changes the animation that takes place when the component gets closed.
     * The effect might require a given height, width, concept of iconified state etc.
     * @param closeAnimationEffect the effect (<b>null</b> disables the animation)
     */
    public void setCloseAnimationEffect(AnimationEffect closeAnimationEffect) {
        this.closeAnimationEffect = closeAnimationEffect;
    }
}
