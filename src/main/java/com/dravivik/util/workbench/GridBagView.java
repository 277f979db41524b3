package com.dravivik.util.workbench;

import com.dravivik.util.swing.GridBagResizeSupport;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * This class provides a View-based GridBag layout. Add View
 * objects with GridBagConstraints to insert them into the view.
 */
public class GridBagView extends View {
	
	// map views to their GridBagConstraints
	private Map gridBagConstraints = new HashMap();

	/**
	 * Create new GridBagView (standard constructor).
	 */
	public GridBagView() {
		super();
	}

	/**
	 * Add child view. In addition to the standard View.addChild()
	 * method, this method accepts an additional GridBag constraint
	 * parameter to specifiy how the view shall be added to the
	 * GridBag layout.
	 */
	public void addView(View v, GridBagConstraints gbc) {
		// Constraints are stored before addChild, so they are in place if installChildComponent
		// runs from it.
		setGridBagConstraints(v, gbc);
		super.addChild(v);
	}

	/**
	 * Creates the component for the GridBag layout view. This 
	 * method has been implemented to install a GridBagLayout into 
	 * a JPanel. Thus for GridBag-based views you will always get 
	 * a JPanel component that uses GridBagLayout. 
	 */
	protected Component createComponent() {
		return createGridBagPanel();
	}

	private JPanel createGridBagPanel() {
	    // create container for components
	    JPanel panel = new JPanel();
	    panel.setLayout(new GridBagLayout());
	    panel.setOpaque(false);
	    
	    // setup resize handling for layout
	    new GridBagResizeSupport(panel);
		return panel;
	}
	
	/**
	 * Return GridBagConstraints of the given child view.
	 */
	public GridBagConstraints getGridBagConstraints(View view) {
		// Null when no constraints were stored for the view.
		return (GridBagConstraints)this.gridBagConstraints.get(view);
	}
	
	/**
	 * Install child view into GridBag Panel so it appears when
	 * the GridBagView is activated.
	 */
	protected void installChildComponent(View child, Component childComponent) {
		if (childComponent != null) {
			// The cast relies on createComponent returning the GridBag JPanel.
			JPanel panel = (JPanel)getComponent();
			GridBagConstraints gbc = getGridBagConstraints(child);
			if (gbc==null) {
				// A view without stored constraints is added with GridBagConstraints defaults.
				gbc = new GridBagConstraints();
			}
			// GridBagLayout copies the constraints on add. Later changes to the stored object do
			// not move an installed component.
			panel.add(childComponent, gbc);
		}
	}

	/**
	 * Remove child view from this GridBag layout and drop its
	 * GridBagConstraints.
	 */
	public void removeView(View v) {
		super.removeChild(v);
		// The map entry is dropped so a removed view is not kept referenced.
		setGridBagConstraints(v, null);
	}

	/**
	 * Set GridBagConstraints for given child view. Passing null
	 * removes the constraints stored for the view.
	 */
	public void setGridBagConstraints(View view, 
			GridBagConstraints gbc) {
		// A null view is ignored. A null gbc deletes the entry.
		if (view != null) {
			if (gbc == null) {
				this.gridBagConstraints.remove(view);
			} else {
				this.gridBagConstraints.put(view, gbc);
			}
		}
	}

	/**
	 * Remove child view from this GridBagView by removing it from
	 * the GridBag panel.
	 */
	protected void uninstallChildComponent(View child, Component childComponent) {
		if (childComponent != null) {
			JPanel panel = (JPanel)getComponent();
			panel.remove(childComponent);
		}
	}
	
}
