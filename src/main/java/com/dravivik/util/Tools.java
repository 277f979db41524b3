package com.dravivik.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Static helpers: instances, windows and images.
 */
public final class Tools {
	private Tools() {
	}

	/**
	 * Creates an instance of the class through its public no-arg constructor.
	 */
	public static Object newInstance(Class c) throws Exception {
		return c.getConstructor().newInstance();
	}

	/**
	 * Centers the window on the screen.
	 */
	public static void centerWindow(Window w) {
		Rectangle screen = getScreenBounds(w);
		Dimension size = w.getSize();

		w.setLocation(screen.x + (screen.width - size.width) / 2,
			screen.y + (screen.height - size.height) / 2);
	}

	/**
	 * Shrinks and moves the window so that it lies within the screen.
	 */
	public static void ensureWindowFitsScreen(Window w) {
		Rectangle screen = getScreenBounds(w);
		Rectangle r = w.getBounds();

		r.width = Math.min(r.width, screen.width);
		r.height = Math.min(r.height, screen.height);
		r.x = Math.max(screen.x, Math.min(r.x, screen.x + screen.width - r.width));
		r.y = Math.max(screen.y, Math.min(r.y, screen.y + screen.height - r.height));
		w.setBounds(r);
	}

	/**
	 * The usable area (without task bars) of the screen the window is on.
	 */
	private static Rectangle getScreenBounds(Window w) {
		GraphicsConfiguration gc = w.getGraphicsConfiguration();
		if (gc == null) {
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration();
		}
		Rectangle r = gc.getBounds();
		Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);

		return new Rectangle(r.x + in.left, r.y + in.top,
			r.width - in.left - in.right, r.height - in.top - in.bottom);
	}

	/**
	 * Loads the image resource at a class-path path (relative to base, or absolute with '/').
	 *
	 * @param c the component the image is made for, or null
	 */
	public static Image createImage(Component c, Class base, String path) throws Exception {
		URL url = getResource(base, path);
		Toolkit tk = (c != null) ? c.getToolkit() : Toolkit.getDefaultToolkit();

		return tk.createImage(url);
	}

	/**
	 * Loads the icon resource at a class-path path (relative to base, or absolute with '/').
	 */
	public static Icon getIcon(Class base, String path) throws Exception {
		return new ImageIcon(getResource(base, path));
	}

	private static URL getResource(Class base, String path) throws FileNotFoundException {
		URL url = base.getResource(path);
		if (url == null) {
			throw new FileNotFoundException("Resource not found: " + path);
		}
		return url;
	}
}
