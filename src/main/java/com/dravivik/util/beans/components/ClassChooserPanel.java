package com.dravivik.util.beans.components;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.Filter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The part that the panels which create something from a class share: a {@link ClassChooser}
 * and a Create button that fires an ActionEvent to the panel's listeners.
 */
abstract class ClassChooserPanel extends JPanel {

	protected final ClassChooser chooser = new ClassChooser();
	protected final JButton create = new JButton("Create");

	ClassChooserPanel() {
		super(new BorderLayout());
		create.setName("create");
		create.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ActionEvent ev = new ActionEvent(ClassChooserPanel.this, ActionEvent.ACTION_PERFORMED, "create");
				ActionListener[] ls = listenerList.getListeners(ActionListener.class);
				for (int i = 0; i < ls.length; i++) {
					ls[i].actionPerformed(ev);
				}
			}
		});
	}

	/**
	 * Takes the beans toolkit of the caller. The panel needs none: it converts values with the
	 * property editors of java.beans.
	 *
	 * @param btk the toolkit, may be null
	 */
	public void setBeansToolkit(BeansToolkit btk) {
	}

	/**
	 * Sets the registry whose classes are searched.
	 */
	public void setClassRegistry(ClassRegistry classRegistry) {
		chooser.setClassRegistry(classRegistry);
	}

	/**
	 * @return the filter of the offered classes
	 */
	public Filter getClassFilter() {
		return chooser.getClassFilter();
	}

	/**
	 * Sets the filter of the offered classes (null: all).
	 */
	public void setClassFilter(Filter filter) {
		chooser.setClassFilter(filter);
	}

	/**
	 * Sets what an empty search lists, {@link ClassChooser#EMPTY_DO_NOTHING} or
	 * {@link ClassChooser#EMPTY_SEARCH_ALL}.
	 */
	public void setEmptySearchAction(int action) {
		chooser.setEmptySearchAction(action);
	}

	/**
	 * Adds a listener told when the user asks to create.
	 */
	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}
}
