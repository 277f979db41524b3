/*
 * Checks the preferences view opened by Edit > Preferences... and the typed helpers of
 * AbstractPreferencesPage. openPreferences clicks the menu entry, checks the view is the selected
 * one and returns its PreferencesPanel. press finds a button by its text and clicks it on the EDT,
 * and field returns the first text field found depth first. Two tests toggle the workbench page's
 * options and compare the DefaultPerspective's settings after Save or Cancel, one of them with an
 * added page whose save throws. The last test calls the static setters and getters on a
 * PreferencesImpl directly, with no workbench.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Edit > Preferences... opens the preferences view on the workbench page; Save writes the
 * opened pages, Cancel drops the edits.
 */
class PreferencesJobsTest {

	/**
	 * Typed into the page's text field and expected back unchanged from getCustomBackgroundURL
	 * after Save.
	 */
	private static final String IMAGE = "/com/dravivik/util/workbench/icons/preferences_view.gif";

	/**
	 * Animation starts enabled; after the four presses and the typed image path, Save leaves
	 * animation off and the other three options on, stores the path and closes the view.
	 */
	@Test
	void editPreferencesSavesTheWorkbenchPageIntoThePerspective() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			DefaultPerspective pers = (DefaultPerspective) wb.getPerspective();
			assertTrue(pers.isWindowAnimationEnabled());
			PreferencesPanel panel = openPreferences(wb);
			// Opening the view selects the workbench page, whose controls the presses below use.
			assertEquals("preferences.infection.workbench", WorkbenchFixture.edt(panel::getSelectedPreferencesPageId));
			// the page shows the perspective's values
			assertTrue(WorkbenchFixture.edt(() -> WorkbenchFixture.button(panel, "Animate windows").isSelected()));

			press(panel, "Animate windows");
			press(panel, "Hide detached views while the workbench is inactive");
			press(panel, "Custom desktop background");
			press(panel, "Stretch the background image");
			WorkbenchFixture.edt(() -> {
				// field takes the first text field of the panel, which is expected to be the
				// background image field of the workbench page.
				field(panel).setText(IMAGE);
				return null;
			});
			press(panel, "Save");

			assertFalse(pers.isWindowAnimationEnabled());
			assertTrue(pers.isAutoHideDetachedViews());
			assertTrue(pers.isCustomBackgroundEnabled());
			assertTrue(pers.isCustomBackgroundStretch());
			assertEquals(IMAGE, pers.getCustomBackgroundURL());
			assertNull(WorkbenchFixture.edt(() -> pers.getViewOfType(PreferencesView.class)), "Save closes the view");
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/**
	 * Save stores every other opened page even though the failing page throws, and keeps the view
	 * open; Cancel then drops a further edit and closes the view.
	 */
	@Test
	void aFailingPageKeepsTheViewOpenAndCancelClosesWithoutSaving() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			DefaultPerspective pers = (DefaultPerspective) wb.getPerspective();
			// The page builds a plain label, does nothing on refresh or reset, and throws from
			// every save.
			AbstractPreferencesPage failing = new AbstractPreferencesPage() {
				public Component createComponent() {
					return new JLabel("fails");
				}

				public void refreshPreferences(View view) {
				}

				public void savePreferences(View view) throws Exception {
					throw new Exception("save failed");
				}

				public void resetPreferences(View view) {
				}
			};
			failing.setId("failing");
			failing.setName("Failing");
			// The page is added before the view opens so the panel includes it.
			WorkbenchFixture.edt(() -> {
				wb.addPreferencesPage(failing);
				return null;
			});
			PreferencesPanel panel = openPreferences(wb);
			press(panel, "Animate windows");
			WorkbenchFixture.edt(() -> {
				panel.setSelectedPreferencesPageId("unknown");
				assertNull(panel.getSelectedPreferencesPageId(), "an unknown id clears the selection");
				// Selecting failing opens that page, so its throwing save runs when Save is
				// pressed.
				panel.setSelectedPreferencesPageId("failing");
				return null;
			});

			press(panel, "Save");
			PreferencesView view = WorkbenchFixture.edt(() -> (PreferencesView) pers.getViewOfType(PreferencesView.class));
			assertNotNull(view, "a failing page keeps the view open");
			assertFalse(pers.isWindowAnimationEnabled(), "the other opened pages are saved all the same");

			WorkbenchFixture.edt(() -> {
				panel.setSelectedPreferencesPageId("preferences.infection.workbench");
				return null;
			});
			// This press turns animation back on in the page only; Cancel must not write it, so
			// the perspective stays false.
			press(panel, "Animate windows");
			press(panel, "Cancel");
			assertFalse(pers.isWindowAnimationEnabled(), "Cancel saves nothing");
			assertNull(WorkbenchFixture.edt(() -> pers.getViewOfType(PreferencesView.class)));
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	@Test
	void typedSettersRejectBadValues() throws Exception {
		DefaultPerspective.PreferencesImpl prefs = new DefaultPerspective.PreferencesImpl();
		// Each pair is rejected: 128 exceeds the byte maximum 127, 40000 the short maximum 32767,
		// x is no number and 12L carries a suffix that is no part of a decimal number.
		String[][] bad = { { "byte", "128" }, { "short", "40000" }, { "int", "x" }, { "long", "12L" } };
		for (String[] b : bad) {
			IllegalAccessException e = assertThrows(IllegalAccessException.class, () -> {
				switch (b[0]) {
				case "byte": AbstractPreferencesPage.setByte(prefs, "k", b[1]); break;
				case "short": AbstractPreferencesPage.setShort(prefs, "k", b[1]); break;
				case "int": AbstractPreferencesPage.setInt(prefs, "k", b[1]); break;
				default: AbstractPreferencesPage.setLong(prefs, "k", b[1]);
				}
			});
			// The message names the type, the key and the rejected text, for example "Invalid byte
			// value specified for property k: 128".
			assertEquals("Invalid " + b[0] + " value specified for property k: " + b[1], e.getMessage());
		}
		// An empty or null text has no character to store, and both are rejected.
		assertThrows(IllegalAccessException.class, () -> AbstractPreferencesPage.setChar(prefs, "k", ""));
		assertThrows(IllegalAccessException.class, () -> AbstractPreferencesPage.setChar(prefs, "k", null));
		assertThrows(IllegalAccessException.class, () -> AbstractPreferencesPage.getInt(prefs, "k"), "Property not found");

		// Blanks around the number are accepted, and the value reads back as 12.
		AbstractPreferencesPage.setInt(prefs, "k", " 12 ");
		assertEquals(12, AbstractPreferencesPage.getInt(prefs, "k"));
		// yes is no true value here and reads back false, while TRUE in capitals counts as true;
		// the second setBoolean overwrites the first under key b.
		AbstractPreferencesPage.setBoolean(prefs, "b", "yes");
		assertFalse(AbstractPreferencesPage.getBoolean(prefs, "b"));
		AbstractPreferencesPage.setBoolean(prefs, "b", "TRUE");
		assertTrue(AbstractPreferencesPage.getBoolean(prefs, "b"));
	}

	/** Clicks Edit > Preferences... and returns the panel of the view it opened. */
	private static PreferencesPanel openPreferences(DefaultWorkbench wb) throws Exception {
		WorkbenchFixture.click(wb, "Edit", "Preferences...");
		View view = WorkbenchFixture.edt(() -> wb.getPerspective().getViewOfType(PreferencesView.class));
		assertNotNull(view, "no preferences view");
		// The opened view must also be the perspective's selected view.
		assertSame(view, WorkbenchFixture.edt(() -> wb.getPerspective().getSelectedView()));
		return WorkbenchFixture.edt(() -> (PreferencesPanel) view.getComponent());
	}

	private static void press(Container c, String text) throws Exception {
		// The button is looked up on the EDT; doClick then runs its listeners before press
		// returns, unlike the invokeLater click in ProjectJobsTest.
		AbstractButton b = WorkbenchFixture.edt(() -> WorkbenchFixture.button(c, text));
		assertNotNull(b, "no button " + text);
		WorkbenchFixture.edt(() -> {
			b.doClick(0);
			return null;
		});
	}

	private static JTextField field(Container c) {
		// Depth-first, returning the first JTextField in component order, or null when the
		// container holds none.
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField) {
				return (JTextField) child;
			}
			if (child instanceof Container) {
				JTextField f = field((Container) child);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
