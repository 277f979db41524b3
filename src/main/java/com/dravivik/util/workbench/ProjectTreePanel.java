package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.workspace.Project;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * This is a panel to contain the Project View. 
 * It contains a toolbar area on top and a content area
 * showing the BeanTreeView.
 */
public class ProjectTreePanel extends JPanel {

	/**
	 * This is the property &quot;serialVersionUID&quot;	
	 */
	private static final long serialVersionUID = 794587332449538235L;
	/**
	 * This is the property &quot;beansToolkit&quot;	
	 */
	private BeansToolkit beansToolkit;
	/**
	 * This is the property &quot;projectTreeView&quot;	
	 */
	private ProjectTreeView projectTreeView;
	/**
	 * This is the property &quot;beanTreeView&quot;	
	 */
	private BeanTreeView beanTreeView;
	/**
	 * This is the property &quot;toolbarGroup&quot;	
	 */
	private ToolGroup toolbarGroup;
	/**
	 * This is the property &quot;jPanelToolbar&quot;	
	 */
	private JPanel jPanelToolbar = null;
	/**
	 * This is the property &quot;jPanelContent&quot;	
	 */
	private JPanel jPanelContent = null;

	private static final Logger logger = Logger.getLogger(ProjectTreePanel.class.getName());

	/**
	 * This is the default constructor
	 */
	public ProjectTreePanel() {
		super();
		initialize();
		// initScratchpadPanel is an empty protected hook run from the constructor; an override
		// runs before the subclass's field initializers.
		initScratchpadPanel();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		GridBagConstraints contentConstraints = new GridBagConstraints();
		contentConstraints.gridx = 0;
		contentConstraints.weightx = 1.0D;
		contentConstraints.weighty = 1.0D;
		contentConstraints.fill = GridBagConstraints.BOTH;
		contentConstraints.gridy = 1;
		// Row 0 has weighty 0, so the toolbar keeps its preferred height while the content row
		// takes all extra vertical space.
		GridBagConstraints toolbarConstraints = new GridBagConstraints();
		toolbarConstraints.gridx = 0;
		toolbarConstraints.fill = GridBagConstraints.BOTH;
		toolbarConstraints.weightx = 1.0D;
		toolbarConstraints.weighty = 0.0D;
		toolbarConstraints.gridy = 0;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(384, 234));
		this.add(getJPanelToolbar(), toolbarConstraints);
		this.add(getJPanelContent(), contentConstraints);
	}

	/**
	 * Getter for property beansToolkit.	
	 * @return Value of property beansToolkit.	
	 */
	public BeansToolkit getBeansToolkit() { return beansToolkit; }
	/**
	 * Setter for property beansToolkit.	
	 * @param beansToolkit New value of property beansToolkit.	
	 */
	public void setBeansToolkit(BeansToolkit beansToolkit) { this.beansToolkit = beansToolkit; }

	/**
	 * This method initializes jPanelToolbar	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelToolbar() {
		if (jPanelToolbar == null) {
			// A one-row GridLayout stretches its components across the full width, sharing it
			// equally.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			jPanelToolbar = new JPanel();
			jPanelToolbar.setLayout(gridLayout);
		}
		return jPanelToolbar;
	}

	/**
	 * This method initializes jPanelContent	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelContent() {
		if (jPanelContent == null) {
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			jPanelContent = new JPanel();
			jPanelContent.setLayout(gridLayout);
			jPanelContent.setOpaque(false);
		}
		return jPanelContent;
	}

	public synchronized void refresh() {
	}

	protected void handleException(Throwable t) {
		logger.log(Level.SEVERE, t.getMessage(), t);
	}

	public BeanTreeView getBeanTreeView() { return beanTreeView; }
	/**
	 * Passing the current view again does nothing, so its component is not re-added. Otherwise the
	 * old component is removed, and null leaves the content area empty.
	 */
	public synchronized void setBeanTreeView(BeanTreeView view) {
		if(beanTreeView == view) { return; }
		beanTreeView = view;
		Component comp = null;
		if(view != null) {
			comp = view.getComponent();
		}
		getJPanelContent().removeAll();
		if(comp != null) {
			getJPanelContent().add(comp);
		}
		// Components changed after layout, so the panel is laid out and painted again.
		getJPanelContent().validate();
		getJPanelContent().repaint();
	}

	protected void initScratchpadPanel() {
	}
	

	/**
	 * Getter for property toolbarGroup.	
	 * @return Value of property toolbarGroup.	
	 */
	public ToolGroup getToolbarGroup() {
		return toolbarGroup;
	}
	
	/**
	 * Setter for property toolbarGroup. An instance of the toolbarGroup
	 * is created via its createInstance() method and added to the
	 * toolbar if it is a Swing-Component.
	 * 	
	 * @param toolbarGroup New value of property toolbarGroup.	
	 */
	public void setToolbarGroup(ToolGroup toolbarGroup) {
		// The old toolbar is always removed, even when the new group is null. A new instance is
		// created on every call with a null ToolContext, and an instance that is not a Component
		// is dropped.
		this.toolbarGroup = toolbarGroup;
		getJPanelToolbar().removeAll();
		if(toolbarGroup != null) {
			ToolContext ctx = null;
			Object instance = toolbarGroup.createInstance(ctx); 
			if(instance != null && instance instanceof Component) {
				getJPanelToolbar().add(((Component)instance));
			}
		}
		getJPanelToolbar().validate();
		getJPanelToolbar().repaint();
	}
	/**
	 * Getter for property projectTreeView.	
	 * @return Value of property projectTreeView.	
	 */
	public ProjectTreeView getProjectTreeView() { return projectTreeView; }
	/**
	 * Setter for property projectTreeView.	
	 * @param projectTreeView New value of property projectTreeView.	
	 */
	public void setProjectTreeView(ProjectTreeView projectTreeView) { this.projectTreeView = projectTreeView; }
	
	/**
	 * Does nothing while no BeanTreeView is set; exceptions from setSelectedObject reach the
	 * caller.
	 */
	public void setSelectedProject(Project project) throws Exception {
		BeanTreeView btv = getBeanTreeView();
		if(btv == null) { return; }
		btv.setSelectedObject(project);
	}
}
