package com.dravivik.util.workbench;

import com.dravivik.util.swing.ManagedTabbedPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * View class for a container view, which renders the contained
 * views in a managed tabbed pane.
 */
public class TabbedView extends View {
  // the tabbed pane
  private ManagedTabbedPane tabbedPane;

  private static final Logger logger = Logger.getLogger(TabbedView.class.getName());

  /**
   * Adds the given view as child to this view.
   * @param v  the view to be added
   */
  @Override
  public synchronized void addChild(View v) {
    // Appending means inserting at the current end, so every addition goes through insertChildAt.
    insertChildAt(v, getChildCount());
  }

  /**
   * Creates the swing component for this view.
   * @return  the swing component
   */
  @Override
  protected Component createComponent() {
    // get the tabbed pane
    JTabbedPane tabbedPane = getTabbedPane();

    // This keeps the pane at least 100 x 100 when the layout shrinks it.
    tabbedPane.setMinimumSize(new Dimension(100, 100));

    return tabbedPane;
  }

  /**
   * Creates the managed tabbed pane.
   * @return  the initialized managed tabbed pane
   */
  protected ManagedTabbedPane createTabbedPane() {
    // create the tabbed pane
    final ManagedTabbedPane rc = new ManagedTabbedPane();

    rc.setOpaque(false);
    // A small plain dialog font keeps the tab headers compact.
    rc.setFont(new Font("dialog", Font.PLAIN, 10));

    // add a close button listener
    rc.addCloseButtonActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // Tab indexes are used as child indexes, which holds because each tab is inserted at its
        // child's own index. The range check skips clicks that report no valid tab, such as -1.
        int tabIndex = rc.getCloseButtonTabIndex();
        if (tabIndex >= 0 && tabIndex < rc.getTabCount()) {
          View child = getChildAt(tabIndex);
          fireViewClosing(child);
        }
      }
    });

    return rc;
  }

  /**
   * Fires view closing event.
   * @param ch  the child view
   */
  protected void fireViewClosing(View ch) {
    logger.fine("PENDING: close");
  }

  /**
   * Retrieves the icon of the child view.
   * @param ch     the child view
   * @param index  the child index
   * @return       the icon
   */
  protected javax.swing.Icon getChildIcon(View ch, int index) {
    return ch.getIcon();
  }

  /**
   * Retrieves the title of the child view.
   * @param ch     the child view
   * @param index  the child index
   * @return       the title
   */
  protected String getChildTitle(View ch, int index) {
    // String.valueOf turns a null title into "null". Titles over 16 characters are cut and marked,
    // so a 20 character title becomes its first 16 characters plus "..", 18 in all.
    String rc = String.valueOf(ch.getTitle());
    int maxSize = 16;

    if (rc.length() > maxSize) {
      rc = rc.substring(0, maxSize) + "..";
    }

    return rc;
  }

  /**
   * Retrieves the tool tip of the child view.
   * @param ch     the child view
   * @param index  the child index
   * @return       the tool tip
   */
  protected String getChildTooltip(View ch, int index) {
    String rc = ch.getTooltip();

    // An empty tooltip is treated like none, so no blank tip is shown.
    if (rc != null && rc.length() < 1) {
      rc = null;
    }

    return rc;
  }

  /**
   * Retrieves the tabbed pane.
   * @return  the tabbed pane
   */
  protected ManagedTabbedPane getTabbedPane() {
    if (this.tabbedPane == null) {
      // create the tabbed pane
      setTabbedPane(createTabbedPane());
    } // end if

    return tabbedPane;
  }

  /**
   * Adds the given view as child to this view at the given view index.
   * @param v      the view to be added
   * @param index  the child index
   */
  @Override
  public synchronized void insertChildAt(View v, int index) {
    // insert the child
    super.insertChildAt(v, index);
  }

  /**
   * Installs the child component as new tab.
   * @param ch     the child view
   * @param chCmp  the child component
   */
  @Override
  protected synchronized void installChildComponent(View ch, Component chCmp) {
    // A child missing from this view's list gets no tab.
    int tabIndex = getChildIndex(ch);
    if (tabIndex < 0) {
      return;
    } // end if

    // Tab content is made transparent so the pane background shows through.
    boolean opaque = false;

    // install the tab component
    installTabComponent(ch, chCmp, tabIndex, opaque);
  }

  /**
   * Installs the given component as new tab.
   * @param ch      the child view
   * @param chCmp   the child component
   * @param index   the tab index
   * @param opaque  the opaque flag
   */
  protected synchronized void installTabComponent(View ch, Component chCmp, int index, boolean opaque) {
    if (chCmp instanceof JComponent) {
      ((JComponent) chCmp).setOpaque(opaque);
    } // end if

    // get title icon and tooltip
    String title = getChildTitle(ch, index);
    String tip = getChildTooltip(ch, index);
    Icon icon = getChildIcon(ch, index);

    // insert the component to the tabbed pane
    title = "" + title + "    ";
    // The title is padded with four trailing spaces, which widens the tab header past the text.
    getTabbedPane().insertTab(title, icon, chCmp, tip, index);
    // The newly installed tab is always selected.
    getTabbedPane().setSelectedIndex(index);
  }

  /**
   * Removes the given view as child from this view.
   * @param v  the view to be removed
   */
  @Override
  public synchronized void removeChild(View v) {
    // remove the child
    super.removeChild(v);
  }

  /**
   * Removes the child view at the given view index.
   * @param index  the child index
   */
  @Override
  public synchronized void removeChildAt(int index) {
    // remove the child
    View ch = getChildAt(index);

    // Removal by index goes through removeChild, so both paths share one implementation.
    removeChild(ch);
  }

  /**
   * Sets the tabbed pane.
   * @param newTabbedPane the tabbed pane
   */
  protected void setTabbedPane(ManagedTabbedPane newTabbedPane) {
    tabbedPane = newTabbedPane;
  }

  /**
   * Uninstalls the child component from the tab.
   * @param ch     the child view
   * @param chCmp  the child component
   */
  @Override
  protected void uninstallChildComponent(View ch, Component chCmp) {
    // The tab is looked up by its component, not by child index, so the lookup does not depend on
    // the child list. A component without a tab is ignored.
    int tabIndex = getTabbedPane().indexOfComponent(chCmp);
    if (tabIndex < 0) {
      return;
    } // end if

    // remove the tab
    uninstallTabComponent(tabIndex);
  }

  /**
   * Uninstalls the given component from the tab.
   * @param index  the tab index
   */
  protected synchronized void uninstallTabComponent(int index) {
    getTabbedPane().removeTabAt(index);
  }

}
