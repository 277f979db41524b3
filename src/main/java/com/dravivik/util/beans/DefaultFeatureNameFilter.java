package com.dravivik.util.beans;

import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Hides the features with the given names.
 */
public class DefaultFeatureNameFilter implements FeatureDescriptorFilter {

	private Set names;

	/** Creates the filter that hides features with these names. */
	public DefaultFeatureNameFilter(String[] names) {
		this.names = new HashSet(Arrays.asList(names));
	}

	/** Returns false if the feature's name is one of the names. */
	public boolean accept(BeanInfo info, FeatureDescriptor feature) {
		return feature != null && ! names.contains(feature.getName());
	}
}
