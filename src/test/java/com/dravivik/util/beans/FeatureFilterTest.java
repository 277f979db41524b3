/*
 * Checks bean feature filters against the Introspector's BeanInfo of a small bean.
 * DefaultFeatureDescriptorFilter flags select properties only, the bean descriptor only, and
 * whether read-only or hidden properties pass. DefaultBeanFeatureFilter combines a name filter
 * with a descriptor filter and can also drop every feature of chosen bean types, boxed primitives
 * included.
 */
package com.dravivik.util.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;

import org.junit.jupiter.api.Test;

class FeatureFilterTest {

	/**
	 * name has a getter and a setter, size only a getter, and the listener pair gives the bean one
	 * event set descriptor, so getEventSetDescriptors()[0] exists.
	 */
	public static class Bean {
		public String getName() { return null; }
		public void setName(String s) {}
		public int getSize() { return 0; }
		public void addPropertyChangeListener(PropertyChangeListener l) {}
		public void removePropertyChangeListener(PropertyChangeListener l) {}
	}

	static BeanInfo info(Class c) throws Exception {
		return Introspector.getBeanInfo(c);
	}

	/**
	 * Finds a property descriptor by name and fails the test with an AssertionError carrying the
	 * name when there is none.
	 */
	static FeatureDescriptor prop(BeanInfo info, String name) {
		PropertyDescriptor[] pds = info.getPropertyDescriptors();
		for ( int c=0; c < pds.length; c++ ) {
			if ( pds[c].getName().equals(name) ) return pds[c];
		}
		throw new AssertionError(name);
	}

	@Test
	void customizerFilterShowsPropertiesOnly() throws Exception {
		// as CustomizerView: props, meths, events, expert, hidden, readonly
		FeatureDescriptorFilter f = new DefaultFeatureDescriptorFilter(true, false, false, true, false, true);
		BeanInfo info = info(Bean.class);
		assertTrue(f.accept(info, prop(info, "name")));
		assertTrue(f.accept(info, prop(info, "size")), "read-only");
		assertFalse(f.accept(info, info.getMethodDescriptors()[0]));
		assertFalse(f.accept(info, info.getEventSetDescriptors()[0]));
		// The hidden flag is off in this filter, so marking the name descriptor hidden makes it
		// refused.
		FeatureDescriptor hidden = prop(info, "name");
		hidden.setHidden(true);
		assertFalse(f.accept(info, hidden));
		assertFalse(new DefaultFeatureDescriptorFilter(true, false, false, true, false, false)
			.accept(info, prop(info, "size")), "read-only off");
	}

	@Test
	void onlyBeansFilterShowsNoFeatures() throws Exception {
		// as WorkbenchExtensions.FeatureDescriptorFilter_OnlyBeans
		FeatureDescriptorFilter f = new DefaultFeatureDescriptorFilter(false, false, false, true, true, true);
		BeanInfo info = info(Bean.class);
		assertFalse(f.accept(info, prop(info, "name")));
		assertFalse(f.accept(info, info.getMethodDescriptors()[0]));
		assertFalse(f.accept(info, info.getEventSetDescriptors()[0]));
		assertTrue(f.accept(info, info.getBeanDescriptor()));
	}

	@Test
	void defaultTreeFilterDropsClassAndFeaturesOfValueTypes() throws Exception {
		// as WorkbenchExtensions.FeatureDescriptorFilter_Default
		DefaultBeanFeatureFilter f = new DefaultBeanFeatureFilter(
			new DefaultFeatureNameFilter(new String[] { "class" }),
			new DefaultFeatureDescriptorFilter(true, false, false, true, true, true));
		// Exclusion goes by the type of the inspected bean, not the property type: Bean's name and
		// size (String and int) still pass, while String's own features are dropped.
		f.excludeAllFeaturesOf(String.class);
		f.excludeAllFeaturesOfPrimitiveTypes();
		BeanInfo info = info(Bean.class);
		assertTrue(f.accept(info, prop(info, "name")));
		assertTrue(f.accept(info, prop(info, "size")));
		assertFalse(f.accept(info, prop(info, "class")));
		assertFalse(f.accept(info, info.getMethodDescriptors()[0]));
		BeanInfo str = info(String.class);
		assertFalse(f.accept(str, prop(str, "empty")));
		DefaultBeanFeatureFilter boxed = new DefaultBeanFeatureFilter(null, null);
		boxed.excludeAllFeaturesOfPrimitiveTypes();
		// Integer counts as a primitive type here, so even its methods are refused, while with no
		// filters Bean's methods pass.
		assertFalse(boxed.accept(info(Integer.class), info(Integer.class).getMethodDescriptors()[0]));
		assertTrue(boxed.accept(info, info.getMethodDescriptors()[0]));
		// The bean descriptor of an excluded type still passes.
		assertTrue(f.accept(str, str.getBeanDescriptor()), "the value itself stays");
	}
}
