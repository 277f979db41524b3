package com.dravivik.util.beans.components;

import com.dravivik.util.BeansToolkit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Invokes a public method on an object: the user picks a method of the type, enters its
 * arguments and presses Invoke; the result or the error is shown in the panel.
 */
public class InvokeMethodPanel extends JPanel {

	private Object object;
	private final JComboBox methods = new JComboBox();
	private final ParameterFields parameters = new ParameterFields();
	private final JTextArea result = new JTextArea(4, 20);

	/**
	 * Creates the panel with no type.
	 */
	public InvokeMethodPanel() {
		setLayout(new BorderLayout());
		methods.setName("methods");
		methods.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Method m = (Method) methods.getSelectedItem();
				parameters.setTypes(m == null ? null : m.getParameterTypes());
			}
		});
		JButton invoke = new JButton("Invoke");
		invoke.setName("invoke");
		invoke.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invoke();
			}
		});
		result.setName("result");
		result.setEditable(false);
		result.setLineWrap(true);
		JPanel top = new JPanel(new BorderLayout());
		top.add(methods, BorderLayout.NORTH);
		top.add(parameters, BorderLayout.CENTER);
		top.add(invoke, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(result), BorderLayout.CENTER);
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
	 * Offers the public methods of the type, sorted by name.
	 *
	 * @param type the type whose methods are offered
	 */
	public void setType(Class type) {
		Method[] ms = type == null ? new Method[0] : type.getMethods();
		Arrays.sort(ms, new Comparator() {
			public int compare(Object a, Object b) {
				int c = ((Method) a).getName().compareTo(((Method) b).getName());
				return c != 0 ? c : a.toString().compareTo(b.toString());
			}
		});
		methods.setModel(new DefaultComboBoxModel(ms));
		methods.setSelectedItem(ms.length > 0 ? ms[0] : null);
	}

	/**
	 * Sets the object the method is invoked on.
	 *
	 * @param target the object
	 */
	public void setObject(Object target) {
		this.object = target;
	}

	/**
	 * Preselects the method.
	 *
	 * @param m the method, one of the type's public methods
	 */
	public void setSelectedMethod(Method m) {
		methods.setSelectedItem(m);
	}

	/**
	 * Preselects the first method with the name; the user picks among its overloads.
	 *
	 * @param name the method name
	 */
	public void setSelectedMethodName(String name) {
		for (int i = 0; i < methods.getItemCount(); i++) {
			Method m = (Method) methods.getItemAt(i);
			if (m.getName().equals(name)) {
				methods.setSelectedItem(m);
				return;
			}
		}
	}

	/**
	 * Invokes the selected method with the entered arguments and shows the result or error.
	 */
	private void invoke() {
		Method m = (Method) methods.getSelectedItem();
		if (m == null) {
			result.setText("No method selected.");
			return;
		}
		try {
			Object value = m.invoke(object, parameters.getValues());
			result.setText(m.getReturnType() == void.class ? "Done." : String.valueOf(value));
		}
		catch (InvocationTargetException e) {
			result.setText("Error: " + e.getCause());
		}
		catch (Exception e) {
			result.setText("Error: " + e);
		}
	}
}
