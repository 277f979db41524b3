/*
 * Shows a bean tree rooted at a BeanContext and lets new beans be added to that context. The
 * constructor gives the view a fresh AnchorlessBeanContext as root, which a provider may replace
 * through setRootContext. The panel is built lazily on the first getProjectTreePanel call, which
 * createComponent, getSelection and setSelectedProject all make. At that moment the current drop
 * support, comparator, filter, tool groups and root context are copied into a new BeanTreeView.
 * Later changes to those fields do not reach a built panel; only setBeansToolkit forwards to it.
 * actionCreate opens a ConstructorView whose created object comes back through addBean.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.beans.AnchorlessBeanContext;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.BeanObserver;
import com.dravivik.util.beans.FeatureDescriptorFilter;
import com.dravivik.util.beans.Selectable;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.beans.model.BeanTreeComparator;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.workspace.Project;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.beancontext.BeanContext;

public class ProjectTreeView extends View implements BeanObserver, Selectable{

	private BeanContext rootContext;
	
	private BeansToolkit beansToolkit;
	
	private BeanDropSupport beanDropSupport;
	private BeanTreeComparator beanTreeComparator;
	private FeatureDescriptorFilter featureDescriptorFilter;
	private ToolGroup toolbarGroup;
	private ToolGroup popupMenuToolGroup;
	
	private ProjectTreePanel projectTreePanel;
	
	public ProjectTreeView(){
		super();
		// Gives the view a root context from the start, so addBean has a target even when no
		// provider replaces it.
		initScratchpadView();
	}
	
	protected void initScratchpadView(){
		BeanContext bc = new AnchorlessBeanContext();
		setRootContext(bc);
	}
	
	protected Component createComponent() {
		return getProjectTreePanel();
	}
	/**
	 * Empty because the child BeanTreeView reaches the panel through setBeanTreeView in
	 * createProjectTreePanel rather than being installed here.
	 */
	protected void installChildComponent(View child, Component childComponent) {
	}
	protected void uninstallChildComponent(View child, Component childComponent) {
	}
	
	/**
	 * Runs once, from getProjectTreePanel, and reads the fields as they are at that moment.
	 * Comparator, filter, drop support, tool groups and root context must therefore be set before
	 * the panel is first requested.
	 */
	protected ProjectTreePanel createProjectTreePanel(){
		ProjectTreePanel panel = new ProjectTreePanel();
		panel.setProjectTreeView(this);
		panel.setBeansToolkit(getBeansToolkit());
		
		panel.setToolbarGroup(toolbarGroup);
		
		//setup bean tree view
		BeanTreeView btv = new BeanTreeView();
		btv.setBeanDropSupport(beanDropSupport);
		btv.setBeansToolkit(beansToolkit);
		btv.setBeanTreeComparator(beanTreeComparator);
		btv.setFeatureDescriptorFilter(featureDescriptorFilter);
		btv.setPopupMenuToolGroup(popupMenuToolGroup);
		btv.setRootContext(rootContext);
		
		// The tree becomes both a child view of this view and the content handed to the panel on
		// the next line.
		this.addChild(btv);
		panel.setBeanTreeView(btv);
		
		//default panel size
		panel.setPreferredSize(new Dimension(260, 500));
		return panel;
	}
	
	public BeansToolkit getBeansToolkit() {
		return beansToolkit;
	}
	public void setBeansToolkit(BeansToolkit beansToolkit) {
		this.beansToolkit = beansToolkit;
		// Only a panel that already exists needs the update; otherwise createProjectTreePanel
		// picks up the field when it builds the panel.
		if(projectTreePanel != null){
			projectTreePanel.setBeansToolkit(beansToolkit);
		}
	}
	
    /**
     * Without a toolkit, both the toolkit and the class registry reach the ConstructorView as
     * null. The view is added to this view's perspective, and its result returns through addBean
     * because this view is its BeanObserver.
     */
    public void actionCreate(){
        //create a constructor view
        ConstructorView cv = new ConstructorView();
        BeansToolkit btk = getBeansToolkit();
        ClassRegistry reg = (btk == null) ? null : btk.getClassRegistry();
        cv.setBeansToolkit(btk);
        cv.setClassRegistry(reg);
        
        //let it set the newly created object as selection
        //via our addBean() method.
        cv.setSelectedBeanObserver(this);
        getPerspective().addView(cv);
    }
    
	/**
	 * Returns false when there is no root context. Otherwise it returns the result of
	 * BeanContext.add, which under the Collection contract is false when the object is already a
	 * member.
	 */
	public boolean addBean(Object o) throws Exception {
		if(rootContext == null) return false;
		return rootContext.add(o);
	}

	public void setSelectedProject(Project project) throws Exception{
		getProjectTreePanel().setSelectedProject(project);
	}
	public BeanDropSupport getBeanDropSupport() {
		return beanDropSupport;
	}
	public void setBeanDropSupport(BeanDropSupport beanDropSupport) {
		this.beanDropSupport = beanDropSupport;
	}
	public BeanTreeComparator getBeanTreeComparator() {
		return beanTreeComparator;
	}
	public void setBeanTreeComparator(BeanTreeComparator beanTreeComparator) {
		this.beanTreeComparator = beanTreeComparator;
	}
	public FeatureDescriptorFilter getFeatureDescriptorFilter() {
		return featureDescriptorFilter;
	}
	public void setFeatureDescriptorFilter(
			FeatureDescriptorFilter featureDescriptorFilter) {
		this.featureDescriptorFilter = featureDescriptorFilter;
	}
	
	public ToolGroup getPopupMenuToolGroup() {
		return popupMenuToolGroup;
	}
	public void setPopupMenuToolGroup(ToolGroup popupMenuToolGroup) {
		this.popupMenuToolGroup = popupMenuToolGroup;
	}
	protected BeanContext getRootContext() {
		return rootContext;
	}
	protected void setRootContext(BeanContext rootContext) {
		this.rootContext = rootContext;
	}
	/**
	 * Builds the panel if needed, then hands back the tree view's selection.
	 */
	public Selection getSelection() {
		return getProjectTreePanel().getBeanTreeView().getSelection();
	}

	public ToolGroup getToolbarGroup() {
		return toolbarGroup;
	}
	public void setToolbarGroup(ToolGroup toolbarGroup) {
		this.toolbarGroup = toolbarGroup;
	}
	/**
	 * Lazy creation with no locking, so it is meant to be reached from a single thread, normally
	 * the Swing event thread.
	 */
	public ProjectTreePanel getProjectTreePanel() {
		if(projectTreePanel == null){
			setProjectTreePanel(createProjectTreePanel());
		}
		return projectTreePanel;
	}
	private void setProjectTreePanel(ProjectTreePanel projectTreePanel) {
		this.projectTreePanel = projectTreePanel;
	}
}
