/*
 * Opens the Text, Collection, Map and Array wizards from the Object menu, fills their controls on
 * the Swing thread, presses Create and reads the scratchpad to check what was created. open finds
 * the new view by comparing the selected view before and after the menu click; find and press
 * locate controls by type, component name or button text; scratchpad copies the beans into a list
 * so assertions can run off the Swing thread. Each test ends with closeDiscarding, which answers
 * the scratchpad's discard prompt so closing does not hang.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.ClassDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/**
 * The Text, Collection, Map and Array wizards of the Object menu create an object and
 * publish it to the scratchpad.
 */
class WizardJobsTest {

	@Test
	void textWizardCreatesTheChosenTextTypeInTheScratchpad() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			View view = open(wb, "Text Wizard...", TextWizardView.class);
			assertEquals("Text Wizard", view.getTitle());
			// The combo takes the string StringBuilder as its item, and the bean created must be a
			// StringBuilder holding the typed text.
			WorkbenchFixture.edt(() -> {
				((JTextArea) find(view.getComponent(), JTextArea.class, null)).setText("hello");
				((JComboBox) find(view.getComponent(), JComboBox.class, null)).setSelectedItem("StringBuilder");
				return null;
			});
			press(view, "Create");

			// A copy taken on the Swing thread, so later reads do not touch the live root context.
			List beans = scratchpad(wb);
			assertEquals(1, beans.size());
			assertTrue(beans.get(0) instanceof StringBuilder);
			assertEquals("hello", beans.get(0).toString());
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	@Test
	void collectionAndMapWizardsOfferOnlyConcreteTypesAndCreateOne() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			View coll = open(wb, "Collection Wizard...", ConstructorView.class);
			assertEquals("New Collection", coll.getTitle());
			// The class list is found by the component name classes; offered checks each entry is
			// a concrete subtype of Collection while it gathers the names.
			JList classes = (JList) WorkbenchFixture.edt(() -> find(coll.getComponent(), JList.class, "classes"));
			List offered = offered(classes, Collection.class);
			assertTrue(offered.contains("java.util.ArrayList"), offered.toString());

			WorkbenchFixture.edt(() -> {
				ListModel m = classes.getModel();
				// Selects the entry naming java.util.ArrayList; if it were missing nothing would
				// be selected and the class check below would fail.
				for (int i = 0; i < m.getSize(); i++) {
					if (((ClassDescriptor) m.getElementAt(i)).getName().equals("java.util.ArrayList")) {
						classes.setSelectedIndex(i);
					}
				}
				return null;
			});
			press(coll, "Create");
			List beans = scratchpad(wb);
			assertEquals(1, beans.size());
			// Exact class equality, so a subclass of ArrayList would not pass.
			assertEquals(ArrayList.class, beans.get(0).getClass());

			View map = open(wb, "Map Wizard...", ConstructorView.class);
			assertEquals("Create Map", map.getTitle());
			List maps = offered((JList) WorkbenchFixture.edt(() -> find(map.getComponent(), JList.class, "classes")), Map.class);
			assertTrue(maps.contains("java.util.HashMap"), maps.toString());
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	@Test
	void arrayWizardSetsOnlyTheOuterLengthAndIgnoresAMissingType() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			View view = open(wb, "Array Wizard...", ArrayConstructorView.class);
			assertEquals("Create Array", view.getTitle());
			Component panel = view.getComponent();

			// no component type chosen: nothing is created
			press(view, "Create");
			// With no component type chosen, Create adds nothing to the scratchpad.
			assertTrue(scratchpad(wb).isEmpty());

			// int with length 5 and 3 dimensions gives an int[][][] whose outer array has five
			// slots; each inner slot must equal new int[0][0], so only the outer length is
			// applied.
			WorkbenchFixture.edt(() -> {
				((JComboBox) find(panel, JComboBox.class, "type")).setSelectedItem(int.class);
				((JSpinner) find(panel, JSpinner.class, "length")).setValue(5);
				((JSpinner) find(panel, JSpinner.class, "dimensions")).setValue(3);
				return null;
			});
			press(view, "Create");
			List beans = scratchpad(wb);
			assertEquals(1, beans.size());
			int[][][] array = (int[][][]) beans.get(0);
			assertEquals(5, array.length);
			assertArrayEquals(new int[0][0], array[0]);
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/** Clicks the Object menu entry and returns the view of that type it added. */
	private static View open(DefaultWorkbench wb, String item, Class type) throws Exception {
		// A click that opened nothing leaves the same view selected, which the identity check
		// rejects; the type check rejects a different view being selected.
		View before = WorkbenchFixture.edt(() -> wb.getPerspective().getSelectedView());
		WorkbenchFixture.click(wb, "Object", item);
		View view = WorkbenchFixture.edt(() -> wb.getPerspective().getSelectedView());
		assertTrue(view != before && type.isInstance(view), item + " opened " + view);
		return view;
	}

	/** The names of the offered classes, each checked to be a concrete subtype of the type. */
	private static List offered(JList classes, Class type) throws Exception {
		// An AssertionError thrown here is not an Exception, so edt's catch misses it;
		// invokeAndWait wraps it in an InvocationTargetException, which still fails the test.
		return WorkbenchFixture.edt(() -> {
			List names = new ArrayList();
			ListModel m = classes.getModel();
			for (int i = 0; i < m.getSize(); i++) {
				ClassDescriptor cd = (ClassDescriptor) m.getElementAt(i);
				assertFalse(cd.isInterface() || cd.isAbstract(), cd.getName());
				assertTrue(type.isAssignableFrom(cd.getType()), cd.getName());
				names.add(cd.getName());
			}
			return names;
		});
	}

	/** The beans of the scratchpad. */
	private static List scratchpad(DefaultWorkbench wb) throws Exception {
		return WorkbenchFixture.edt(() -> {
			ScratchpadView sv = WorkbenchExtensions.getDefaultScratchpadView(wb);
			assertNotNull(sv);
			return new ArrayList(sv.getRootContext());
		});
	}

	private static void press(View view, String text) throws Exception {
		WorkbenchFixture.edt(() -> {
			AbstractButton b = WorkbenchFixture.button((Container) view.getComponent(), text);
			assertNotNull(b, "no button " + text);
			// doClick(0) presses the button without a visible delay and fires its action listeners
			// at once on the Swing thread, so whatever Create does synchronously is done when
			// press returns.
			b.doClick(0);
			return null;
		});
	}

	/** The first component of that type (and name, unless null) in the container. */
	private static Component find(Component c, Class type, String name) {
		// The component itself is checked before its children, so a match at the root wins;
		// otherwise a depth-first search returns the first match, or null.
		if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
			return c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				Component found = find(child, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
