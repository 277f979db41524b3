package com.dravivik.util;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Customizer;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

/**
 * Bean infos, icons, customizers and property values, through <code>java.beans</code>.
 */
public class BeansToolkit {
	private final static Logger logger = Logger.getLogger(BeansToolkit.class.getName());

	private final ClassRegistry classRegistry = new ClassRegistry();

	/**
	 * Creates a toolkit with its own class registry.
	 */
	public BeansToolkit() {
	}

	/**
	 * @return the class registry of this toolkit
	 */
	public ClassRegistry getClassRegistry() {
		return classRegistry;
	}

	/**
	 * @return the bean info of the class, or null for null
	 */
	public BeanInfo getBeanInfo(Class c) throws IntrospectionException {
		return (c != null) ? Introspector.getBeanInfo(c) : null;
	}

	/**
	 * The icon of an object: a Class gives the 16x16 icon of its bean info, a File its system
	 * icon, any other object the icon of its class.
	 *
	 * @return the icon, or null if there is none
	 */
	public Icon getIcon(Object o) {
		if (o == null)
			return null;
		try {
			if (o instanceof File)
				return FileSystemView.getFileSystemView().getSystemIcon((File) o);

			Class c = (o instanceof Class) ? (Class) o : o.getClass();
			BeanInfo info = getBeanInfo(c);
			Image img = info.getIcon(BeanInfo.ICON_COLOR_16x16);
			if (img == null)
				img = info.getIcon(BeanInfo.ICON_MONO_16x16);
			return (img != null) ? new ImageIcon(img) : null;
		}
		catch (Exception e) {
			logger.fine("No icon for " + o + ": " + e);
			return null;
		}
	}

	/**
	 * @return the customizer classes for the bean: the one its bean info names, if any
	 */
	public Iterator getCustomizerClasses(Object bean) {
		List list = new ArrayList();
		if (bean != null) {
			try {
				BeanDescriptor bd = getBeanInfo(bean.getClass()).getBeanDescriptor();
				if (bd != null && bd.getCustomizerClass() != null)
					list.add(bd.getCustomizerClass());
			}
			catch (IntrospectionException e) {
				logger.fine("No bean info for " + bean.getClass().getName() + ": " + e);
			}
		}
		return list.iterator();
	}

	/**
	 * @return a new instance of the customizer class
	 */
	public Customizer getCustomizer(Class customizerClass) throws Exception {
		return (Customizer) Tools.newInstance(customizerClass);
	}

	/**
	 * Reads a property value of the bean.
	 *
	 * @return the value, or null if the property cannot be read
	 */
	public Object getValue(PropertyDescriptor pd, Object bean) throws Exception {
		Method read = pd.getReadMethod();
		if (read == null)
			return null;
		return read.invoke(bean, (Object[]) null);
	}
}
