/*
 * Checks what a Platform builds from descriptors read either from a class-path resource or from
 * text written to a temporary file. A descriptor names plugins with plugin.<id> and points with
 * point.<id> set to the serving plugin's id. Extensions use ext.<name>.point, ext.<name>.class and
 * further ext.<name>.<property> lines. RecordingPlugin logs its startup and every extension
 * delivered to it, and Bean receives the converted property values when an extension instance is
 * built. Inconsistent structure fails at load time, while bad property values only fail when the
 * instance is built.
 */
package com.dravivik.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The descriptor: plugins, delivery of extensions, and the bean properties of extension instances.
 */
public class PlatformTest
{
	/** Records the order of its lifecycle calls and the extensions it receives. */
	public static class RecordingPlugin extends Plugin
	{
		/**
		 * Holds "startup" followed by one "point:extension" entry per delivery, in call order.
		 */
		final List events = new ArrayList();

		final List extensions = new ArrayList();

		protected void startup()
		{
			super.startup();
			events.add("startup");
		}

		/**
		 * Called once for each extension of a point this plugin serves; the tests assert it comes
		 * after startup.
		 */
		protected void extensionAvailable(ExtensionPoint point, Extension x)
		{
			events.add(point.getId() + ":" + x.getName());
			extensions.add(x);
		}
	}

	/** A bean with one setter per conversion, and children. */
	public static class Bean
	{
		String text;
		int count;
		double ratio;
		boolean enabled;
		char letter;
		Color color;
		Icon icon;
		String[] names;
		Bean partner;
		final List children = new ArrayList();

		public void setText(String s) { text = s; }
		public void setCount(int i) { count = i; }
		public void setRatio(double d) { ratio = d; }
		public void setEnabled(boolean b) { enabled = b; }
		public void setLetter(char c) { letter = c; }
		public void setColor(Color c) { color = c; }
		public void setIcon(Icon i) { icon = i; }
		public void setNames(String[] n) { names = n; }
		public void setPartner(Bean b) { partner = b; }
		/**
		 * The children property arrives as one addChild call per entry, in descriptor order.
		 */
		public void addChild(Object child) { children.add(child); }
	}

	@TempDir
	Path dir;

	private Platform load() throws Exception
	{
		Platform p = new Platform();
		p.load(PlatformTest.class.getResource("test-platform.properties"));
		return p;
	}

	private Platform load(String descriptor) throws Exception
	{
		// Every call writes the same file name and overwrites the last descriptor; each Platform
		// has read its file before the next write.
		File f = dir.resolve("platform.properties").toFile();
		Files.writeString(f.toPath(), descriptor);
		Platform p = new Platform();
		p.load(f.toURI().toURL());
		return p;
	}

	/**
	 * Fails with the missing name instead of letting a later cast or call fail on null.
	 */
	private static Extension find(RecordingPlugin p, String name)
	{
		for (Object o : p.extensions)
			if (((Extension) o).getName().equals(name))
				return (Extension) o;
		throw new AssertionError("not delivered: " + name);
	}

	@Test
	public void pluginsAreStartedAndGetEveryExtensionOfTheirPoints() throws Exception
	{
		Platform p = load();
		RecordingPlugin rec = (RecordingPlugin) p.getPlugin("test.Recording");
		RecordingPlugin other = (RecordingPlugin) p.getPlugin("test.Other");

		assertSame(rec, p.getPlugin("test.Recording"), "same started instance");
		assertNull(p.getPlugin("no.such.Plugin"));
		assertSame(p, rec.getPlatform());
		// started first, then every extension that names one of its points; templates are not delivered
		assertEquals(Arrays.asList("startup", "test.Beans:full", "test.Beans:plain"), rec.events);
		// A plugin gets only the extensions of the points it serves.
		assertEquals(Arrays.asList("startup", "test.Others:elsewhere"), other.events);
		assertEquals("test.Beans", find(rec, "full").getExtensionPointId());
	}

	@Test
	public void inconsistentDescriptorsAreRejected() throws Exception
	{
		// A single plugin with id a; each case below adds one inconsistent line.
		String plugin = "plugin.a = " + RecordingPlugin.class.getName() + "\n";
		// extension to an undeclared point
		assertThrows(IllegalArgumentException.class,
			() -> load(plugin + "ext.x.point = nowhere\next.x.class = java.lang.Object\n"));
		// point served by an unknown plugin
		assertThrows(IllegalArgumentException.class, () -> load(plugin + "point.p = b\n"));
		// extension without class
		assertThrows(IllegalArgumentException.class, () -> load(plugin + "point.p = a\next.x.point = p\n"));
		// unknown key
		assertThrows(IllegalArgumentException.class, () -> load(plugin + "extension.x = y\n"));
	}

	@Test
	public void extensionInstanceGetsConvertedProperties() throws Exception
	{
		Platform p = load();
		RecordingPlugin rec = (RecordingPlugin) p.getPlugin("test.Recording");
		Bean b = (Bean) rec.getExtensionInstance(find(rec, "full"));

		assertEquals("Hello World", b.text);
		assertEquals(42, b.count);
		assertEquals(0.25, b.ratio);
		assertTrue(b.enabled);
		assertEquals('x', b.letter);
		assertEquals(new Color(0xFF, 0x80, 0x00), b.color);
		// An ImageIcon built from a URL takes that URL's text as its description, so only the path
		// suffix is checked.
		assertEquals(1, b.icon.getIconWidth(), "icon loaded from the class path");
		assertTrue(((ImageIcon) b.icon).getDescription().endsWith("/com/dravivik/util/test.gif"));
		assertArrayEquals(new String[] { "a", "b", "c" }, b.names);
		// A value starting with @ names another extension entry, and that entry's instance is
		// built for the property.
		assertEquals("second", b.partner.text, "@name is a new instance of that entry");
		assertEquals(2, b.children.size());
		assertEquals("second", ((Bean) b.children.get(0)).text, "children in order");
		assertEquals("third", ((Bean) b.children.get(1)).text);
		assertNotSame(b.partner, b.children.get(0), "each reference is a fresh instance");
		// A second call builds another bean rather than returning the first.
		assertNotSame(b, rec.getExtensionInstance(find(rec, "full")), "each call is a fresh instance");
	}

	@Test
	public void badPropertyValuesFail() throws Exception
	{
		// A valid descriptor with one extension; each bad line adds one property to entry x.
		String head = "plugin.a = " + RecordingPlugin.class.getName() + "\npoint.p = a\n"
			+ "ext.x.point = p\next.x.class = " + Bean.class.getName() + "\n";
		String[] bad = { "ext.x.count = many", "ext.x.enabled = yes", "ext.x.color = orange",
			"ext.x.icon = /no/such/icon.gif", "ext.x.partner = @missing", "ext.x.unknownProp = 1",
			"ext.x.letter = xy", "ext.x.children = oops" };
		for (String line : bad)
		{
			// Loading accepts each bad value; the error only comes when getExtensionInstance
			// converts it.
			Platform p = load(head + line + "\n");
			RecordingPlugin rec = (RecordingPlugin) p.getPlugin("a");
			Extension x = find(rec, "x");
			assertThrows(Exception.class, () -> rec.getExtensionInstance(x), line);
		}
	}

	@Test
	public void dashChildIsASeparator() throws Exception
	{
		Platform p = load("plugin.a = " + RecordingPlugin.class.getName() + "\npoint.p = a\n"
			+ "ext.x.point = p\next.x.class = " + Bean.class.getName() + "\next.x.children = -\n");
		RecordingPlugin rec = (RecordingPlugin) p.getPlugin("a");
		Bean b = (Bean) rec.getExtensionInstance(find(rec, "x"));

		// The separator class is matched by name, so the test needs no reference to it.
		assertEquals("com.dravivik.util.tooling.TSeparator", b.children.get(0).getClass().getName());
	}
}
