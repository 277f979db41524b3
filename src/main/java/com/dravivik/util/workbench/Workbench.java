/*
 * Declares the main workbench contract. It holds indexed perspectives with one current
 * perspective, plus view providers and preferences pages, and it manages the workspace and its
 * projects. It also hands out shared services: beans toolkit, drop support, clipboard, selection
 * and undo managers, runtime context, and the tool context that actions read. Listeners added
 * through addWorkbenchListener receive the events declared in WorkbenchListener.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.RuntimeContext;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.workspace.Workspace;

import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public interface Workbench {

    void addPerspective(Perspective p);
    void removePerspective(Perspective p);
    void removePerspectiveAt(int i);
    void closePerspective(Perspective p);
    void dispose();
    boolean shutdownNormally();
    void switchWorkspace();
    boolean closeWorkspace() throws Exception;
    boolean closeProjects(List projs);
    boolean closeProjects(List projs, boolean showAlways);
    boolean deleteProjects(List projs) throws Exception;
    boolean loadWorkspace();
    String getName();
    /**
     * The no-argument form is the current perspective. WorkbenchSelectionManager reads it once
     * when attached and then follows activation events.
     */
    Perspective getPerspective();
    Perspective getPerspective(String id);
    Perspective getPerspectiveAt(int i);
    int getPerspectiveCount();
    int getPerspectiveIndex(Perspective pers);
    String getTitle();
    Workspace getWorkspace();
    boolean isVisible();
    void openPerspective(Perspective p);
    void setPerspective(Perspective perspective);
    void show();
    /**
     * WorkbenchUndoManager calls this after every undo or redo, including ones that throw.
     */
    void refresh();
    void addWindowListener(WindowListener listener);
    void removeWindowListener(WindowListener listener);
    void addWorkbenchListener(WorkbenchListener listener);
    void removeWorkbenchListener(WorkbenchListener listener);
    boolean isPerspectiveOpened(Perspective perspective);
    boolean isPerspectiveActivated(Perspective perspective);
    void addViewProvider(ViewProvider provider);
    void removeViewProvider(ViewProvider provider);
    int getViewProviderCount();
    ViewProvider getViewProviderAt(int i);
    ViewProvider getViewProvider(String id);
    BeansToolkit getBeansToolkit();
    BeanDropSupport getBeanDropSupport();
    ClipboardManager getClipboardManager();
    /**
     * WorkbenchToolContext both delegates to this and registers its conditions on the manager
     * returned here.
     */
    SelectionManager getSelectionManager();
    RuntimeContext getRuntimeContext();
    UndoManager getUndoManager();
    void addPreferencesPage(PreferencesPage p);
    void removePreferencesPage(PreferencesPage p);
    int getPreferencesPageCount();
    PreferencesPage getPreferencesPageAt(int i);
    void addUndoableEditListener(UndoableEditListener listener);
    void removeUndoableEditListener(UndoableEditListener listener);
    WorkbenchToolContext getWorkbenchToolContext();
}
