/*
 * Shows the workbench's perspectives in a combo box and switches the workbench to the one the user
 * picks. setWorkbench moves a listener from the old workbench to the new one. Every perspective
 * added, removed, opened, closed, activated or deactivated event then rebuilds the combo model
 * with the current perspective selected. A selection change schedules Workbench.setPerspective on
 * the Swing event queue. The custom renderer, which bolds opened perspectives and paints a
 * translucent selection background, is installed only when initPerspectiveChooser is called.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.swing.TransListCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

public class PerspectiveChooser extends JPanel
{
   /**
    * WorkbenchHandler
    */
   protected class WorkbenchHandler implements WorkbenchListener
   {
      public void perspectiveAdded(Perspective p)
      {
         refresh();
      }
      
      public void perspectiveRemoved(Perspective p)
      {
         refresh();
      }
      
      public void perspectiveOpened(Perspective p)
      {
         refresh();
      }
      
      public void perspectiveClosed(Perspective p)
      {
         refresh();
      }
      
      public void perspectiveActivated(Perspective p)
      {
         refresh();
      }
      
      public void perspectiveDeactivated(Perspective p)
      {
         refresh();
      }

      /**
       * View provider changes do not affect the list, so they are ignored.
       */
      public void viewProviderAdded(ViewProvider vp) { }
      public void viewProviderRemoved(ViewProvider vp) { }
   }
   
   /**
    * Renderer für die Perspektiven
    */
   protected class PerspectiveRenderer extends TransListCellRenderer
   {
      private static final long serialVersionUID = 2427626367438536562L;
      private Font normalFont;
      private Font activeFont;
      private Color normalBack;
      private Color selectedBack;

      private Color back;
      
      public PerspectiveRenderer()
      {
         String name = "dialog";
         int size = 12;
         normalFont = new Font(name,Font.PLAIN,size);
         activeFont = new Font(name,Font.BOLD,size);
         // Fully transparent for normal cells; selected cells get black at 20% alpha, darkening
         // whatever lies beneath instead of covering it.
         normalBack = new Color(0f,0f,0f,0f);
         selectedBack = new Color(0f,0f,0f,0.2f);
      }
      
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
         super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
         
         String text = "";
         Icon icon = null;
         String tooltip = null;
         Font font = normalFont;
         // Stored for paintComponent, which the list calls right after this configuration when it
         // stamps the cell.
         back = isSelected ? selectedBack : normalBack;
         
         if (value instanceof Perspective)
         {
            Perspective p = (Perspective)value;
            text = p.getTitle();
            icon = p.getIcon();
            tooltip = p.getTooltip();
            if (workbench != null && workbench.isPerspectiveOpened(p))
            {
               font = activeFont;
            }
         }
         else
         {
            // Non-perspective values are shown as their string form; null becomes "null".
            text = ""+value;
         }
         
         setFont(font); 
         setText(text);
         setToolTipText(tooltip);
         setIcon(icon);
         // Non-opaque so the look-and-feel does not fill its own background over the translucent
         // one drawn in paintComponent.
         setOpaque(false);
         
         return this;
      }
      
      @Override
      protected void paintComponent(Graphics g)
      {
         if (back != null)
         {
            g.setColor(back);
            // The background is filled before super paints text and icon, so they stay on top.
            g.fillRect(0,0,getWidth(),getHeight());
         }
         super.paintComponent(g);
      }
   }

   private static final long serialVersionUID = 3809290594821706276L;
   private Workbench workbench;
   private WorkbenchHandler workbenchHandler = new WorkbenchHandler();
   private JComboBox jComboBoxSwitch = null;

    public PerspectiveChooser()
    {
        super();
        initialize();
    }
    
    private void initialize()
    {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.gridy = 0;
      // Weight 1 with horizontal fill stretches the combo to the panel's full width.
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.anchor = GridBagConstraints.SOUTH;
      gridBagConstraints.gridx = 1;
      this.setLayout(new GridBagLayout());
      this.setSize(new Dimension(205, 56));
      this.add(getJComboBoxSwitch(), gridBagConstraints);
    }

    private JComboBox getJComboBoxSwitch()
    {
      if (jComboBoxSwitch == null)
      {
         jComboBoxSwitch = new JComboBox();
         jComboBoxSwitch.setOpaque(false);
         jComboBoxSwitch.setBorder(BorderFactory.createCompoundBorder(null, null));
         // Item events fire for both the deselected and the newly selected item, and each call
         // just reads the current selection, so one change can schedule the switch twice.
         jComboBoxSwitch.addItemListener(new ItemListener()
         {
            public void itemStateChanged(ItemEvent e)
            {
               actionSetPerspective();
            }
         });
      }
      return jComboBoxSwitch;
    }


   public Workbench getWorkbench()
   {
      return workbench;
   }


   
   public synchronized void setWorkbench(Workbench newWorkbench)
   {
      // The handler moves with the workbench, so events from a previously set workbench no longer
      // trigger refresh.
      if (workbench != null)
      {
         workbench.removeWorkbenchListener(workbenchHandler);
      }
      workbench = newWorkbench;
      if (workbench != null)
      {
         workbench.addWorkbenchListener(workbenchHandler);
      }
      refresh();
   }

   
   protected void refresh()
   {
      // combobox mit perspektiven vollstopfen
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      // A fresh model replaces the old one on every call; with no workbench it stays empty.
      if (workbench == null)
      {
         getJComboBoxSwitch().setModel(model);
         return;
      }
      int num = workbench.getPerspectiveCount();
      // momentane perspektive markieren
      Perspective activePers = workbench.getPerspective();
      for (int c=0;c<num;c++)
      {
         Perspective pers = workbench.getPerspectiveAt(c);
         if (pers != null)
         {
            model.addElement(pers);
         }
      }
      getJComboBoxSwitch().setModel(model);
      // Selecting the active perspective can fire the item listener, which then schedules
      // setPerspective for the perspective that is already active.
      if (activePers != null)
      {
         getJComboBoxSwitch().setSelectedItem(activePers);
      }
   }
   
   public void initPerspectiveChooser()
   {
      getJComboBoxSwitch().setRenderer(new PerspectiveRenderer());
   }

   /**
    * Recursively makes a component tree non-opaque and gives buttons an empty compound border,
    * descending into every child container.
    */
   protected void makeCompoundComponent(Component comp)
   {
      if (comp instanceof JComponent)
      {
         ((JComponent)comp).setOpaque(false);
      }
      if (comp instanceof JButton)
      {
         ((JButton)comp).setBorder(new CompoundBorder());
      }
      if (comp instanceof Container)
      {
         Container cont = (Container)comp;
         Component[] comps = cont.getComponents();
         if (comps != null)
         {
            for (int c=0; c<comps.length; c++)
            {
               Component x = comps[c];
               if (x != null)
               {
                  makeCompoundComponent(x);
               }
            }
         }
      }
   }

   @Override
   public void updateUI()
   {
      super.updateUI();
   }
   
   public Dimension getPreferredSize()
   {
      Dimension dim = super.getPreferredSize();
      // Keeps the layout's preferred width but fixes the height at 22 pixels, whatever the combo
      // box requests.
      dim.height = 22;
      return dim;
   }
   
   protected void actionSetPerspective()
   {
      Object sel = getJComboBoxSwitch().getSelectedItem();
      if (sel == null)
      {
         return;
      }
      // The cast holds because refresh puts only Perspective objects into the model.
      final Perspective pers = (Perspective)sel;
      Runnable run = new Runnable()
      {
         public void run()
         {
            if (workbench != null)
            {
               workbench.setPerspective(pers);
            }
         }
      };
      // Deferred to the event queue so the switch happens after the combo finishes its own event
      // handling; workbench is read when the task runs, not now.
      SwingUtilities.invokeLater(run);
   }
   
   public void setToolTipText(String text)
   {
      super.setToolTipText(text);
      // Mirrors the tooltip onto the combo box as well as the panel.
      getJComboBoxSwitch().setToolTipText(text);
   }
}
