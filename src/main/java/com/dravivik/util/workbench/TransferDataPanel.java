/*
 * A Swing panel that previews the contents of a Transferable. Setting a transferable refills the
 * combo box with that transferable's data flavors and then refreshes the preview. Choosing a
 * flavor fetches the data for that flavor and shows it inside a scroll pane in the content panel:
 * strings appear as read-only text and images as a centered icon. Errors during the fetch are
 * logged rather than thrown, which leaves the content panel empty. The combo box and content panel
 * are created lazily on first access and shared by the layout code and both refresh methods.
 */
package com.dravivik.util.workbench;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

public class TransferDataPanel extends JPanel {

   private static final long serialVersionUID = -1248874819687065912L;

   private Transferable transferable;

   private JLabel jLabel = null;

   private JComboBox jComboBoxContentType = null;

   private JPanel jPanelContent = null;

   private static final Logger logger = Logger
         .getLogger(TransferDataPanel.class.getName());

   /**
    * This is the default constructor
    */
   public TransferDataPanel() {
      super();
      initialize();
   }

   /**
    * This method initializes this
    * 
    * @return void
    */
   private void initialize() {

      // The label sits at column 0 of row 0 and the combo box at column 1, stretching
      // horizontally. The content panel fills row 1 across both columns and takes all extra width
      // and height.
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.gridwidth = 2;
      gridBagConstraints2.fill = GridBagConstraints.BOTH;
      gridBagConstraints2.weightx = 1.0;
      gridBagConstraints2.weighty = 1.0;
      gridBagConstraints2.insets = new Insets(0, 4, 4, 4);
      gridBagConstraints2.gridy = 1;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.weightx = 1.0;
      gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
      gridBagConstraints1.gridx = 1;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.insets = new Insets(4, 4, 4, 4);
      gridBagConstraints.gridy = 0;
      jLabel = new JLabel();
      jLabel.setText("Content Type:");
      this.setLayout(new GridBagLayout());
      this.setSize(new Dimension(375, 248));
      this.add(jLabel, gridBagConstraints);
      this.add(getJComboBoxContentType(), gridBagConstraints1);
      this.add(getJPanelContent(), gridBagConstraints2);
   }

   /**
    * This method initializes jComboBoxContentType
    * 
    * @return javax.swing.JComboBox
    */
   private JComboBox getJComboBoxContentType() {
      if (jComboBoxContentType == null) {
         jComboBoxContentType = new JComboBox();
         // Selection changes, deselections, removeAllItems and addItem can all raise item events,
         // so one change may trigger several refreshes. Each refresh rebuilds the content panel
         // from scratch, so repeated runs give the same result.
         jComboBoxContentType.addItemListener(new ItemListener() {
            @Override
         public void itemStateChanged(ItemEvent e) {
               refreshContentPreview();
            }
         });
      }
      return jComboBoxContentType;
   }

   /**
    * This method initializes jPanelContent
    * 
    * @return javax.swing.JPanel
    */
   private JPanel getJPanelContent() {
      if (jPanelContent == null) {
         // A single-row grid lets the one preview component fill the whole bordered area.
         GridLayout gridLayout = new GridLayout();
         gridLayout.setRows(1);
         jPanelContent = new JPanel();
         jPanelContent.setBorder(BorderFactory
               .createEtchedBorder(EtchedBorder.RAISED));
         jPanelContent.setLayout(gridLayout);
         jPanelContent.setOpaque(false);
      }
      return jPanelContent;
   }

   /**
    * @return the transferable
    */
   public Transferable getTransferable() {
      return transferable;
   }

   /**
    * @param transferable
    *           the transferable to set
    */
   public void setTransferable(Transferable transferable) {
      // No equality check is made, so setting the same transferable again still rebuilds the
      // flavor list and the preview.
      this.transferable = transferable;
      refreshContentTypes();
   }

   protected void refreshContentTypes() {
      Transferable trans = getTransferable();
      // Items are cleared first, so a null transferable or a null flavor array leaves the combo
      // box empty.
      getJComboBoxContentType().removeAllItems();
      if (trans != null) {
         DataFlavor[] flavors = trans.getTransferDataFlavors();
         if (flavors != null) {
            for (int c = 0; c < flavors.length; c++) {
               getJComboBoxContentType().addItem(flavors[c]);
            }
         }
      }
      // The preview is refreshed explicitly because no item event fires when the combo box was
      // empty and stays empty. Without this call, a stale preview would remain.
      refreshContentPreview();
   }

   protected void refreshContentPreview() {
      // The old preview is dropped before anything is fetched. If the data turns out to be null,
      // unsupported or failing, the panel is left blank.
      getJPanelContent().removeAll();

      Component preview = null;

      try {
         Object selType = getJComboBoxContentType().getSelectedItem();

         if (selType != null) {

            Transferable trans = getTransferable();

            if (trans != null) {

               // This cast relies on the combo box holding only DataFlavor items, as added by
               // refreshContentTypes.
               DataFlavor flavor = (DataFlavor) selType;

               // This call can throw for an unsupported flavor or an I/O problem. The catch below
               // logs the exception at SEVERE and leaves the panel empty.
               Object data = trans.getTransferData(flavor);

               if (data != null) {

                  Component view = createPreview(data);

                  if (view != null) {
                     JScrollPane scroll = new JScrollPane();
                     scroll.setViewportView(view);
                     preview = scroll;
                  }

               }
            }
         }

         if (preview != null) {
            getJPanelContent().add(preview);
         }
      } catch (Exception e) {
         logger.log(Level.SEVERE, e.getMessage(), e);
      }

      // Children were removed and possibly added, so the panel is laid out and repainted again to
      // show the change.
      getJPanelContent().validate();
      getJPanelContent().repaint();
   }

   /**
    * A String becomes a non-editable text area and an Image becomes an icon label. Any other
    * object, or null, gives null, and the caller then shows no preview.
    */
   protected Component createPreview(Object data) throws Exception {
      if (data == null) {
         return null;
      } else if (data instanceof String) {
         JTextArea area = new JTextArea();
         area.setEditable(false);
         area.setText((String) data);
         return area;
      } else if (data instanceof Image) {
         JLabel label = new JLabel();
         Image image = (Image) data;
         Icon icon = new ImageIcon(image);
         label.setIcon(icon);

         JPanel panel = new JPanel();
         panel.setLayout(new GridBagLayout());
         // With no fill and a center anchor, the image keeps its natural size and stays centered
         // when the viewport is larger.
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.fill = GridBagConstraints.NONE;
         gbc.anchor = GridBagConstraints.CENTER;
         panel.add(label, gbc);

         return panel;
      } else if (data instanceof List) {

      }

      return null;
   }

}
