package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.Sys;
import com.dravivik.util.beans.BeanArrayList;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.DefaultFeatureDescriptorFilter;
import com.dravivik.util.beans.FeatureDescriptorFilter;
import com.dravivik.util.beans.customizers.DefaultCustomizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.beans.Customizer;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * JavaBeans customizer view.
 *
 * @see java.beans.Customizer
 */
public class CustomizerView extends View
{

// Instance -------------------------------------------------------------------

  private BeansToolkit beansToolkit;

  private ClassRegistry classRegistry;

  private BeanDropSupport beanDropSupport;

  private BeanContext dropBeanContext;

  /**
   * A single handler is created per view and serves every drop target built in createCustomizer.
   */
  private DropTargetHandler dropTargetHandler = new DropTargetHandler();

  /**
   * Customizer component.
   * @see Customizer
   */
  private Customizer customizer;

  private static final Logger logger =
      Logger.getLogger(CustomizerView.class.getName());

  /**
   * Drop target handler.
   */
  protected class DropTargetHandler implements DropTargetListener
  {

    /**
     * List of beans from the last drag request.
     */
    private Collection dropBeans = new ArrayList();

    // DropTargetListener
    // -------------------------------------------------------------------

    /**
     * Handles dragging enter.<p>
     * Tries to analyse the object being dragged to determine which
     * beans (if any) are involved.
     */
    public void dragEnter(DropTargetDragEvent dtde)
    {
      // Without drop support, drag events are ignored entirely: the drag is neither accepted nor
      // rejected here.
      if (beanDropSupport == null)
        return;

      // Find out which beans (if any) are involved.
      final BeanContext target = dropBeanContext;
      // Replaces the beans remembered from any earlier drag with those of this one.
      dropBeans.clear();
      beanDropSupport.enumerateDropBeans(target, dtde, dropBeans);
      Sys.println("DROP dragEnter: beans=" + dropBeans.size());
    }

    /**
     * Handles dragging exit cancellation.
     */
    public void dragExit(DropTargetEvent dte)
    {
      // Forgets the remembered beans so that a later drop whose own enumeration fails cannot reuse
      // them.
      dropBeans.clear();
    }

    /**
     * Handles drag over.<p>
     * Tries to analyse the object being dragged to determine which
     * beans (if any) are involved.<p>
     * Checks if at least one of the beans will be accepted to
     * the drop target bean context; does not accept drag if
     * none of the beans will be accepted.
     */
    public void dragOver(DropTargetDragEvent dtde)
    {
      if (beanDropSupport == null)
        return;

      final BeanContext target = dropBeanContext;

      // Find out which beans (if any) are involved.
      final ArrayList temp = new ArrayList();
      // Enumerates into a temporary list so a failed search leaves the remembered beans untouched.
      final boolean searchSuccess =
          beanDropSupport.enumerateDropBeans(target, dtde, temp);

      // With no target context or a failed search, the drag is accepted and the remembered beans
      // are kept as they were.
      if ((target == null) || (!searchSuccess))
      {
        // Accept if no info is found.
        dtde.acceptDrag(dtde.getDropAction());
        return;
      }

      // Reset drop info.
      dropBeans.clear();
      dropBeans.addAll(temp);

      // Find out if any of the found beans is acceptable.
      boolean accepted = false;
      for (final Iterator i = dropBeans.iterator(); i.hasNext();)
      {
        final Object o = i.next();
        // Null entries are skipped; a single bean the target accepts is enough to accept the drag.
        if (o == null)
          continue;

        if (beanDropSupport.acceptDropBean(target, o))
        {
          accepted = true;
          break; // to accept the operation
        } else
        {
          Sys.println("DROP oops, bean rejected: " + o +
              " (" + o.getClass() + ")");
        }
      }

      // Also reached when the list is empty or holds only nulls, so such drags are rejected.
      if (accepted)
        // Accept.
        dtde.acceptDrag(dtde.getDropAction());
      else
      {
        // Reject.
        Sys.println("DROP reject dragOver: " +
            target + " (" + target.getClass() + ")");
        dtde.rejectDrag();
      }
    }

    /**
     * Handles drop action change; does nothing.
     */
    public void dropActionChanged(DropTargetDragEvent dtde)
    {
    }

    /**
     * Handles beans dropping.
     * Transferrable object is checked for containing beans, matching the
     * target bean context.
     */
    public void drop(DropTargetDropEvent dtde)
    {
      if (beanDropSupport == null)
        return;

      final Transferable trans = dtde.getTransferable();
      final int dropAction = dtde.getDropAction();
      final BeanContext target = dropBeanContext;

      // Analyse the dropped object.
      final ArrayList temp = new ArrayList();
      // Enumerates again from the transferable. If that fails, the drop falls back on the beans
      // remembered from dragEnter or dragOver.
      final boolean enumSuccess =
          beanDropSupport.enumerateDropBeans(target, trans, temp);

      if (enumSuccess)
      {
        // Reset drop info.
        dropBeans.clear();
        dropBeans.addAll(temp);
      }

      Sys.println(" - Drop beans: " + dropBeans.size());

      // Check if objects can be dropped; unknown drop objects are rejected.
      if (!dropBeans.isEmpty())
      {
        // Accept to do further processing.
        dtde.acceptDrop(dropAction);

        // With a null target the drop was already accepted but still falls through to the reject
        // path below.
        if (target != null)
        {
          // Completion is reported before the beans are handled, so the reported result does not
          // depend on handleBeansDropped.
          dtde.dropComplete(true);
          handleBeansDropped(dropBeans);
          dropBeans.clear();

          Sys.println(" - Drop completed.");
          return;
        }
      }

      // Reject invalid drop.
      try
      {
        // The exception is ignored so that dropComplete(false) is still reported.
        dtde.rejectDrop();
      } catch (InvalidDnDOperationException e)
      {
        // Can be ignored.
      }

      // Tell the system the operation is finished.
      dtde.dropComplete(false);
      dropBeans.clear();
    }

  }// DropTargetHandler


  public CustomizerView()
  {
    // This field is private and never reassigned, so every handler method sees this same context.
    dropBeanContext = new BeanContextSupport();
  }

// Component ------------------------------------------------------------------

  protected Component createComponent()
  {
    final Customizer mizer = getCustomizer();

    final JPanel panel = new JPanel();
    // GridLayout(1, 1) makes the customizer fill the whole 400x400 panel.
    panel.setPreferredSize(new Dimension(400, 400));
    panel.setOpaque(true);
    panel.setLayout(new GridLayout(1, 1));
    // The cast requires the customizer to be a Component; an overriding createCustomizer that
    // returns anything else fails here with ClassCastException.
    panel.add((Component) mizer);

    return panel;
  }

  /**
   * No-op: this view does not embed child view components.
   */
  protected void installChildComponent(final View child,
                                       final Component childComponent)
  {
  }

  protected void uninstallChildComponent(final View child,
                                         final Component childComponent)
  {
  }

// Properties -----------------------------------------------------------------

  public BeansToolkit getBeansToolkit()
  {
    return beansToolkit;
  }

  public void setBeansToolkit(final BeansToolkit beansToolkit)
  {
    this.beansToolkit = beansToolkit;
  }

  public ClassRegistry getClassRegistry()
  {
    return classRegistry;
  }

  public void setClassRegistry(final ClassRegistry classRegistry)
  {
    this.classRegistry = classRegistry;
  }

  public BeanDropSupport getBeanDropSupport()
  {
    return beanDropSupport;
  }

  public void setBeanDropSupport(BeanDropSupport beanDropSupport)
  {
    this.beanDropSupport = beanDropSupport;
  }

// Utility --------------------------------------------------------------------

  /**
   * Called within handler processing thread.
   */
  protected void handleBeansDropped(Collection beans)
  {
    // Works on a copy because the caller clears the passed collection right after this returns.
    ArrayList list = new ArrayList();
    list.addAll(beans);
    final int size = list.size();
    if (size < 1)
      return;

    // One bean is set directly; two or more are wrapped in a BeanArrayList; an empty collection
    // changes nothing.
    if (size == 1)
    {
      final Object bean = list.get(0);
      logger.fine("Setting bean: " + bean);
      getCustomizer().setObject(bean);
    } else
    {
      final BeanArrayList beanArrayList = new BeanArrayList();
      beanArrayList.addAll(list);
      getCustomizer().setObject(beanArrayList);
    }
  }

  protected Customizer createCustomizer()
  {
    final DefaultCustomizer mizer = new DefaultCustomizer();

    mizer.setBackground(Color.blue);
    mizer.setOpaque(false);

    // The toolkit is read only once, when the customizer is first created lazily, so
    // setBeansToolkit must be called before createComponent or the first drop.
    mizer.setBeansToolkit(getBeansToolkit());

    // Filtering properties.
    final boolean props = true;
    final boolean meths = false;
    final boolean events = false;
    final boolean expert = true;
    final boolean hidden = false;
    final boolean readonly = true;
    final FeatureDescriptorFilter filter =
        new DefaultFeatureDescriptorFilter(
        props, meths, events, expert, hidden, readonly);
    mizer.setFeatureDescriptorFilter(filter);

    // Configure drop.
    final DropTarget dt = new DropTarget(mizer, dropTargetHandler);
    // Drag and drop events on the customizer go to dropTargetHandler.
    mizer.setDropTarget(dt);

    return mizer;
  }

  protected Customizer getCustomizer()
  {
    // Created once on first use; setCustomizer can replace it later.
    if (customizer == null)
      setCustomizer(createCustomizer());
    return customizer;
  }

  protected void setCustomizer(Customizer customizer)
  {
    this.customizer = customizer;
  }

}// CustomizerView
