/*
 * Lets the user choose a class, a constructor and its argument values on a NewObjectPanel, then
 * publishes the object that constructor creates. The panel is built lazily on first request from
 * the toolkit, registry, filter and empty-search action held at that moment; later changes to
 * these fields do not reach an existing panel. The panel's action event calls actionCreate(),
 * which invokes the selected constructor by reflection and publishes the result. Any failure is
 * routed to handleException().
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.Filter;
import com.dravivik.util.beans.components.ClassChooser;
import com.dravivik.util.beans.components.NewObjectPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConstructorView extends AbstractConstructorView {
	
	private BeansToolkit beansToolkit;
	private ClassRegistry classRegistry;
	private NewObjectPanel newObjectPanel;
	private Filter classFilter;
	/**
	 * Passed to the panel's class chooser to decide what an empty search does; the default is
	 * ClassChooser.EMPTY_DO_NOTHING.
	 */
	private int emptySearchAction = ClassChooser.EMPTY_DO_NOTHING;
	/**
	 * Filter that the new panel already had, kept so it can be combined with the user-supplied
	 * classFilter.
	 */
	private Filter internalFilter;
	private static final Logger logger = Logger.getLogger(ConstructorView.class.getName());
	
	public ConstructorView(){
	}
	
	protected Component createComponent() {
		return getNewObjectPanel();
	}
	
	protected void installChildComponent(View child, Component childComponent){
	}
	
	protected void uninstallChildComponent(View child, Component childComponent){
	}
	
	protected NewObjectPanel createNewObjectPanel(){
		NewObjectPanel panel = new NewObjectPanel();
		panel.setBeansToolkit(beansToolkit);
		panel.setClassRegistry(classRegistry);
		internalFilter = panel.getClassFilter();
		Filter f = internalFilter;
		// When both filters exist, they are joined in a MultiClassFilter; otherwise whichever one
		// is non-null is used, or null is set.
		if (classFilter != null){
			if (f == null)
				f = classFilter;
			else
				f = new ClassChooser.MultiClassFilter(new Filter[]{internalFilter,classFilter});
		}
		panel.setClassFilter(f);
		panel.setEmptySearchAction(emptySearchAction);
		// Preferred size 400 by 400, which layouts that honour preferred sizes use as the panel's
		// initial size.
		panel.setPreferredSize(new Dimension(400,400));
		panel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionCreate();
			}
		});
		return panel;
	}
	
	public NewObjectPanel getNewObjectPanel() {
		if (newObjectPanel == null){
			setNewObjectPanel(createNewObjectPanel());
		}
		return newObjectPanel;
	}
	
	protected void setNewObjectPanel(NewObjectPanel newObjectPanel) {
		this.newObjectPanel = newObjectPanel;
	}
	
	public BeansToolkit getBeansToolkit() {
		return beansToolkit;
	}

	public void setBeansToolkit(BeansToolkit beansToolkit) {
		this.beansToolkit = beansToolkit;
	}

	public ClassRegistry getClassRegistry() {
		return classRegistry;
	}

	public void setClassRegistry(ClassRegistry classRegistry) {
		this.classRegistry = classRegistry;
	}
	
	protected void actionCreate(){
		try{
			// With no constructor selected, constr is null and newInstance below throws, which
			// ends in handleException().
			Constructor constr = getNewObjectPanel().getSelectedConstructor();
			logger.fine("create object: " + constr);
			
			Object[] params = getNewObjectPanel().getParameterValues();
			// A wrong argument count or type raises IllegalArgumentException, and an exception
			// thrown by the constructor arrives wrapped in InvocationTargetException; both are
			// caught below and nothing is published.
			Object obj = constr.newInstance(params);
			logger.fine("Insert object: " + obj);
			publish(obj);
		}catch(Throwable e){
			handleException(e);
		}
	}

	/**
	 * Default handling only logs at SEVERE; subclasses can override it to show the error instead.
	 */
	protected void handleException(Throwable e){
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	public Filter getClassFilter() {
		return classFilter;
	}

	public void setClassFilter(Filter classFilter) {
		this.classFilter = classFilter;
	}

	public int getEmptySearchAction() {
		return emptySearchAction;
	}

	public void setEmptySearchAction(int emptySearchAction) {
		this.emptySearchAction = emptySearchAction;
	}
}
