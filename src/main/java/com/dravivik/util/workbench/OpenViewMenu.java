/*
 * Turns every ViewProvider found in the workbench plugin's bean context into a menu entry, and
 * opens a new view when an entry is chosen. The constructor attaches a membership listener before
 * walking the context's current children. Providers present at that point come from the loop, and
 * later additions reach handleViewProviderAdded through the listener. Choosing an entry resolves
 * the Workbench from the invocation instance, asks the provider for a fresh View and adds it to
 * that workbench's current Perspective. Setup and open failures are logged at SEVERE and never
 * thrown to the caller.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.tooling.TMenu;

import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextMembershipEvent;
import java.beans.beancontext.BeanContextMembershipListener;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenViewMenu extends TMenu
{
   private static final Logger logger = Logger.getLogger(OpenViewMenu.class.getName());
   
   // Inner Classes:
   protected class OpenViewAction extends WorkbenchAction
   {
      /**
       * Provider bound at construction; each invocation asks it for a new View instead of reusing
       * an earlier one.
       */
      private ViewProvider viewProvider;
      
      public OpenViewAction(ViewProvider viewProvider)
      {
         setViewProvider(viewProvider);
      }
      
      @Override
      public void invoke(Object instance)
      {
         Workbench wb = getWorkbench(instance);
         openView(viewProvider,wb);
      }
      
      public ViewProvider getViewProvider()
      {
         return viewProvider;
      }
      
      protected void setViewProvider(ViewProvider viewProvider)
      {
         this.viewProvider = viewProvider;
      }
   }
   
   protected class ViewProviderHandler implements BeanContextMembershipListener
   {
      @Override
      public void childrenAdded(BeanContextMembershipEvent bcme)
      {
         // Only ViewProvider members of the event are handled; any other children of the context
         // are skipped.
         Iterator i = bcme.iterator();
         while (i.hasNext())
         {
            Object o = i.next();
            if (o != null && o instanceof ViewProvider)
            {
               ViewProvider vp = (ViewProvider)o;
               handleViewProviderAdded(vp);
            }
         }
      }
      
      @Override
      public void childrenRemoved(BeanContextMembershipEvent bcme)
      {
         Iterator i = bcme.iterator();
         while (i.hasNext())
         {
            Object o = i.next();
            if (o != null && o instanceof ViewProvider)
            {
               ViewProvider vp = (ViewProvider)o;
               handleViewProviderRemoved(vp);
            }
         }
      }
   }
   
   public OpenViewMenu()
   {
      try
      {
         WorkbenchPlugin wbPlugin = WorkbenchUtilities.getWorkbenchPlugin();
         BeanContext viewProviders = wbPlugin.getViewProviders();
         // With no provider context the menu simply stays empty.
         if (viewProviders != null)
         {
            viewProviders.addBeanContextMembershipListener(new ViewProviderHandler());
            
            Iterator i = viewProviders.iterator();
            while (i.hasNext())
            {
               Object o = i.next();
               if (o != null && o instanceof ViewProvider)
               {
                  ViewProvider vp = (ViewProvider)o;
                  handleViewProviderAdded(vp);
               }
            }
         }
      }
      catch (Exception e)
      {
         logger.log(Level.SEVERE,e.getMessage(),e);
      }
   }
   
   protected void handleViewProviderAdded(ViewProvider vp)
   {
      OpenViewAction action = new OpenViewAction(vp);
      // String concatenation turns a null provider name into the text "null" instead of failing,
      // and the same value serves as both action name and label.
      action.setName(""+vp.getName());
      action.setText(""+vp.getName());
      action.setTooltip(vp.getTooltip());
      action.setIcon(vp.getIcon());
      action.setPriority(vp.getPriority());
      addChild(action);
   }
   
   protected void handleViewProviderRemoved(ViewProvider vp)
   {
      logger.fine("TODO remove OpenView-Menu: "+vp);
   }
   
   protected void openView(ViewProvider vp, Workbench wb)
   {
      // Nothing opens without both a provider and a workbench; a workbench with no current
      // perspective, or a provider returning a null view, also ends quietly after logging.
      if (vp == null || wb == null)
      {
         return;
      }
      try
      {
         logger.fine("Open View: "+vp);
         Perspective pers = wb.getPerspective();
         if (pers != null)
         {
            View view = vp.createView();
            logger.fine("View: "+view);
            if (view != null)
            {
               pers.addView(view);
            }
         }
      }
      catch (Exception e)
      {
         logger.log(Level.SEVERE,e.getMessage(),e);
      }
   }
}
