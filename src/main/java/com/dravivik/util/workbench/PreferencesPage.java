/*
 * Declares a preferences page: ids placing it under a parent, display data and priority, a factory
 * for its View, and refresh, save and reset calls on a View.
 */
package com.dravivik.util.workbench;

import javax.swing.Icon;

public interface PreferencesPage
{
   public String getParentId();
   
   public String getId();
   public String getName();
   public Icon getIcon();
   public String getTooltip();
   public double getPriority();
   
   public View createView() throws Exception;
   
   public void refreshPreferences(View view) throws Exception;
   public void savePreferences(View view) throws Exception;
   public void resetPreferences(View view) throws Exception;
}
