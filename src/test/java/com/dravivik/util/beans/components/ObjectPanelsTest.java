/*
 * Drives the object-creation panels without showing them, finding child components by name and
 * typing into fields or clicking buttons. NewObjectPanel searches classes, lists their
 * constructors and converts typed parameter text into argument values. NewArrayPanel yields a
 * component type, length and dimension count. InvokeMethodPanel calls a chosen method on a set
 * object and shows the result or the exception. The last two tests cover ClassChooser's
 * MultiClassFilter and how an empty search fills the list.
 */
package com.dravivik.util.beans.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.ClassDescriptor;
import com.dravivik.util.ClassRegistry;
import com.dravivik.util.Filter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class ObjectPanelsTest {

	/**
	 * One registry shared by every test; each panel or chooser is given it before searching.
	 */
	private static final ClassRegistry REGISTRY = new ClassRegistry();

	/**
	 * Depth-first search by component name, returning the first match or null; the helpers below
	 * cast without a null check, so a wrong name fails with a NullPointerException.
	 */
	static Component find(Container c, String name) {
		for (Component child : c.getComponents()) {
			if (name.equals(child.getName())) {
				return child;
			}
			if (child instanceof Container) {
				Component f = find((Container) child, name);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void type(Container c, String name, String text) {
		((JTextComponent) find(c, name)).setText(text);
	}

	static void click(Container c, String name) {
		((AbstractButton) find(c, name)).doClick();
	}

	@Test
	void constructorPanelYieldsConstructorAndConvertedValues() throws Exception {
		NewObjectPanel panel = new NewObjectPanel();
		panel.setClassRegistry(REGISTRY);
		List made = new ArrayList();
		// On create, builds the object from the selected constructor and converted parameters,
		// recording any exception in place of the object so the list comparison shows it.
		panel.addActionListener(e -> {
			try {
				made.add(panel.getSelectedConstructor().newInstance(panel.getParameterValues()));
			}
			catch (Exception ex) {
				made.add(ex);
			}
		});
		type(panel, "search", "java.awt.Point");
		JList constructors = (JList) find(panel, "constructors");
		// fewest parameters first: the no-arg constructor is preselected
		assertEquals(0, panel.getSelectedConstructor().getParameterCount());
		// Selecting the (int, int) constructor gives two parameter fields, named param0 and
		// param1.
		constructors.setSelectedValue(Point.class.getConstructor(int.class, int.class), false);
		type(panel, "param0", "3");
		// The leading space is expected to still convert to 4.
		type(panel, "param1", " 4");
		click(panel, "create");
		assertEquals(List.of(new Point(3, 4)), made);

		// text that does not convert to the parameter type is refused
		type(panel, "param1", "four");
		assertThrows(IllegalArgumentException.class, () -> panel.getParameterValues());
	}

	@Test
	void constructorPanelOffersOnlyConcreteClassesAndConvertsObjectParameters() throws Exception {
		NewObjectPanel panel = new NewObjectPanel();
		panel.setClassRegistry(REGISTRY);
		type(panel, "search", "java.util.AbstractList");
		// AbstractList is abstract, so the class list stays empty and no constructor is selected.
		assertEquals(0, ((JList) find(panel, "classes")).getModel().getSize());
		assertEquals(null, panel.getSelectedConstructor());

		// an Object parameter takes the text itself; an empty Integer parameter is null
		assertEquals("x", ParameterFields.convert("x", Object.class));
		// An empty field for a boxed type converts to null, while the primitive boolean parameter
		// parses to Boolean.TRUE.
		assertEquals(null, ParameterFields.convert("", Integer.class));
		assertEquals(Boolean.TRUE, ParameterFields.convert("true", boolean.class));
	}

	@Test
	void arrayPanelTypeLengthAndDimensionsMakeTheArray() {
		NewArrayPanel panel = new NewArrayPanel();
		panel.setClassRegistry(REGISTRY);
		List fired = new ArrayList();
		panel.addActionListener(e -> fired.add(e));
		// no type chosen yet
		assertThrows(IllegalStateException.class, () -> panel.getArrayComponentType());

		((JComboBox) find(panel, "type")).setSelectedItem(int.class);
		((JSpinner) find(panel, "length")).setValue(5);
		((JSpinner) find(panel, "dimensions")).setValue(3);
		// With int, length 5 and three dimensions chosen, create fires exactly one action.
		click(panel, "create");
		assertEquals(1, fired.size());
		// Only the first dimension gets the length and the other two stay 0, so this builds new
		// int[5][0][0], an int[][][] of length 5.
		int[] dims = new int[panel.getArrayDimensions()];
		dims[0] = panel.getArrayLength();
		Object array = Array.newInstance(panel.getArrayComponentType(), dims);
		assertTrue(array instanceof int[][][]);
		assertEquals(5, ((int[][][]) array).length);

		// a class from the list, interfaces included
		((JComboBox) find(panel, "type")).setSelectedIndex(0);
		// With index 0 chosen, the component type follows the class typed into the search field.
		type(panel, "search", "java.lang.Runnable");
		assertEquals(Runnable.class, panel.getArrayComponentType());
	}

	@Test
	void methodPanelInvokesChosenMethodAndShowsResultOrError() throws Exception {
		InvokeMethodPanel panel = new InvokeMethodPanel();
		panel.setType(String.class);
		panel.setObject("hello world");
		JTextArea result = (JTextArea) find(panel, "result");

		// substring(0, 5) of "hello world" gives "hello"; with 50 as the end, the call throws and
		// the result area shows the exception's name instead.
		panel.setSelectedMethod(String.class.getMethod("substring", int.class, int.class));
		type(panel, "param0", "0");
		type(panel, "param1", "5");
		click(panel, "invoke");
		assertEquals("hello", result.getText());

		type(panel, "param1", "50");
		click(panel, "invoke");
		assertTrue(result.getText().contains("StringIndexOutOfBoundsException"), result.getText());

		// Choosing by name picks concat, which takes one String, so only param0 is filled.
		panel.setSelectedMethodName("concat");
		type(panel, "param0", "!");
		click(panel, "invoke");
		assertEquals("hello world!", result.getText());
	}

	@Test
	void multiClassFilterAcceptsOnlyWhenEveryFilterAccepts() {
		// ArrayList passes both filters, List fails the concrete check and HashMap fails the list
		// check.
		Filter concrete = o -> !((ClassDescriptor) o).isInterface();
		Filter lists = o -> List.class.isAssignableFrom(((ClassDescriptor) o).getType());
		Filter both = new ClassChooser.MultiClassFilter(new Filter[] { concrete, lists });
		assertTrue(both.accept(new ClassDescriptor("java.util.ArrayList")));
		assertFalse(both.accept(new ClassDescriptor("java.util.List")));
		assertFalse(both.accept(new ClassDescriptor("java.util.HashMap")));
	}

	@Test
	void emptySearchListsNothingOrEveryAcceptedClass() {
		ClassChooser chooser = new ClassChooser();
		chooser.setClassRegistry(REGISTRY);
		chooser.setClassFilter(o -> ((ClassDescriptor) o).getName().startsWith("java.util.concurrent."));
		JList list = (JList) find(chooser, "classes");
		// Before an empty-search mode is set, an empty search lists nothing.
		assertEquals(0, list.getModel().getSize());

		// EMPTY_SEARCH_ALL lists every registered class the filter accepts; more than three
		// concurrent classes are expected.
		chooser.setEmptySearchAction(ClassChooser.EMPTY_SEARCH_ALL);
		int size = list.getModel().getSize();
		assertTrue(size > 3, "listed " + size);
		for (int i = 0; i < size; i++) {
			assertTrue(list.getModel().getElementAt(i).toString().startsWith("java.util.concurrent."));
		}
		// search text narrows the list, ignoring case
		type(chooser, "search", "hashmap");
		// Lower-case "hashmap" matches only ConcurrentHashMap among the filtered classes, and that
		// single match becomes the selected class.
		assertEquals(1, list.getModel().getSize());
		assertEquals(java.util.concurrent.ConcurrentHashMap.class, chooser.getSelectedClass());
	}
}
