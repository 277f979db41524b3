package com.dravivik.util.beans.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Text fields for the parameters of a constructor or method. The texts are converted to the
 * parameter types with the property editors of java.beans, as for bean properties.
 */
class ParameterFields extends JPanel {

	private Class[] types = new Class[0];
	private JTextField[] fields = new JTextField[0];

	ParameterFields() {
		setLayout(new GridBagLayout());
	}

	/**
	 * Shows one field for each type, named "param0", "param1", ...
	 */
	void setTypes(Class[] types) {
		this.types = types == null ? new Class[0] : types;
		removeAll();
		fields = new JTextField[this.types.length];
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < this.types.length; i++) {
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(this.types[i].getSimpleName()), c);
			fields[i] = new JTextField();
			fields[i].setName("param" + i);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(fields[i], c);
		}
		revalidate();
		repaint();
	}

	/**
	 * The entered values converted to the parameter types, in order.
	 *
	 * @throws IllegalArgumentException if a text cannot be converted
	 */
	Object[] getValues() {
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			values[i] = convert(fields[i].getText(), types[i]);
		}
		return values;
	}

	/**
	 * Converts a text to the type. Empty text gives null for reference types; a type that a
	 * String can be assigned to takes the text itself.
	 */
	static Object convert(String text, Class type) {
		if (type == String.class || (type.isAssignableFrom(String.class) && findEditor(type) == null)) {
			return text;
		}
		if (!type.isPrimitive() && (text == null || text.trim().length() == 0)) {
			return null;
		}
		PropertyEditor ed = findEditor(type);
		if (ed == null) {
			throw new IllegalArgumentException("No property editor for " + type.getName());
		}
		ed.setAsText(text.trim());
		return ed.getValue();
	}

	private static PropertyEditor findEditor(Class type) {
		return PropertyEditorManager.findEditor(type);
	}
}
