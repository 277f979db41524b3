/*
 * Base for a workbench perspective: it keeps an ordered list of views, tracks which one holds
 * focus, and leaves layout and window reactions to subclasses through abstract methods. addView
 * and removeView update the list, call installView and uninstallView, and register views with a
 * lazily made ViewFocusSupport. Focus events from that support reach handleViewFocusChanged, which
 * sets the selected view. The main view is created on first request, and views it reports as
 * removed also leave the list. activate calls startup until one call completes, and shutdown
 * removes every view.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.Preferences;
import com.dravivik.util.RuntimeContext;
import com.dravivik.util.tooling.ToolGroup;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

public abstract class Perspective extends AbstractWorkbenchObject
{
   /**
    * Kennung des Feldes viewFocusListenerList.
    */
   public static final String VIEW_FOCUS_LISTENER_LIST = Perspective.class.getName() + "#viewFocusListenerList";

   // Inner Classes:
   /**
    * Viewfocus-Handler
    */
   public class ViewFocusHandler implements ViewFocusListener
   {
      public void viewFocusChanged(ViewFocusEvent e)
      {
         handleViewFocusChanged(e);
      }
   }
   
   /**
    * Keeps the perspective's list in step with the main view: children it reports removed are
    * removed here, while insertions need no action since views join through addView.
    */
   protected class MainViewHandler implements ViewListener
   {
      public void viewsInserted(ViewEvent ev)
      {
         // do nothing
      }
      
      public void viewsRemoved(ViewEvent ev)
      {
         View[] views = ev.getChildren();
         if (views != null)
         {
            int num = views.length;
            for (int c=0;c<num;c++)
            {
               if (logger.isLoggable(Level.FINE))
               {
                  logger.fine("Perspective.viewRemoved: "+views[c]);
               }
               removeView(views[c]);
            }
         }
      }
   }
   
   private Workbench workbench;
   
   private boolean activated = false;
   private boolean activating = false;
   
   /**
    * Views in insertion order; addView keeps entries unique and non-null, which the index-based
    * getters rely on.
    */
   private List views = new ArrayList();
   
   private ViewFocusSupport focusSupport;
   
   private EventListenerList viewFocusListenerList;
   private ViewFocusHandler viewFocusHandler = new ViewFocusHandler();
   
   private ToolGroup menuGroup;
   
   private Component component;
   
   private View mainView;
   private MainViewHandler mainViewHandler = new MainViewHandler();
   
   private View selectedView;

   private static final Logger logger = Logger.getLogger(Perspective.class.getName());
   
   public Perspective()
   {
      initAbstractPerspective();
   }
  
   protected void activate()
   {
      // Unsynchronized fast path for the common already-active case; the check is repeated under
      // the lock.
      if (activated)
      {  
         return;
      }
      synchronized(this)
      {
         if (activated)
         {
            return;
         }
         // Guards against re-entry: the monitor is re-entrant, so a startup that calls activate on
         // the same thread would otherwise recurse.
         if (activating)
         {
            return;
         }
         try
         {
            activating = true;
            startup();
            // Set only after startup returns normally; if startup throws, the finally block clears
            // activating and a later activate call tries again.
            setActivated(true);
         }
         finally
         {
            activating = false;
         }
      }
   }
   
   public synchronized void addView(View view)
   {
      if (view == null)
      {
         return;
      }
      if (views.contains(view))
      {
         return;
      }

      // Order matters: the view is listed before installView and focus tracking start, and
      // removeView undoes these steps in reverse.
      views.add(view);
      installView(view);
      getFocusSupport().addView(view);
   }

   protected EventListenerList createViewFocusListenerList()
   {
      return new EventListenerList();
   }

   protected ViewFocusSupport createFocusSupport()
   {
      return new ViewFocusSupport(getViewFocusListenerList());
   }

   protected ViewFocusHandler getViewFocusHandler()
   {
      return viewFocusHandler;
   }

   protected EventListenerList getViewFocusListenerList()
   {
      // Created on first use; since the constructor reaches here, an overriding create method runs
      // before the subclass's own field initializers.
      if (viewFocusListenerList == null)
      {
         setViewFocusListenerList(createViewFocusListenerList());
      }
      return viewFocusListenerList;
   }

   protected ViewFocusSupport getFocusSupport()
   {
      if (focusSupport == null)
      {
         // The focus support is built around the same listener list that already holds the
         // ViewFocusHandler registered in the constructor.
         setFocusSupport(createFocusSupport());
      }
      return focusSupport;
   }

   protected void handleException(Throwable e)
   {
      logger.log(Level.WARNING,e.getMessage(),e);
      Workbench wb = getWorkbench();
      if (wb != null)
      {
         RuntimeContext rc = wb.getRuntimeContext();
         if (rc != null)
         {
            String message = e.getMessage();
            // An empty or missing message falls back to the exception's toString, e.g. an
            // exception with a null message shows just its class name.
            if (message == null || message.length() < 1)
            {
               message = ""+e;
            }
            rc.notify(null,message);
         }
      }
   }

   protected void handleViewFocusChanged(ViewFocusEvent e)
   {
      View view = e.getView();
      // Focus events without a view leave the previous selection in place.
      if (view != null)
      {
         setSelectedView(view);
      }
   }
   
   protected void initAbstractPerspective()
   {
      getViewFocusListenerList().add(ViewFocusListener.class,getViewFocusHandler());
   }
   
   public boolean isActivated()
   {
      return activated;
   }
   

   public synchronized void removeView(View view)
   {
      // Only views actually in the list are detached, so removing an unknown or already removed
      // view does nothing.
      if (views.remove(view))
      {
         getFocusSupport().removeView(view);
         uninstallView(view);
      }
   }

   protected void setActivated(boolean newActivated)
   {
      activated = newActivated;
   }

   protected void setViewFocusListenerList(EventListenerList newViewFocusListenerList)
   {
      viewFocusListenerList = newViewFocusListenerList;
   }

   protected void setFocusSupport(ViewFocusSupport newViewFocusSupport)
   {
      focusSupport = newViewFocusSupport;
   }

   final void shutdown()
   {
      if (logger.isLoggable(Level.FINE))
      {
         logger.fine(""+this+".shutdown..");
      }
      // Iterates a copy because removeView mutates the live list.
      ArrayList viewList = new ArrayList();
      viewList.addAll(views);
      Iterator i = viewList.iterator();
      while (i.hasNext())
      {
         removeView((View)i.next());
      }
   }

   protected void startup()
   {
      // do nothing
   }

   public synchronized void refresh()
   {
      if (menuGroup != null)
      {
         menuGroup.refresh();
      }
      if (views != null)
      {
         Iterator i = views.iterator();
         while (i.hasNext())
         {
            View v = (View)i.next();
            if (v != null)
            {
               // Each view is refreshed in its own try, so one failing view is reported via
               // handleException without skipping the rest.
               try
               {
                  v.refresh();
               }
               catch (Exception e)
               {
                  handleException(e);
               }
            }
         }
      }
   }

   public Component getComponent()
   {
      if (component == null)
      {
         // Built once; the default createComponent also forces creation of the main view.
         setComponent(createComponent());
      }
      return component;
   }

   /**
    * @param component the component to set
    */
   private void setComponent(Component component)
   {
      this.component = component;
   }
   
   /**
    * Testet, ob die Komponente dieser Perspektive schon initialisiert wurde.<br>
    * 
    * @return true oder false
    */
   public boolean isComponentInitialized()
   {
      return component != null;
   }

   public ToolGroup getMenuGroup()
   {
      return menuGroup;
   }

   public synchronized void setMenuGroup(ToolGroup newGroup)
   {
      if (menuGroup != null)
      {
         // Once a group is set, any further call throws, even with the same group or null.
         throw new RuntimeException("Menu-Group already initialized.");
      }
      menuGroup = newGroup;
   }


   public View getMainView()
   {
      if (mainView == null)
      {
         setMainView(createMainView());
         // The handler is attached only here, when the main view is first created; a view passed
         // to setMainView directly does not get it.
         mainView.addViewListener(mainViewHandler);
      }
      return mainView;
   }

   protected abstract View createMainView();

   /**
    * @param mainView the mainView to set
    */
   protected void setMainView(View mainView)
   {
      this.mainView = mainView;
   }
   
   protected Component createComponent()
   {
      return getMainView().getComponent();
   }

   public View getViewAt(int index)
   {
      return (View)views.get(index);
   }
   
   public int getViewCount()
   {
      return views.size();
   }
   
   public View getViewOfType(Class viewType)
   {
      if (viewType == null)
      {
         return null;
      }
      int n = views.size();
      for (int i = 0; i < n; i++)
      {
         View v = (View)views.get(i);
         if (v != null)
         {
            // Returns the first view in list order whose class is viewType or a subtype of it.
            if (viewType.isAssignableFrom(v.getClass()))
            {
               return v;
            }
         }
      }
      return null;
   }
   
   public View getViewOfProvider(ViewProvider provider)
   {
      if (provider == null)
      {
         return null;
      }
      int n = views.size();
      for (int i = 0; i < n; i++)
      {
         View v = (View)views.get(i);
         if (v != null)
         {
            // Matches by identity, not equals, and returns the first such view.
            if (v.getProvider() == provider)
            {
               return v;
            }
         }
      }
      return null;
   }

   protected abstract void installView(View view);
   
   protected abstract void uninstallView(View view);
   
   public View getSelectedView()
   {
      return selectedView;
   }

   protected void setSelectedView(View selectedView)
   {
      this.selectedView = selectedView;
   }
   
   public void addViewFocusListener(ViewFocusListener l)
   {
      // Uses the field directly; it is non-null after construction because initAbstractPerspective
      // already filled it.
      viewFocusListenerList.add(ViewFocusListener.class,l);
   }
   
   public void removeViewFocusListener(ViewFocusListener l)
   {
      viewFocusListenerList.remove(ViewFocusListener.class,l);
   }

   public Workbench getWorkbench()
   {
      return workbench;
   }

   synchronized void setWorkbench(Workbench workbench)
   {
      // Package-private, so only code in this package can attach the perspective to a workbench.
      this.workbench = workbench;
   }
   
   public abstract boolean maximizeView(View view);
   
   public abstract boolean minimizeView(View view);
   
   public abstract boolean detachView(View view);
   
   public abstract boolean restoreView(View view);
   
   public abstract void toFront(View view);
   
   public abstract void savePreferences(Preferences prefs) throws Exception;
   
   public abstract void loadPreferences(Preferences prefs) throws Exception;
   
   public abstract void workbenchActivated(WindowEvent e);
   
   public abstract void workbenchDeactivated(WindowEvent e);
   
   public abstract void workbenchIconified(WindowEvent e);
   
   public abstract void workbenchDeiconified(WindowEvent e);
   
}
