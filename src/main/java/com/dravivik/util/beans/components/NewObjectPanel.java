package com.dravivik.util.beans.components;

import com.dravivik.util.ClassDescriptor;
import com.dravivik.util.Filter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Collects what is needed to create an object: a class (searched with a {@link ClassChooser}),
 * one of its public constructors and the constructor's parameter values, typed as text and
 * converted to the parameter types with the property editors of java.beans. Pressing Create
 * fires an ActionEvent; the listener creates the object.
 */
public class NewObjectPanel extends ClassChooserPanel {

	/** The built-in class filter: public classes that are neither interfaces nor abstract. */
	private static final Filter CONCRETE_CLASSES = new Filter() {
		public boolean accept(Object o) {
			ClassDescriptor cd = (ClassDescriptor) o;
			Class c = cd.getType();
			return c != null && !cd.isInterface() && !cd.isAbstract() && Modifier.isPublic(c.getModifiers());
		}
	};

	private final DefaultListModel constructorModel = new DefaultListModel();
	private final JList constructors = new JList(constructorModel);
	private final ParameterFields parameters = new ParameterFields();

	/**
	 * Creates the panel; its class filter is the built-in one.
	 */
	public NewObjectPanel() {
		chooser.setClassFilter(CONCRETE_CLASSES);
		chooser.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showConstructors(chooser.getSelectedClass());
			}
		});
		constructors.setName("constructors");
		constructors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		constructors.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				Constructor c = (Constructor) constructors.getSelectedValue();
				parameters.setTypes(c == null ? null : c.getParameterTypes());
			}
		});
		JPanel lists = new JPanel(new GridLayout(2, 1));
		lists.add(chooser);
		lists.add(new JScrollPane(constructors));
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(parameters, BorderLayout.CENTER);
		bottom.add(create, BorderLayout.SOUTH);
		add(lists, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
	}

	/**
	 * @return the chosen constructor, or null
	 */
	public Constructor getSelectedConstructor() {
		return (Constructor) constructors.getSelectedValue();
	}

	/**
	 * @return the entered parameter values of the chosen constructor, converted to its
	 *         parameter types
	 * @throws IllegalArgumentException if a value cannot be converted
	 */
	public Object[] getParameterValues() {
		return parameters.getValues();
	}

	/**
	 * Lists the public constructors of the class, fewest parameters first, and selects the first.
	 */
	private void showConstructors(Class c) {
		constructorModel.clear();
		Constructor[] cs = c == null ? new Constructor[0] : c.getConstructors();
		Arrays.sort(cs, new Comparator() {
			public int compare(Object a, Object b) {
				return ((Constructor) a).getParameterCount() - ((Constructor) b).getParameterCount();
			}
		});
		for (int i = 0; i < cs.length; i++) {
			constructorModel.addElement(cs[i]);
		}
		if (cs.length > 0) {
			constructors.setSelectedIndex(0);
		}
		else {
			parameters.setTypes(null);
		}
	}

}
