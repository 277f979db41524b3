/*
 * Tool context for the whole workbench. It holds the platform, workspace and workbench and
 * publishes condition objects as named properties. initWorkbenchToolContext must run first; before
 * that the getters return null and getSelectionManager throws NullPointerException. Selection and
 * view conditions are registered with the workbench's selection manager, which feeds them changes,
 * while the commit and rollback conditions are bound to the workspace only.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.Platform;
import com.dravivik.util.tooling.AbstractToolContext;
import com.dravivik.util.workspace.Workspace;

public class WorkbenchToolContext extends AbstractToolContext implements SelectionToolContext {

    /**
     * These are the keys under which initWorkbenchToolContext stores its conditions through
     * setProperty, one condition per key.
     */
    public static final String PROPERTY_ANY_VIEW_SELECTED = "anyViewSelected";
    public static final String PROPERTY_ANY_OBJECT_SELECTED = "anyObjectSelected";
    public static final String PROPERTY_SINGLE_OBJECT_SELECTED = "singleObjectSelected";
    public static final String PROPERTY_NO_OBJECT_SELECTED = "noObjectSelected";
    public static final String PROPERTY_ANY_PROJECT_SELECTED = "anyProjectSelected";
    public static final String PROPERTY_PROJECT_COMMIT_ENABLED = "projectCommitEnabled";
    public static final String PROPERTY_PROJECT_ROLLBACK_ENABLED = "projectRollbackEnabled";

    private Platform platform;
    private Workspace workspace;
    private Workbench workbench;

    public final Platform getPlatform() {
        return this.platform;
    }

    private void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public final Workbench getWorkbench() {
        return this.workbench;
    }

    private void setWorkbench(Workbench workbench) {
        this.workbench = workbench;
    }

    public final Workspace getWorkspace() {
        return this.workspace;
    }

    private void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    /**
     * The method is package-private and the setters are private, so only this package can bind the
     * context. The workbench must be non-null, because its selection manager is requested right
     * after the fields are set.
     */
    void initWorkbenchToolContext(Platform platform, Workspace workspace, Workbench workbench) {
        setPlatform(platform);
        setWorkspace(workspace);
        setWorkbench(workbench);
        SelectionManager selectionManager = workbench.getSelectionManager();
        // Commit and rollback depend on the workspace, not on focus or selection, so they are not
        // registered with the selection manager.
        TransactionCondition.CommitCondition commitCondition = new TransactionCondition.CommitCondition();
        commitCondition.setWorkspace(workspace);
        setProperty(PROPERTY_PROJECT_COMMIT_ENABLED, commitCondition);
        TransactionCondition.RollbackCondition rollbackCondition = new TransactionCondition.RollbackCondition();
        rollbackCondition.setWorkspace(workspace);
        setProperty(PROPERTY_PROJECT_ROLLBACK_ENABLED, rollbackCondition);
        // With WorkbenchSelectionManager, registration immediately pushes the current view, so
        // this condition starts with the right state.
        ViewFocusCondition anyViewSelectedCondition = new ViewFocusCondition.ViewSelected();
        selectionManager.addViewFocusCondition(anyViewSelectedCondition);
        setProperty(PROPERTY_ANY_VIEW_SELECTED, anyViewSelectedCondition);
        // Each selection condition is registered before it is published, so it receives the
        // manager's selection changes.
        SelectionCondition singleObjectSelectedCondition = new SelectionCondition.SingleObjectSelected();
        selectionManager.addSelectionCondition(singleObjectSelectedCondition);
        setProperty(PROPERTY_SINGLE_OBJECT_SELECTED, singleObjectSelectedCondition);
        SelectionCondition objectsSelectedCondition = new SelectionCondition.ObjectsSelected();
        selectionManager.addSelectionCondition(objectsSelectedCondition);
        setProperty(PROPERTY_ANY_OBJECT_SELECTED, objectsSelectedCondition);
        SelectionCondition nothingSelectedCondition = new SelectionCondition.NothingSelected();
        selectionManager.addSelectionCondition(nothingSelectedCondition);
        setProperty(PROPERTY_NO_OBJECT_SELECTED, nothingSelectedCondition);
        SelectionCondition projectsSelectedCondition = new SelectionCondition.ProjectsSelected();
        selectionManager.addSelectionCondition(projectsSelectedCondition);
        setProperty(PROPERTY_ANY_PROJECT_SELECTED, projectsSelectedCondition);
    }

    /**
     * Reads through the workbench on each call rather than caching, so it follows whatever manager
     * the workbench returns.
     */
    public SelectionManager getSelectionManager() {
        return this.workbench.getSelectionManager();
    }
}
