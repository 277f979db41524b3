package com.dravivik.util.beans.components;


import java.awt.BorderLayout;
import java.awt.GridLayout;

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
public class NewArrayPanel extends ClassChooserPanel {

	/** The entry of the type box that means "the class chosen in the list". */
	private static final String CHOSEN_CLASS = "(class from the list)";

	private static final Object[] TYPES = { CHOSEN_CLASS, boolean.class, byte.class, char.class,
			short.class, int.class, long.class, float.class, double.class };

	private final JComboBox primitive = new JComboBox(TYPES);
	private final JSpinner length = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private final JSpinner dimensions = new JSpinner(new SpinnerNumberModel(1, 1, 255, 1));

	/**
	 * Creates the panel; it has no built-in class filter.
	 */
	public NewArrayPanel() {
		primitive.setName("type");
		length.setName("length");
		dimensions.setName("dimensions");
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

}
