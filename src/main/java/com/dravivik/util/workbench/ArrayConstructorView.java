/*
 * Lets the user pick a component type, length and dimension count on a NewArrayPanel and publishes
 * a new array built from them. The panel is created lazily on first request, using the toolkit,
 * registry, filter and empty-search action held at that moment; setting these fields later does
 * not change a panel that already exists. The panel's action event calls actionCreate(), which
 * builds the array by reflection and passes it to publish(). Any failure is routed to
 * handleException().
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.Filter;
import com.dravivik.util.beans.components.ClassChooser;
import com.dravivik.util.beans.components.NewArrayPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ArrayConstructorView extends AbstractConstructorView {
	
	private BeansToolkit beansToolkit;
	private ClassRegistry classRegistry;
	private NewArrayPanel newArrayPanel;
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
	private static final Logger logger = Logger.getLogger(ArrayConstructorView.class.getName());
	
	public ArrayConstructorView(){
	}
	
	protected Component createComponent() {
		return getNewArrayPanel();
	}
	
	protected void installChildComponent(View child, Component childComponent){
	}
	
	protected void uninstallChildComponent(View child, Component childComponent){
	}
	
	protected NewArrayPanel createNewArrayPanel(){
		NewArrayPanel panel = new NewArrayPanel();
		panel.setBeansToolkit(beansToolkit);
		panel.setClassRegistry(classRegistry);
		panel.setEmptySearchAction(emptySearchAction);
		// When both filters exist, they are joined in a MultiClassFilter; otherwise whichever one
		// is non-null is used, or the panel keeps null.
		internalFilter = panel.getClassFilter();
		Filter f = internalFilter;
		if (classFilter != null){
			if (f == null)
				f = classFilter;
			else
				f = new ClassChooser.MultiClassFilter(new Filter[]{internalFilter,classFilter});
		}
		panel.setClassFilter(f);
		panel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionCreate();
			}
		});
		return panel;
	}
	
	public NewArrayPanel getNewArrayPanel() {
		if (newArrayPanel == null){
			setNewArrayPanel(createNewArrayPanel());
		}
		return newArrayPanel;
	}
	
	protected void setNewArrayPanel(NewArrayPanel newArrayPanel) {
		this.newArrayPanel = newArrayPanel;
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
			NewArrayPanel panel = getNewArrayPanel();
			Class compType = panel.getArrayComponentType();
			int length = panel.getArrayLength();
			int dimensions = panel.getArrayDimensions();
			
			Object obj = null;
			
			// A dimension count of 0 or 1 gives a plain one-dimensional array of the chosen
			// length.
			if (dimensions < 2){
				obj = Array.newInstance(compType,length);
			}else{
				// Only the outer length is set, so inner dimensions are zero-length; for example 3
				// dimensions, length 5 and int give int[5][0][0].
				int[] dims = new int[dimensions];
				dims[0] = length;
				obj = Array.newInstance(compType,dims);
			}
			
			logger.fine("Insert array object: " + obj);
			if (obj != null) publish(obj);
		}catch(Throwable e){
			handleException(e);
		}
	}

	/**
	 * Default handling only logs at SEVERE; subclasses can override it to report errors
	 * differently.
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
