package com.dravivik.util.beans;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows a feature only if both a name filter and a feature filter accept it, and the bean's class
 * is not one whose features are excluded.
 */
public class DefaultBeanFeatureFilter implements FeatureDescriptorFilter {

	private FeatureDescriptorFilter nameFilter;
	private FeatureDescriptorFilter featureFilter;
	private Set excluded = new HashSet();

	/**
	 * Creates the filter.
	 * @param nameFilter the filter by name, may be null
	 * @param featureFilter the filter by kind, may be null
	 */
	public DefaultBeanFeatureFilter(FeatureDescriptorFilter nameFilter, FeatureDescriptorFilter featureFilter) {
		this.nameFilter = nameFilter;
		this.featureFilter = featureFilter;
	}

	/** Beans of this class contribute no features. */
	public void excludeAllFeaturesOf(Class beanClass) {
		excluded.add(beanClass);
	}

	/** Beans of the primitive types, and of their wrapper classes, contribute no features. */
	public void excludeAllFeaturesOfPrimitiveTypes() {
		Class[] types = {
			Boolean.TYPE, Character.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE,
			Boolean.class, Character.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class,
		};
		for ( int c=0; c < types.length; c++ ) {
			excluded.add(types[c]);
		}
	}

	/** Returns true if the bean's class is not excluded and both filters accept the feature. */
	public boolean accept(BeanInfo info, FeatureDescriptor feature) {
		if ( ! (feature instanceof BeanDescriptor) && info != null ) {
			BeanDescriptor bd = info.getBeanDescriptor();
			if ( bd != null && excluded.contains(bd.getBeanClass()) ) return false;
		}
		if ( nameFilter != null && ! nameFilter.accept(info, feature) ) return false;
		if ( featureFilter != null && ! featureFilter.accept(info, feature) ) return false;
		return true;
	}
}
