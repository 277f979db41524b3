package com.dravivik.util.beans.components;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.Filter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Collects what is needed to create an array: the component type (a primitive type, or a class
 * searched with a {@link ClassChooser}), the length and the number of dimensions. Pressing Create
 * fires an ActionEvent; the listener creates the array.
 */
public class NewArrayPanel extends JPanel {

	/** The entry of the type box that means "the class chosen in the list". */
	private static final String CHOSEN_CLASS = "(class from the list)";

	private static final Object[] TYPES = { CHOSEN_CLASS, boolean.class, byte.class, char.class,
			short.class, int.class, long.class, float.class, double.class };

	private BeansToolkit beansToolkit;
	private final ClassChooser chooser = new ClassChooser();
	private final JComboBox primitive = new JComboBox(TYPES);
	private final JSpinner length = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private final JSpinner dimensions = new JSpinner(new SpinnerNumberModel(1, 1, 255, 1));

	/**
	 * Creates the panel; it has no built-in class filter.
	 */
	public NewArrayPanel() {
		setLayout(new BorderLayout());
		primitive.setName("type");
		length.setName("length");
		dimensions.setName("dimensions");
		JButton create = new JButton("Create");
		create.setName("create");
		create.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireActionPerformed();
			}
		});
		JPanel fields = new JPanel(new GridLayout(3, 2, 4, 4));
		fields.add(new JLabel("Type"));
		fields.add(primitive);
		fields.add(new JLabel("Length"));
		fields.add(length);
		fields.add(new JLabel("Dimensions"));
		fields.add(dimensions);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(fields, BorderLayout.CENTER);
		bottom.add(create, BorderLayout.SOUTH);
		add(chooser, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
	}

	/**
	 * Sets the beans toolkit.
	 *
	 * @param btk the toolkit, may be null
	 */
	public void setBeansToolkit(BeansToolkit btk) {
		this.beansToolkit = btk;
	}

	/**
	 * Sets the registry whose classes are searched.
	 */
	public void setClassRegistry(ClassRegistry classRegistry) {
		chooser.setClassRegistry(classRegistry);
	}

	/**
	 * @return the filter of the offered classes; null at first (every class may be a component type)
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
	 * Adds a listener told when the user asks to create the array.
	 */
	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * @return the chosen primitive type, else the class chosen in the list
	 * @throws IllegalStateException if no type is chosen
	 */
	public Class getArrayComponentType() {
		Object t = primitive.getSelectedItem();
		Class c = t instanceof Class ? (Class) t : chooser.getSelectedClass();
		if (c == null) {
			throw new IllegalStateException("No component type chosen");
		}
		return c;
	}

	/**
	 * @return the length (of the outermost dimension)
	 */
	public int getArrayLength() {
		return ((Number) length.getValue()).intValue();
	}

	/**
	 * @return the number of dimensions, at least 1
	 */
	public int getArrayDimensions() {
		return ((Number) dimensions.getValue()).intValue();
	}

	private void fireActionPerformed() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "create");
		ActionListener[] ls = (ActionListener[]) listenerList.getListeners(ActionListener.class);
		for (int i = 0; i < ls.length; i++) {
			ls[i].actionPerformed(e);
		}
	}
}
