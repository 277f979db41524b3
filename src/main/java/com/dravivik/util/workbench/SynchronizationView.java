package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.FeatureDescriptorFilter;
import com.dravivik.util.workspace.ResyncManager;
import com.dravivik.util.workspace.SyncManager;
import com.dravivik.util.workspace.Synchronization;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Workbench view adapter for the core synchronization manager ui components.
 */
public class SynchronizationView extends View {
  /**
   * Toolkit and filter reach the panel only when it is created, so set them before the first
   * getSyncPanel call. Later changes do not reach an existing panel.
   */
  private BeansToolkit beansToolkit;
  private FeatureDescriptorFilter featureDescriptorFilter;
  private SynchronizationPanel syncPanel;

  /**
   * Creates the swing component for this view.
   * @return  the swing component
   */
  @Override
  protected Component createComponent() {
    return getSyncPanel();
  }

  /**
   * Creates the sync panel.
   * @return  the initialized synchronization panel
   */
  protected SynchronizationPanel createSyncPanel() {
    SynchronizationPanel rc = new SynchronizationPanel();

    // The panel gets a back reference to this view.
    rc.setSyncView(this);
    // This is a preferred size only, so the surrounding layout may still resize the panel.
    rc.setPreferredSize(new Dimension(300, 400));
    rc.setBeansToolkit(getBeansToolkit());
    rc.setFeatureDescriptorFilter(getFeatureDescriptorFilter());

    return rc;
  }

  /**
   * Gets the sync panel, creating it on first access.
   * @return  the sync panel
   */
  protected SynchronizationPanel getSyncPanel() {
    // The panel is created on first use. Every forwarding setter below goes through here, so
    // whichever call comes first builds the panel.
    if (syncPanel == null) {
      setSyncPanel(createSyncPanel());
    } // end if

    return syncPanel;
  }

  /**
   * Sets the sync panel.
   * @param syncPanel  the sync panel
   */
  protected void setSyncPanel(SynchronizationPanel syncPanel) {
    this.syncPanel = syncPanel;
  }

  /**
   * Gets the bean toolkit.
   * @return  the bean toolkit
   */
  public BeansToolkit getBeansToolkit() {
    return beansToolkit;
  }

  /**
   * Sets the bean toolkit.
   * @param beansToolkit  the bean toolkit
   */
  public void setBeansToolkit(BeansToolkit beansToolkit) {
    this.beansToolkit = beansToolkit;
  }

  /**
   * Gets the featureDescriptor filter.
   * @return  the filter
   */
  public FeatureDescriptorFilter getFeatureDescriptorFilter() {
    return featureDescriptorFilter;
  }

  /**
   * Sets the featureDescriptor filter.
   * @param featureDescriptorFilter  the filter
   */
  public void setFeatureDescriptorFilter(FeatureDescriptorFilter featureDescriptorFilter) {
    this.featureDescriptorFilter = featureDescriptorFilter;
  }

  /**
   * Sets the sync manager.
   * @param syncManager  the sync manager
   */
  public void setSyncManager(SyncManager syncManager) {
    // Forwarded to the panel, which is created here if needed. This view keeps no reference to the
    // manager.
    getSyncPanel().setSyncManager(syncManager);
  }

  /**
   * Sets the resync manager.
   * @param resyncManager  the resync manager
   */
  public void setResyncManager(ResyncManager resyncManager) {
    getSyncPanel().setResyncManager(resyncManager);
  }

  /**
   * Sets the synchronization pair.
   * @param synchronization  the synchronization pair
   */
  public void setSynchronization(Synchronization synchronization) {
    getSyncPanel().setSynchronization(synchronization);
  }

  /**
   * Installs a child view (noop).
   */
  @Override
  protected void installChildComponent(View ch, Component chCmp) {
  }

  /**
   * Uninstalls a child view (noop).
   */
  @Override
  protected void uninstallChildComponent(View ch, Component chCmp) {
  }
}
