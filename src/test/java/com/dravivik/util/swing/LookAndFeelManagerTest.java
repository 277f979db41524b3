/*
 * Registers an anonymous look-and-feel type with one style in the LookAndFeelManager singleton. It
 * then checks that installing it by name succeeds only while the type is registered, sets
 * UIManager's look and feel, and, when no style is given, asks the type with its registered style.
 */
package com.dravivik.util.swing;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

class LookAndFeelManagerTest {

	@Test
	void installsARegisteredType() throws Exception {
		LookAndFeel before = UIManager.getLookAndFeel();
		// A one-element array, so the anonymous class can record the style it was asked for.
		LookAndFeelStyle[] asked = new LookAndFeelStyle[1];
		MetalLookAndFeel laf = new MetalLookAndFeel();
		AbstractLookAndFeelType type = new AbstractLookAndFeelType() {
			public LookAndFeel getLookAndFeel(LookAndFeelStyle style) {
				asked[0] = style;
				return laf;
			}
		};
		type.setName("Test L&F");
		AbstractLookAndFeelStyle style = new AbstractLookAndFeelStyle() {
			public String getName() { return "Default"; }
		};
		type.addStyle(style);
		LookAndFeelManager manager = LookAndFeelManager.getInstance();
		try {
			assertFalse(manager.installLookAndFeel("Test L&F", null), "not registered yet");
			manager.addLookAndFeelType(type);
			assertTrue(manager.installLookAndFeel("Test L&F", null));
			assertSame(laf, UIManager.getLookAndFeel());
			assertSame(style, asked[0]);

			manager.removeLookAndFeelType(type);
			assertFalse(manager.installLookAndFeel("Test L&F", null));
		}
		finally {
			// Runs even when an assertion fails, so the shared singleton and UIManager's look and
			// feel are put back.
			manager.removeLookAndFeelType(type);
			UIManager.setLookAndFeel(before);
		}
	}

}
