/*
 * Checks that DefaultCustomizer lays a bean's properties out as table rows, with the property name
 * in column 0 and the value in column 1. It checks that an edited value goes through the setter
 * and fires a property change, that text which does not convert leaves the bean alone, and that a
 * getter-only property gets no editor. A second case lists a BeanArrayList bean after bean, with a
 * feature descriptor filter hiding some properties. The helpers find the table inside the
 * customizer, locate a row by property name and occurrence, and drive one cell edit to its end.
 */
package com.dravivik.util.beans.customizers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.beans.BeanArrayList;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class DefaultCustomizerTest {

	/**
	 * Three read-write properties plus a read-only id built from name; name starts as "a", so id
	 * reads "id-a" until the name changes.
	 */
	public static class Item {
		private String name = "a";
		private int count;
		private boolean on;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public boolean isOn() {
			return on;
		}

		public void setOn(boolean on) {
			this.on = on;
		}

		public String getId() {
			return "id-" + name;
		}
	}

	/**
	 * Depth-first search of the component tree that returns the first JTable it meets, or null if
	 * there is none.
	 */
	static JTable table(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable) {
				return (JTable) child;
			}
			if (child instanceof Container) {
				JTable t = table((Container) child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The row of the property, the n-th (0-based) occurrence of the name. */
	static int row(JTable t, String name, int n) {
		for (int r = 0; r < t.getRowCount(); r++) {
			// Because of &&, n is counted down only on rows whose name matches, so n = 1 skips the
			// first "name" row and returns the second; fewer than n + 1 matches give -1.
			if (name.equals(t.getValueAt(r, 0)) && n-- == 0) {
				return r;
			}
		}
		return -1;
	}

	static void edit(JTable t, int row, String text) {
		assertTrue(t.editCellAt(row, 1));
		Component ed = t.getEditorComponent();
		if (ed instanceof JTextComponent) {
			((JTextComponent) ed).setText(text);
		}
		else {
			// choosing a tag ends the edit
			((javax.swing.JComboBox) ed).setSelectedItem(text);
		}
		// Picking a combo-box item may already have closed the editor, so a null cell editor
		// counts as done; otherwise stopCellEditing must return true, which is expected even for
		// text that does not convert.
		assertTrue(t.getCellEditor() == null || t.getCellEditor().stopCellEditing());
	}

	@Test
	void editedValueIsWrittenThroughTheSetterAndReadOnlyHasNoEditor() {
		Item item = new Item();
		DefaultCustomizer c = new DefaultCustomizer();
		List events = new ArrayList();
		c.addPropertyChangeListener(e -> events.add(e));
		c.setObject(item);
		JTable t = table(c);

		edit(t, row(t, "count", 0), "7");
		assertEquals(7, item.getCount());
		// The cell shows the text "7", while the setter and the event carry the int 7.
		assertEquals("7", t.getValueAt(row(t, "count", 0), 1));
		PropertyChangeEvent last = (PropertyChangeEvent) events.get(events.size() - 1);
		assertEquals("count", last.getPropertyName());
		assertEquals(7, last.getNewValue());

		edit(t, row(t, "on", 0), "True");
		assertTrue(item.isOn());

		// a value that does not convert leaves the bean as it was
		edit(t, row(t, "count", 0), "seven");
		assertEquals(7, item.getCount());

		int id = row(t, "id", 0);
		assertEquals("id-a", t.getValueAt(id, 1));
		assertFalse(t.isCellEditable(id, 1));
		assertFalse(t.editCellAt(id, 1));
	}

	@Test
	void listsEachBeanOfABeanArrayListThroughTheFilter() {
		Item first = new Item();
		Item second = new Item();
		BeanArrayList beans = new BeanArrayList();
		beans.add(first);
		beans.add(second);
		DefaultCustomizer c = new DefaultCustomizer();
		c.setFeatureDescriptorFilter((info, fd) -> !fd.getName().equals("class") && !fd.getName().equals("id"));
		c.setObject(beans);
		JTable t = table(c);

		assertEquals(-1, row(t, "id", 0));
		assertEquals(-1, row(t, "class", 0));
		// a header and three properties for each bean
		assertEquals(8, t.getRowCount());
		// Rows follow the order of the beans in the list, so occurrence 1 of "name" is the second
		// bean's row.
		edit(t, row(t, "name", 1), "b");
		assertEquals("b", second.getName());
		assertEquals("a", first.getName());
	}
}
