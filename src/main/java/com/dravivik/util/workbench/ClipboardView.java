/*
 * View that shows clipboard contents in a ClipboardPanel and keeps it up to date by listening to a
 * ClipboardManager. The panel is built lazily from the current toolkit and manager. setManager()
 * moves the single listener from the old manager to the new one and passes the new manager to an
 * existing panel. Each clipboard change refreshes the panel, but only once the panel has been
 * created.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.ClipboardListener;
import com.dravivik.util.beans.ClipboardManager;

import java.awt.Component;
import java.awt.Dimension;

/**
 * GUI view for clipboard content.
 */
public class ClipboardView extends View {
    private ClipboardPanel panel;
    private ClipboardManager manager;
    private BeansToolkit beansToolkit;

    /**
     * Forwards clipboard change notifications to handleClipboardChanged().
     */
    protected class ClipboardHandler implements ClipboardListener {
        public void clipboardChanged(ClipboardManager manager) {
            handleClipboardChanged(manager);
        }
    }

    /**
     * One listener instance per view, so the same reference can later be removed from the manager
     * it was added to.
     */
    private ClipboardHandler clipboardHandler = new ClipboardHandler();

    public ClipboardView(){
    }
    
    protected Component createComponent() {
        return getPanel();
    }
	
    protected void installChildComponent(View child, Component childComponent){
    }

    protected void uninstallChildComponent(View child, Component childComponent){
    }
    
    /**
     * Reads the toolkit and manager at creation time; a manager set later reaches the panel
     * through setManager().
     */
    protected ClipboardPanel createPanel(){
        ClipboardPanel cp = new ClipboardPanel();
        cp.setBeansToolkit(getBeansToolkit());
        cp.setClipManager(getManager());
        cp.setPreferredSize(new Dimension(400,300));
        return cp;
    }
	
    protected ClipboardPanel getPanel(){
        if (panel == null){
            setPanel(createPanel());
        }
        return panel;
    }

    protected void setPanel(ClipboardPanel panel) {
        this.panel = panel;
    }

    public ClipboardManager getManager() {
        return manager;
    }

    /**
     * Setting the same manager again does nothing; otherwise the old manager loses the listener,
     * the existing panel gets the new manager and refreshes, and the new manager gains the
     * listener.
     */
    public synchronized void setManager(ClipboardManager newManager) {
        if (manager == newManager) return;

        if (manager != null){
            manager.removeClipboardListener(clipboardHandler);
        }
        manager = newManager;
        if (panel != null){
            panel.setClipManager(manager);
        }
        if (manager != null){
            manager.addClipboardListener(clipboardHandler);
        }
    }

    public BeansToolkit getBeansToolkit() {
        return beansToolkit;
    }

    public void setBeansToolkit(BeansToolkit beansToolkit) {
        this.beansToolkit = beansToolkit;
    }

    /**
     * Ignores the manager argument and refreshes from the manager the panel already holds; changes
     * before the panel exists are skipped, because the panel reads the clipboard when it is
     * created.
     */
    protected void handleClipboardChanged(ClipboardManager manager){
        if (panel != null){
            panel.refresh();
        }
    }
}
