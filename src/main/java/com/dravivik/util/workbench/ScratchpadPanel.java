package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.tooling.ToolGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Panel used by the ScratchpadView to embed a BeanTreeView.
 * Clients that want to use the ScratchpadView with custom content panels can sub-class ScratchpadPanel.
 */
public class ScratchpadPanel extends JPanel {

	private static final long serialVersionUID = -2643224038173183571L;
	
	private BeansToolkit beansToolkit;

	private ScratchpadView scratchpadView;
	private BeanTreeView beanTreeView;

	// toolbarGroup is the ToolGroup instance that ScratchpadView was initialized with.
	private ToolGroup toolbarGroup;

	private javax.swing.JPanel jPanelToolbar = null;
	private javax.swing.JPanel jPanelContent = null;

	private static final Logger logger = Logger.getLogger(ScratchpadPanel.class.getName());


	/**
	 * This is the default constructor
	 */
	public ScratchpadPanel() {
		// initialize() runs first, so a subclass's initScratchpadPanel() hook can rely on the
		// toolbar and content panels already being in the layout.
		super();
		initialize();
		initScratchpadPanel();
	}
	
	/**
	 * One column, two rows. The toolbar sits in row 0 with weighty 0, so it keeps its preferred
	 * height. The content sits in row 1 with weighty 1 and takes all the extra height. Both
	 * stretch horizontally.
	 */
	private void initialize() {
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.weightx = 1.0D;
        gridBagConstraints1.weighty = 1.0D;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.gridy = 1;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 0.0D;
        gridBagConstraints.gridy = 0;
        this.setLayout(new GridBagLayout());
        this.setSize(new java.awt.Dimension(384,234));
        this.add(getJPanelToolbar(), gridBagConstraints);
        this.add(getJPanelContent(), gridBagConstraints1);
	}
	
	
	public BeansToolkit getBeansToolkit(){
		return beansToolkit;
	}
	public void setBeansToolkit(BeansToolkit beansToolkit){
		this.beansToolkit = beansToolkit;
	}
	


	/**
	 * This method initializes jPanelToolbar	
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelToolbar() {
		// Created lazily and then reused, so later removeAll/add calls act on the panel that is
		// already in the layout.
		if (jPanelToolbar == null) {
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			jPanelToolbar = new javax.swing.JPanel();
			jPanelToolbar.setLayout(gridLayout);
		}
		return jPanelToolbar;
	}

	/**
	 * This method initializes jPanelContent	
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelContent() {
		if (jPanelContent == null) {
			GridLayout gridLayout1 = new GridLayout();
			gridLayout1.setRows(1);
			jPanelContent = new javax.swing.JPanel();
			jPanelContent.setLayout(gridLayout1);
			jPanelContent.setOpaque(false);
		}
		return jPanelContent;
	}
	
	
	public synchronized void refresh(){
		;
	}
	
	protected void handleException(Throwable e){
		logger.log(Level.SEVERE, e.getMessage(), e);
	}
	
	public ScratchpadView getScratchpadView(){
		return scratchpadView;
	}
	public void setScratchpadView(ScratchpadView scratchpadView){
		this.scratchpadView = scratchpadView;
	}
	
	public BeanTreeView getBeanTreeView(){
		return beanTreeView;
	}
	/**
	 * Holds at most one tree component. Passing the current view again, or null twice, returns
	 * early, so the component is not removed and re-added. A null view, or one with no component,
	 * leaves the content empty.
	 */
	public synchronized void setBeanTreeView(BeanTreeView view){
		if(beanTreeView == view) return;

		beanTreeView = view;

		Component comp = null;
		if(view != null)
			comp = view.getComponent();

		getJPanelContent().removeAll();
		if(comp != null){
			getJPanelContent().add(comp);
		}

		// validate() lays out the new child, and repaint() clears what the removed child drew.
		getJPanelContent().validate();
		getJPanelContent().repaint();
	}
	
	/**
	 * Sub-classes can override this to customize the panel after construction.
	 */
	protected void initScratchpadPanel(){
		;
	}


	public ToolGroup getToolbarGroup(){
		return toolbarGroup;
	}
	/**
	 * The toolbar is cleared on every call, even with the same group. A null group leaves it
	 * empty. Only an instance that is a Component gets added; any other result is ignored.
	 */
	public void setToolbarGroup(ToolGroup toolbarGroup){
		this.toolbarGroup = toolbarGroup;
		
		getJPanelToolbar().removeAll();
		
		if(toolbarGroup != null){
			// Warning: You cannot sub-class ScratchpadView and rely on setToolbarGroup(ToolGroup) 
			// to reinitialize the toolbar. The reason why instantiating from a sub-class is not
			// possible is that ToolGroup instances are instantiated with null context, so that
			// custom toolgroups that make use of ToolContext will not work.
			ToolContext ctx = null;
			Object instance = toolbarGroup.createInstance(ctx);
			if(instance != null && instance instanceof Component){
				getJPanelToolbar().add((Component)instance);
			}
		}

		getJPanelToolbar().validate();
		getJPanelToolbar().repaint();
	}
}
