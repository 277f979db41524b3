/*
 * Hosts a tree of beans held in a root BeanContext, which starts as an AnchorlessBeanContext. The
 * view's component is a ScratchpadPanel that is built on first request. At that moment
 * createScratchpadPanel copies this view's drop support, comparator, filter, toolbar and
 * popup-menu groups, and root context into the panel and a new BeanTreeView child. Those setters
 * therefore only affect panels built afterwards, although setBeansToolkit also forwards to an
 * existing panel. Beans enter the tree through addBean. Closing asks for confirmation while a bean
 * in the root context is transient for the workspace's SyncManager.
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
import com.dravivik.util.workspace.SyncManager;
import com.dravivik.util.workspace.Workspace;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.beancontext.BeanContext;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class ScratchpadView extends View implements BeanObserver, Selectable {


	private BeanContext rootContext;
	private BeansToolkit beansToolkit;
	
	private BeanDropSupport beanDropSupport;
	private BeanTreeComparator beanTreeComparator;
	private FeatureDescriptorFilter featureDescriptorFilter;

	// This ToolGroup is used by ScratchpadPanel to initialize the toolbar.
	private ToolGroup toolbarGroup;
	// This ToolGroup is used by BeanTreeView to initialize the context menu.
	private ToolGroup popupMenuToolGroup;

	private ScratchpadPanel scratchpadPanel;



	public ScratchpadView() {
		super();
		initScratchpadView();
	}

	
	/**
	 * Called from the constructor, so an override in a subclass runs before that subclass's own
	 * field initializers; overriding it lets a subclass install a different root context.
	 */
	protected void initScratchpadView(){
		// Creates an anchorless BeanContext to contain the beans.
		BeanContext bc = new AnchorlessBeanContext();
		setRootContext(bc);
	}
	
	
    @Override
	protected Component createComponent() {
    	return getScratchpadPanel();
    }
    
    /**
     * ScratchpadPanel.setBeanTreeView puts the tree view's component into the content area itself,
     * so these View child hooks have nothing to install or remove.
     */
    @Override
	protected void installChildComponent(View child, Component childComponent){
    }
    @Override
	protected void uninstallChildComponent(View child, Component childComponent){
    }



    /**
     * The tree view is added as a child of this view before being handed to the panel.
     */
    protected ScratchpadPanel createScratchpadPanel(){
    	ScratchpadPanel panel = new ScratchpadPanel();
    	
    	panel.setScratchpadView(this);
    	panel.setBeansToolkit(getBeansToolkit());
    	panel.setToolbarGroup(toolbarGroup);
    	
    	BeanTreeView beanTreeView = new BeanTreeView();
    	beanTreeView.setBeanDropSupport(beanDropSupport);
    	beanTreeView.setBeansToolkit(beansToolkit);
    	beanTreeView.setBeanTreeComparator(beanTreeComparator);
    	beanTreeView.setFeatureDescriptorFilter(featureDescriptorFilter);
    	beanTreeView.setPopupMenuToolGroup(popupMenuToolGroup);
		beanTreeView.setRootContext(rootContext);
		addChild(beanTreeView);

    	panel.setBeanTreeView(beanTreeView);
    	panel.setPreferredSize(new Dimension(300, 300));

    	return panel;
    }
    public ScratchpadPanel getScratchpadPanel(){
    	if(scratchpadPanel == null){
    		setScratchpadPanel(createScratchpadPanel());
    	}
    	return scratchpadPanel;
    }
    private void setScratchpadPanel(ScratchpadPanel scratchpadPanel){
    	this.scratchpadPanel = scratchpadPanel;
    }
	
	
	public BeansToolkit getBeansToolkit(){
		return beansToolkit;
	}
	/**
	 * Only the panel is updated here; the BeanTreeView keeps the toolkit it received when the
	 * panel was built.
	 */
	public void setBeansToolkit(BeansToolkit beansToolkit){
		this.beansToolkit = beansToolkit;
		
		if(scratchpadPanel != null){
			scratchpadPanel.setBeansToolkit(beansToolkit);
		}
	}
	

	/**
	 * Pops up a new ConstructorView that reports to this view as its selected bean observer.
	 */
	public void actionCreate(){
		ConstructorView cv = new ConstructorView();
		BeansToolkit btk = getBeansToolkit();
		// A missing toolkit yields a null registry rather than an exception.
		ClassRegistry reg = btk == null ? null : btk.getClassRegistry();
		cv.setBeansToolkit(btk);
		cv.setClassRegistry(reg);
		cv.setSelectedBeanObserver(this);

		// getPerspective() is dereferenced directly, so this view must already belong to a
		// perspective.
		getPerspective().addView(cv);
	}
	
	@Override
	public boolean addBean(Object bean) throws Exception {
		// Without a root context no bean can be stored, so false is returned instead of throwing.
		if(rootContext == null) return false;
		return rootContext.add(bean);
	}
	

	public BeanDropSupport getBeanDropSupport(){
		return beanDropSupport;
	}
	public void setBeanDropSupport(BeanDropSupport beanDropSupport){
		this.beanDropSupport = beanDropSupport;
	}
	
	public BeanTreeComparator getBeanTreeComparator(){
		return beanTreeComparator;
	}
	public void setBeanTreeComparator(BeanTreeComparator beanTreeComparator){
		this.beanTreeComparator = beanTreeComparator;
	}
	
	public FeatureDescriptorFilter getFeatureDescriptorFilter(){
		return featureDescriptorFilter;
	}
	public void setFeatureDescriptorFilter(FeatureDescriptorFilter featureDescriptorFilter){
		this.featureDescriptorFilter = featureDescriptorFilter;
	}


	public ToolGroup getPopupMenuToolGroup(){
		return popupMenuToolGroup;
	}
	public void setPopupMenuToolGroup(ToolGroup popupMenuToolGroup){
		this.popupMenuToolGroup = popupMenuToolGroup;
	}
	
	protected BeanContext getRootContext(){
		return rootContext;
	}
	protected void setRootContext(BeanContext rootContext){
		this.rootContext = rootContext;
	}


	// Implementation of Selectable.
    @Override
    public Selection getSelection(){
    	// Reads the selection from the tree view that was installed in the panel when the panel
    	// was built.
    	return scratchpadPanel.getBeanTreeView().getSelection();
    }


	public ToolGroup getToolbarGroup(){
		return toolbarGroup;
	}
	public void setToolbarGroup(ToolGroup toolbarGroup){
		this.toolbarGroup = toolbarGroup;
	}

	
	@Override
	public boolean isDirty() throws Exception {
		// Dirty state from the base View wins; otherwise the view is dirty only if the root
		// context holds a bean that the SyncManager reports as transient.
		if(super.isDirty()) return true;

		BeanContext bc = rootContext;
		if(bc == null || bc.isEmpty()) return false;

		// If any link from workbench to workspace to SyncManager is missing, transience cannot be
		// checked and the view counts as clean.
		Workbench wb = getWorkbench();
		if(wb == null) return false;
		Workspace ws = wb.getWorkspace();
		if(ws == null) return false;

		SyncManager sync = ws.getSyncManager();
		if(sync == null) return false;

		// Stops at the first transient bean: with beans A and B where only B is transient, A is
		// checked, then B returns true.
		Iterator i = bc.iterator();
		while(i.hasNext()){
			Object obj = i.next();
			if(sync.isTransient(obj)) return true;
		}

		return false;
	}

	@Override
	public boolean promptClose() throws Exception {

		if(!isDirty()) return true;


		String title = "Discard ?";
		String message = "There are one or more references to transient objects.";
		message += "\n";
		message += "\n\nAre you sure to close the view ?";

		int optionType = JOptionPane.YES_NO_OPTION;
		int messageType = JOptionPane.QUESTION_MESSAGE;

		int rc = JOptionPane.showConfirmDialog(
			getComponent(),
			message,
			title,
			optionType,
			messageType
		);

		// Only an explicit Yes allows closing; No, or dismissing the dialog, which returns
		// CLOSED_OPTION, keeps the view open.
		if (rc == JOptionPane.YES_OPTION)
			return true;
		else
			return false;
	}
}
